/*
 * Runs as its own thread to post the agent's current session id and access token, read from
 * DiscoveryClient's static fields, to the session update URL, retrying after a fixed pause until a
 * reply reports success.
 */
package com.sydanor.discoveryclient.HttpConnector;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryConstants;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class sends the client session update to the Discovery Application,
 * retrying every minute until it succeeds
 **/
public class UpdateSession extends Thread {

	private String clientSessionId= null;
	private String agentId= null;
	private static final String CLASSNAME = "UpdateSession";
	
	public UpdateSession(String sessionId,String agentId) {
		clientSessionId =  sessionId;
		this.agentId = agentId;
		
	}


	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	public void run() {
		HttpResponsePojo resp=null;
		try {
			Thread.currentThread().setName("UpdateSession");

			// getting discovery application ip address
			String ipAddress = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "daIPAddress", null);
			if (ipAddress == null) {
				_log.error(CLASSNAME,"Discovery Application IP Address is not defined in config.properties. Taking it as 127.0.0.1 by default");
				ipAddress = "127.0.0.1";
			}

			// getting discovery application port
			String port = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "daServicePort", "8190");
			// Each attempt rebuilds the URL and parameters, so a session id changed meanwhile in
			// DiscoveryClient is sent on the next try.
			while (true) {
				String url = DiscoveryUtils.getSessionUpdateUrl(ipAddress, port);
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("agentId", DiscoveryClient.agentId);
				parameters.put("clientSessionId", DiscoveryClient.clientSessionId);
				parameters.put("accessToken", DiscoveryClient.accessToken);
				parameters.put("pass", "<PASSWORD>");
				parameters.put("ipaddress", "/clientws/getMyIPAddress");
				
				resp = HttpConnector.createAndSendPostRequest(url, parameters);
				 // A successful reply ends the thread; the break leaves the loop.
				 if (resp.getStatus()) {
					System.out.println("Agent Updated Successfull");
					Thread.currentThread().stop();
					break;
				}else {
					System.out.println("RESPONSE IS FALLS SO Thead Waits To Get SUCCESS RESP");
					// The interval constant is in seconds, so it is multiplied by 1000 for the
					// millisecond sleep.
					Thread.sleep(DiscoveryConstants.UPDATE_SESSION_INTERVAL * 1000); // time is accepted in miliseconds
				}
			

			}
		} catch (Exception e) {
			// Any exception, including an interrupted sleep, ends the loop and the thread after
			// logging, with no further retries.
			_log.error(CLASSNAME, "Update Session File Exception while trying to send data in to Discovery Application, exception : "
					+ e.getMessage());
			e.printStackTrace();
		}
		
	}
}
