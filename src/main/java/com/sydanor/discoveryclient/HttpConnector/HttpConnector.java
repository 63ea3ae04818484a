/*
 * Blocking HTTP helpers over Apache HttpClient that send a form-encoded POST or a query-string
 * GET. Each returns an HttpResponsePojo holding a success flag, status code and body. No exception
 * escapes either request method; errors are printed or logged, and the result object is returned
 * in whatever state it had reached.
 */
package com.sydanor.discoveryclient.HttpConnector;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpConnector 
{
	private static final String CLASSNAME = "HttpConnector";
	
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	/**
	 * The result starts with an empty body, code 400 and status false. Only a 200 reply whose body
	 * reads fully sets status true, a non-200 reply records its real code, and a connection
	 * failure leaves 400 in place.
	 */
	public static HttpResponsePojo createAndSendPostRequest(String url, Map<String,String> parameters)
	{
		HttpResponsePojo httpResponsePojo = new HttpResponsePojo("", 400, false);
		try 
		{
			HttpClient httpClient = DiscoveryUtils.getHttpClient();
						
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("User-Agent", HttpConstants.USER_AGENT);
			
			if(parameters != null)
			{
				// Each map entry becomes one form field. A null or empty map sends the POST with
				// no body.
				Set<String> paramKeys = parameters.keySet();
				if(paramKeys.size() > 0)
				{
					List<NameValuePair> urlParameters = new ArrayList<>();
					for(String paramKey : paramKeys)
					{
						urlParameters.add(new BasicNameValuePair(paramKey, parameters.get(paramKey)));
					}
					// UrlEncodedFormEntity percent-encodes the names and values as
					// application/x-www-form-urlencoded.
					httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));
				}
			}
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				try
				{
					BufferedReader br = new BufferedReader(new InputStreamReader((httpResponse.getEntity().getContent())));
					String readLine;
					String response = "";
					// Lines are joined with no separator, so a body of "a\nb" is stored as "ab".
					while((readLine = br.readLine()) != null)
					{
						response += readLine;
					}
					httpResponsePojo.setStatus(true);
					httpResponsePojo.setResponse(response);
					httpResponsePojo.setStatusCode(200);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// The body of a non-200 reply is not read, and status stays false.
				httpResponsePojo.setStatusCode(httpResponse.getStatusLine().getStatusCode());
			}
			// releases the connection, whether or not the body was read
			EntityUtils.consumeQuietly(httpResponse.getEntity());
			
		}
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		}
		catch(HttpHostConnectException e)
		{
			// HttpHostConnectException and ClientProtocolException are both IOException
			// subclasses, so they must be caught before the IOException clause. A refused
			// connection is logged rather than stack-printed.
			_log.error(CLASSNAME, "Exception while sending post request, exception : "+e.getMessage());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return httpResponsePojo;
		
	}
	
	/**
	 * Same flow as the POST helper, except the result comes from the no-argument constructor, so
	 * its failure-state fields are whatever that constructor sets.
	 */
	public static HttpResponsePojo createAndSendGetRequest(String url, Map<String, String> parameters)
	{
		HttpResponsePojo httpResponsePojo = new HttpResponsePojo();
		HttpClient httpClient = null;
		try 
		{
			httpClient = DiscoveryUtils.getHttpClient();
		
			// Parameters are appended as given, each followed by &, so {a=1} yields "url?a=1&" and
			// a null or empty map yields "url?".
			String queryString = "";
			if(parameters != null)
			{
				Set<String> paramKeys = parameters.keySet();
				if(paramKeys.size() > 0)
				{
					for(String paramKey : paramKeys)
					{
						String q = paramKey+"="+parameters.get(paramKey);
						queryString += q+"&";
					}
					
				}
			}
			
			HttpGet httpGet = new HttpGet(url+"?"+queryString);
			httpGet.setHeader("User-Agent", HttpConstants.USER_AGENT);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			_log.info(CLASSNAME,"httpResponse:****"+httpResponse.getStatusLine().getStatusCode());
			
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				try
				{
					BufferedReader br = new BufferedReader(new InputStreamReader((httpResponse.getEntity().getContent())));
					String readLine;
					String response = "";
					while((readLine = br.readLine()) != null)
					{
						response += readLine;
					}
					
					httpResponsePojo.setStatus(true);
					httpResponsePojo.setResponse(response);
					httpResponsePojo.setStatusCode(200);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				httpResponsePojo.setStatusCode(httpResponse.getStatusLine().getStatusCode());
			}
			// releases the connection, whether or not the body was read
			EntityUtils.consumeQuietly(httpResponse.getEntity());
			
		}
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		}
		catch(HttpHostConnectException e)
		{
			_log.error(CLASSNAME, "Exception while sending post request, exception : "+e.getMessage());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return httpResponsePojo;
		
	}
	
	/**
	 * Sends a single GET through a default client built by HttpClientBuilder rather than
	 * DiscoveryUtils, and prints only the status line.
	 */
	public static void main(String args[]) 
	{
		String url = "https://172.23.176.1:8190/clientws/getMyIPAddress";
		HttpClient httpClient = HttpClientBuilder.create().build();
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("User-Agent", HttpConstants.USER_AGENT);
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpGet);
			System.out.println(httpResponse.getStatusLine());
		} catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
}
