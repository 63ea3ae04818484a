package com.sydanor.discoveryclient.DiscoveryClient;

import com.sydanor.discoveryclient.CommandRunner.CommandResult;
import com.sydanor.discoveryclient.CommandRunner.CommandRunner;
import com.sydanor.discoveryclient.HttpConnector.HttpConnector;
import com.sydanor.discoveryclient.HttpConnector.HttpResponsePojo;
import com.sydanor.discoveryclient.Logger.LoggerUtils;
import com.sydanor.discoveryclient.SqlLiteDB.ConnectionManager;
import com.sydanor.discoveryclient.SqlLiteDB.ConnectionUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * <p>
 *     This class is a utility file for commonly used functions.
 * </p>
 *
 */
public class DiscoveryUtils {

	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();
	private static final String CLASSNAME = "DiscoveryClient";

	public static void main(String[] args) {

		writeFile("C:\\Program Files\\Acme Discovery Agent\\abc.txt", "abc");
		
	}

	/**
	 * <p>
	 * Simple function to get the AGENT_HOME.
	 * </p>
	 * &nbsp;<br />
	 * Checks in below order:
	 * <ol>
	 * <li>DISCOVERY_CLIENT_HOME value from DiscoveryClient static variable is not null then return this</li>
	 * <li>DISCOVERY_CLIENT_HOME from environment variable</li>
	 * <li>DISCOVERY_CLIENT_HOME from JVM parameters</li>
	 * <li>"." .i.e current executing folder</li>
	 * </ol>
	 * @return Returns the path
	 */
	public static String getDiscoveryClientHome(){
		
		if(DiscoveryClient.DISCOVERY_CLIENT_HOME == null){

			DiscoveryClient.DISCOVERY_CLIENT_HOME = System.getenv("DISCOVERY_CLIENT_HOME");
			if(DiscoveryClient.DISCOVERY_CLIENT_HOME == null)
			DiscoveryClient.DISCOVERY_CLIENT_HOME = System.getProperty("DISCOVERY_CLIENT_HOME");
			if(DiscoveryClient.DISCOVERY_CLIENT_HOME == null)
			DiscoveryClient.DISCOVERY_CLIENT_HOME = new File("").getAbsolutePath();
		
		}
		return DiscoveryClient.DISCOVERY_CLIENT_HOME;

	}

	/**
	 * <p>
	 * This function will return you the host name of the device where the agent running
	 * </p>
	 * @return a string containing hostname of the agent device
	 */
	public String getClientHostName() {

		InetAddress localhost;
		try {
			localhost = InetAddress.getLocalHost();
			_log.info(CLASSNAME, "**************hn*****************"+localhost.getHostName());
			return localhost.getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * <p>
	 * Function to get the IP Address of the Client.
	 * </p>
	 * &nbsp;<br />
	 * If the myIPAddress key is set in the properties, that value is used. Otherwise this method contacts
	 * Discovery Application via the getMyIPAddress webservice to get the client IP Address.
	 * @return returns the IP Address of the device where the agent is running
	 */
	public static String getClientIPAddress(){
		String myIPAddress = getPropertyValue(DiscoveryClient.properties, "myIPAddress", null);
		try {
		if(myIPAddress == null){
			String daIPAddress = getPropertyValue(DiscoveryClient.properties, "daIPAddress", null);
			if(daIPAddress == null){
				_log.error(CLASSNAME, "Discovery Application IP Address is not defined in config.properties.");
				return null;
			}
			String port = getPropertyValue(DiscoveryClient.properties, "daServicePort", "8190");

			String url = getDiscoveryApplicationGetIPAddressURL(daIPAddress, port);
			HttpResponsePojo resp = HttpConnector.createAndSendGetRequest(url, null);
			_log.info(CLASSNAME, "Connecting url : "+url);
			if(resp.getStatus()){
				_log.info(CLASSNAME, "Acknowledgment received from Discovery Client, making send payload thread inactive");
				myIPAddress = resp.getResponse();
				if(myIPAddress == null || myIPAddress.trim().equals("")){
					_log.error(CLASSNAME, "IP Address finder service returns empty IP Address");
					return null;
				}
				_log.info(CLASSNAME, "My IP Address detected as "+myIPAddress+" from Discovery Application");
			}
		}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if(myIPAddress == null || myIPAddress.trim().equals(""))
			myIPAddress = null;

		return myIPAddress; 

	}

	/**
	 * <p>
	 * returns the name of the operating system.
	 * </p>
	 * @return Operating System Name .i.e Windows 7 Professional
	 */
	public static String getOperatingSystemName(){

		CommandResult out = CommandRunner.runCommandAndGetOutput("WMIC OS GET CAPTION /VALUE",null,1000l);
		if(out.getExitCode() == 0){
			String os = out.getOutput();
			if(os != null){
				os = os.trim();
				if(os.split("=").length>1)
					return os.split("=")[1];

			}
		}
		return "Unknown";

	}


	/**
	 * <p>
	 * Simple function to perform discoveryClient id selection.
	 * </p>
	 * <ol>
	 * <li>Checks if locally stored agentid file has an id. If found then return it.</li>
	 * <li>Otherwise a new UUID based unique id is created and stored in the agentid file</li>
	 * </ol>
	 * @return discoveryClient Id.
	 */
	public static String loadAgentID(){
		String agentIDFile = getAgentIDFilePath();
		String agentID = readFile(agentIDFile);
		if(agentID.isEmpty()){
			agentID = createUniqueID();
			writeFile(agentIDFile, agentID);
			
		}else{
			DiscoveryClient.firstTimeScanned = true;
			
		}
			
		
		return agentID;
	}
	
	/**
	 * <p>
	 * Creates a unique id using a random UUID.
	 * </p>
	 * @return a UUID based unique id.
	 */
	public static String createUniqueID(){
		return generateNewUUID();
	}

	/**
	 * <p>
	 * generates a new UUID.
	 * </p>
	 * @return a new UUID
	 */
	public static String generateNewUUID(){
		return UUID.randomUUID().toString();
	}

	/**
	 * Simple function to read the contents of a file.
	 * @param path File path
	 * @return contents of file or empty string.
	 */
	public static String readFile(String path){

		try {
			String out = FileUtils.readFileToString(new File(path));
			return out.replaceAll("\r\n", "\n");
		} catch (IOException e) {	
			return "";
		}

	}
	
	/**
	 * Simple function to write a file to file system.
	 * @param path Path of the file
	 * @param content Content
	 * @return true if successful else false
	 */
	public static Boolean writeFile(String path, String content){
		try {
			FileUtils.write(new File(path), content);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Loads configuration file. For additional details please check
	 * config.properties under config folder.
	 * @return Returns the properties
	 */
	public static Properties loadConfigFile(){

		String propertyFileName = getPropertiesFilePath();
		Properties props = new Properties();
		try {

			File newFile = new File(propertyFileName);  
			FileInputStream f1 = new FileInputStream(newFile);

			props.load(f1);
			f1.close();
		} catch (FileNotFoundException e) {
			_log.error(CLASSNAME, "Property file is missing, expected location : "+propertyFileName);
			e.printStackTrace();

		} catch (IOException e) {
			_log.error(CLASSNAME, "Could not read property file, location : "+propertyFileName);
			e.printStackTrace();
		}

		return props;

	}

	/**
	 * Construct heartbeat URL from the Discovery Application URL
	 * @param ipAddress IP address where Discovery service is up (service is deployed)
	 * @param port Port where Discovery service is up
	 * @return heartbeat URL
	 */
	public static String getHeartBeatURL(String ipAddress, String port){

		String url = ipAddress + ":" + port + "/heartbeat";

		return url;
	}


	/**
	 * Gets the scan payload file data path
	 * @return scan payload data file path
	 */
	public static String getScanPayloadDataFilePath(){

		return getDiscoveryClientHome() + File.separator + "data" + File.separator  + "scan-payload-data.dat";

	}

	/**
	 * Gets the file path where agentID is stored
	 * @return agentID file path
	 */
	public static String getAgentIDFilePath(){

		return getDiscoveryClientHome() + File.separator + "agentid.txt";

	}

	/**
	 * Gets the properties file path
	 * @return properties file path
	 */
	public static String getPropertiesFilePath(){

		return getDiscoveryClientHome() + File.separator + "config" + File.separator  + "config.properties";

	}

	/**
	 * Gets the session file path.
	 * @return session file path
	 */
	public static String getSessionFilePath(){

		return getDiscoveryClientHome() + File.separator + "session.txt";

	}

	/**
	 * Gets the last updated on date file path.
	 * @return last updated on date file path
	 */
	public static String getLastUpdatedOnFile(){

		return getDiscoveryClientHome() + File.separator + "last_updated_on.txt";

	}
	
	
	/**
	 * <p>
	 * Gets the version file.
	 * </p>
	 * @return Version file path
	 */
	public static String getVersionFilePath(){

		return getDiscoveryClientHome() + File.separator + "version.txt";

	}

	/**
	 * Gets the URL for sending scan output
	 * @param ipAddress IP Address where Discovery service is up
	 * @param port Port where Discovery service is exposed
	 * @return Returns the full url
	 */
	public static String getDiscoveryApplicationSendAgentScanOutputURL(String ipAddress, String port){

		String url = ipAddress + ":" + port + "/clientws/sendAgentScanOutput";
		return url;
	}
	
	public static String getDiscoveryApplicationSendSoftwareUsageMetricsURL(String ipAddress, String port){
		String url = ipAddress + ":" + port + "/clientws/sendSoftwareUsageMetrics";
		return url;
	}

	/**
	 * Gets the URL for getIPAddress.
	 * @param ipAddress Discovery App IP Address
	 * @param port Discovery App Port
	 * @return Returns the full url
	 */
	private static String getDiscoveryApplicationGetIPAddressURL(String ipAddress, String port){

		String url = ipAddress + ":" + port+ "/clientws/getMyIPAddress";
		return url;

	}

	/**
	 * Gets the URL for restartPostCall.
	 * @param ipAddress Discovery App IP Address
	 * @param port Discovery App Port
	 * @return Returns the full url
	 */
	public static String getRestartPostCallURL(String ipAddress, String port){

		String url = ipAddress + ":" + port+ "/clientws/restartPostCall";
		return url;
	}

	/**
	 * Gets the URL for session update.
	 * @param ipAddress Discovery App IP Address
	 * @param port Discovery App Port
	 * @return Returns the full url
	 */
	public static String getSessionUpdateUrl(String ipAddress, String port){

		String url = ipAddress + ":" + port+ "/clientws/update-clientid-for-agent";
		return url;
	}

	

	/**
	 * Gets the URL for heartbeat response.
	 * @param ipAddress Discovery App IP Address
	 * @param port Discovery App Port
	 * @return Returns the full url
	 */
	public static String getHeartBeatResponseURL(String ipAddress, String port){

		String url = ipAddress + ":" + port + "/clientws/heartbeatResponse";
		return url;
	}
	
	/**
	 * <p>
	 * Gets the URL for cron added acknowledgement webservice call.
	 * </p>
	 * @param ipAddress Discovery App IP Address
	 * @param port Discovery App Port
	 * @return Returns the full url
	 */
	public static String getCronAddedAcknowledgementURL(String ipAddress, String port){

		String url = ipAddress + ":" + port + "/clientws/cronAddedAcknowledgement";
		return url;
		
	}

	/**
	 * <p>
	 * Generates the file download url for downloading a file from server.
	 * </p>
	 * @param ipAddress Discovery App IP Address
	 * @param port Discovery App Port
	 * @param path Path of the file being downloaded
	 * @return Returns the full url
	 */
	public static String generateFileDownloadURL(String ipAddress, String port, String path){

		String url = ipAddress + ":" + port + "/clientws/getFile"+"?path="+path;
		return url;

	}
	
	/**
	 * To get the hotfix apply acknowledgement url
	 * @param ipAddress discovery application IP address
	 * @param port discovery application port
	 * @return url for the specified values of IP address and port
	 */
	public static String getHotfixApplyAcknowledgementURL(String ipAddress, String port){

		String url = ipAddress + ":" + port + "/clientws/hotfixApplyAcknowledgement";
		return url;
	}
	
	
	/**
	 * <p>
	 * Gets the check for hotfix URL
	 * </p>
	 * @param ipAddress discovery application IP Address
	 * @param port discovery application Port
	 * @return url for the specified values of IP address and port
	 */
	public static String getCheckForHotfixUpdateURL(String ipAddress, String port){

		String url = ipAddress + ":" + port + "/clientws/checkForHotfixUpdate";
		return url;
		
	}
	
	
	/**
	 * <p>
	 * Gets the Agent Update Post Call URL.
	 * </p>
	 * @param ipAddress IP Address where Discovery service is up
	 * @param port Port where Discovery service is exposed
	 * @return Returns the full url
	 */
	public static String getAgentUpdatePostCallURL(String ipAddress,String port){

		String url = ipAddress + ":" + port + "/clientws/getAgentUpdates";
		return url;

	}
	
	
	/**
	 * <p>
	 * Gets the URL for downloading Agent Update files.
	 * </p>
	 * @param ipAddress IP Address where Discovery service is up
	 * @param port Port where Discovery service is exposed
	 * @return Returns the full url
	 */
	public static String getAgentUpdateFromApp(String ipAddress,String port){

		String url = ipAddress + ":" + port + DiscoveryConstants.GET_AGENT_UPDATES_FILES;
		return url;

	}

	
	/**
	 * Generates a six digit random number
	 * @return random number
	 */
	public static Integer generateRandomNumber(){

		return randomNumberBetweenTwoDigits(100000, 999999);
	}

	/**
	 * <p>
	 * Generates a random number between two digits.
	 * </p>
	 * @param low Lower digit
	 * @param high Higher Digit
	 * @return Random Number between low and high
	 */
	private static Integer randomNumberBetweenTwoDigits(int low,int high ){

		try {
			Random r = new Random();
			int result = r.nextInt(high-low) + low;	
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;

	}

	/**
	 * Gets basic details of the agent and stores in memory
	 */
	public static boolean initializeBasicAgentDetails(){

		try {

			DiscoveryClient.hostName = new DiscoveryUtils().getClientHostName();

			_log.info(CLASSNAME, "hn:::::" + DiscoveryClient.hostName);

			DiscoveryClient.serialNo = getSerialNumber();

			DiscoveryClient.os = getOSInfo();
			DiscoveryClient.osVersion = getOSVersion();
			return true;
		} catch (Exception e) {
			_log.error(CLASSNAME, "Could not read basic agent details as in properties format");
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * <p>
	 * Gets the agent version.
	 * </p>
	 * @return Agent Version
	 */
	public static String getAgentVersion(){

		String versionFile = getVersionFilePath();
		String version = readFile(versionFile);
		return version.trim();
	}


	/**
	 * Gets the MAC address of a device based on IP Address.
	 * @param ipAddress IP Address of device
	 * @return MAC address
	 */
	public static String getMACAddressByIPAddress(String ipAddress){

		String macAddress = "";
		try {

			NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(ipAddress));  
			if(networkInterface != null){

				byte[] mac = networkInterface.getHardwareAddress();  
				if(mac != null){

					StringBuilder sb = new StringBuilder();  
					for (int i = 0; i < mac.length; i++) {  
						sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));  
					}  
					macAddress = sb.toString();

				}

			}

		} catch (SocketException e) {

			e.printStackTrace();
		} catch (UnknownHostException e) {

			e.printStackTrace();
		} 

		return macAddress;

	}

	/**
	 * <p>
	 * Returns the path of the temp folder.
	 * </p>
	 * @return temp path
	 */
	public static String getTempFolderPath(){
		String tempFolder = getDiscoveryClientHome()+File.separator+"temp";
		return tempFolder;
	}

	/**
	 * <p>
	 * Generates a unique file path which can be used to create a temporary file unique to current operaiton.
	 * </p>
	 * @return temp file path
	 */
	public static String getTempFilePath(){
		String tempFilePath = getTempFolderPath()+File.separator+generateNewUUID()+".bat";
		return tempFilePath;
	}
	
	public static String getTempFilePathForPowershell(){
		String tempFilePath = getTempFolderPath()+File.separator+generateNewUUID()+".ps1";
		return tempFilePath;
	}


	/**
	 * <p>
	 * Creates a temporary folder if not exists. Check getTempFolderPath() for more details.
	 * </p>
	 * @return true on successful else false.
	 */
	public static boolean createTempFolderIfNotExists(){

		try {

			File f = new File(getTempFolderPath());
			boolean result = true;
			if(f.exists()){

				_log.info(CLASSNAME, "TEMP folder already exists, so skipping creation of temp folder.");
			}
			else{

				_log.info(CLASSNAME, "TEMP folder created successfully. Will be used for future run command operation");
				result = f.mkdir();
			}
			return result;

		} catch (Exception e) {
			_log.error(CLASSNAME, "Could not create temp folder. exception : " + e.getMessage());
			e.printStackTrace();
		}

		return false;
	}



	/**
	 * Gets Property Value for passed key, prop and default value
	 * @param properties
	 * @param propName
	 * @param defaultVal
	 * @return property value if exists else default value
	 */
	public static String getPropertyValue(Properties properties,String propName, String defaultVal){
		if(properties == null)
			return null;
		if(defaultVal == null)
			return properties.get(propName) == null ? null: ((String) properties.get(propName)).trim();
		else
			return properties.getProperty(propName, defaultVal) == null ? null : properties.getProperty(propName, defaultVal).trim();
	}

	/**
	 * Used to change content of the Powershell script into Batch
	 * @param script
	 * @return updated script that can be run as Windows Batch
	 */
	public static String changePowershellIntoBatch(String script) {
		StringBuilder outputScript = new StringBuilder();

		//ESCAPES SPECIAL CHARACTERS FOR BATCH
		script = script.replace("&","^&");
		script = script.replace("%","%%");
		script = script.replace("|","^|");
		script = script.replace("{","^{").replace("[","^[").replace("}","^}").replace("]","^]").replace("$","^$").replace("_", "^_").replace("(", "^(").replace(")", "^)");
		outputScript = outputScript.append("@echo off"+"\n"+"set finalTarget=%temp%\\%RANDOM%.ps1"+"\n");

		String[] lines = script.split("\\r?\\n");
		for(String line:lines){
			line = line.trim();
			if(line.isEmpty())
				outputScript = outputScript.append("echo. >> %finalTarget% "+"\n");
			else
				outputScript = outputScript.append("echo "+line+" >> %finalTarget% "+"\n");
		}

		outputScript.append("cmd /c \"C:\\Windows\\system32\\WindowsPowerShell\\v1.0\\powershell.exe -inputformat none -noninteractive -ExecutionPolicy UnRestricted -File %finalTarget%\"");
		outputScript.append("\n");
		outputScript.append("del %finalTarget% \n");
		return outputScript.toString();
	}

	/**
	 * Used to write the content to the specified file.
	 * @param text
	 * @param fileLocation
	 * @return path of parent folder after file content is updated in file successfully, else null.
	 */
	public static String writeTextToFile(String text, String fileLocation) {

		File file = new File(fileLocation);
		FileWriter fw;
		BufferedWriter bw;
		try {

			if (!file.exists())
				file.createNewFile();

			fw = new FileWriter(file.getAbsoluteFile());
			bw = new BufferedWriter(fw);
			bw.write(text);
			bw.close();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getParent();

	}
	
	/**
	 * <p>
	 * Gets revision number from agent version.
	 * </p>
	 * @param version Version String
	 * @return Revision Number
	 */
	public static Integer getRevisionFromVersion(String version){
		
		_log.info(CLASSNAME, "a"+version);
		String revison = "0";
		Pattern pattern = Pattern.compile("^[0-9]+[.][0-9]+[.](.+?)$");
    	Matcher matcher = pattern.matcher(version);
    	if (matcher.find()){
    		revison = matcher.group(1);
    		if(revison.matches("^(\\d+?)$")){
    			matcher = Pattern.compile("^(\\d+?)$").matcher(revison);
    			matcher.find();
        		return Integer.parseInt(matcher.group(1));
        		
    		}
    		
    	}
		return Integer.parseInt(version);
	}
	
	public static void startAgentUpdates(Set<String> versions) throws IOException, InterruptedException{
		if(versions.size() > 0){
			String OSType=System.getProperty("os.name");
			_log.info(CLASSNAME, ":::::::::::: OS TYPE ::::::::::::"+OSType);
			if(OSType.contains("Linux")){
				String batchFilePath = "update.sh";
				String finalPath = getDiscoveryClientHome() + File.separator + batchFilePath ;
				List<String> command = new ArrayList<String>();
				command.add(finalPath);
				command.addAll(versions);
				executeShellScriptWithParameters(command);
			}else{
				String batchFilePath = "initiateUpdates.bat";
				String finalPath = getDiscoveryClientHome() + File.separator + batchFilePath ;
				
				String[] commands = new String[versions.size()+2] ;
				commands[0] = '"' + finalPath +'"';
				commands[1] = '"' + getDiscoveryClientHome() + '"';
				int i=2;
				for(String v:versions){
					commands[i] = v;
					i++;
				}
				
				String output = runCommand(commands);
				if(output != null){
					_log.info(CLASSNAME, "Output of initiateUpdates.bat : "+output);
				}else{
					_log.error(CLASSNAME, "Could not run command successfully, output came as NULL");
				}
			}
			
		}
			
	}
	
	
	 public static void executeShellScriptWithParameters(List<String> command) {
	        try {
	            ProcessBuilder processBuilder = new ProcessBuilder(command);
	            processBuilder.redirectErrorStream(true);

	            try {
	                Process process = processBuilder.start();
	                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

	                String line;
	                while ((line = reader.readLine()) != null) {
	                    _log.info(CLASSNAME, line);
	                }

	                int exitCode = process.waitFor();
	               
	                if (exitCode == 0) {
	                	_log.info(CLASSNAME, "Script executed successfully.");
	                } else {
	                	_log.info(CLASSNAME, "Script failed with exit code: " + exitCode);
	                }

	            } catch ( Exception e) {
	                e.printStackTrace();
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	
	public static String runCommand(String[] commands){
		try{
			StringBuilder output = new StringBuilder();
			Runtime rt = Runtime.getRuntime();
			
			Process proc = rt.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String s = null;
			while ((s = stdInput.readLine()) != null) {
				_log.info(CLASSNAME, "prints : "+s);
				output.append(s).append("\n");
	        }
			_log.info(CLASSNAME, "output:"+output);
			return output.toString();
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("Could not run command. Exception : "+e.getMessage());
			
		}
		return null;
	
	}
	
	
	public static Map<String, String> getProxyCredentials() {
	    String keyToCheck = "ProxyHost";
	    Map<String, String> proxyCredentials = new HashMap<>();
	    String proxyEnabled=getCommonPropertyForProxy(keyToCheck).trim();
	    
	    if(proxyEnabled.equals("NOT_FOUND") || proxyEnabled.equals("COMMENTED")){
	    	_log.info(CLASSNAME, "Proxy configuration is not enabled.");
	    }else{
	    	try{
	    		if(proxyEnabled.equals("EMPTY") ){
		    		String errorMsg="key is present in the properties file without a value. Unable to connect to the server via proxy.";
			    	_log.info(CLASSNAME,keyToCheck+errorMsg);
		    		throw new RuntimeException( keyToCheck + errorMsg);		    		
		    		
		    	}else if(proxyEnabled.startsWith("ERROR:")){
		    		String errorMessage = proxyEnabled.substring("ERROR:".length());
		    		_log.info(CLASSNAME, keyToCheck + "An error occurred while reading the properties file:"+errorMessage);
		            throw new RuntimeException( errorMessage);
		            
		    	}else if(proxyEnabled.startsWith("FOUND:")){ 
		    		String proxyHostVal = proxyEnabled.substring("FOUND:".length());
		    		if(proxyHostVal != null && !proxyHostVal.isEmpty()){
		    			_log.info(CLASSNAME, "Proxy enabled with host: " + proxyHostVal);
		    			keyToCheck="ProxyPort";
		    			String proxyPort=getCommonPropertyForProxy(keyToCheck).trim();
		    			if(proxyPort.equals("NOT_FOUND") || proxyPort.equals("COMMENTED") || proxyPort.equals("EMPTY")){
		    				String errorMsg="Proxy port is missing. Unable to connect to the server via proxy.";
		    		    	_log.info(CLASSNAME, errorMsg);
		    				throw new RuntimeException(errorMsg);
		    			}else if(proxyPort.startsWith("FOUND:")) {
		    				String proxyPortVal=proxyPort.substring("FOUND:".length());
		    				_log.info(CLASSNAME, "Proxy Port: " +proxyPortVal );
		    				keyToCheck="ProxyUserName";
		    				String proxyUserName=getCommonPropertyForProxy(keyToCheck).trim();
		    				if (proxyUserName.equals("NOT_FOUND") || proxyUserName.equals("COMMENTED")) {
		    					// No user name configured, so the proxy is used without authentication
		    				  	proxyCredentials.put("proxyEnabledWithAuth", "false");
		    					proxyCredentials.put("proxyHost", proxyHostVal);
		    					proxyCredentials.put("proxyPort", proxyPortVal);
		    				}else if(proxyUserName.equals("EMPTY")){
		    					String errorMsg="Proxy User Name key is present in the properties file without a value. Unable to connect to the server via proxy.";
		    					_log.info(CLASSNAME, errorMsg);
								throw new RuntimeException(errorMsg);
		    					
		    				}else if(proxyUserName.startsWith("FOUND:")){
		    					String proxyUserNameVal=proxyUserName.substring("FOUND:".length());
		    					if (proxyUserNameVal != null && !proxyUserNameVal.isEmpty()) {
		    						_log.info(CLASSNAME, "Proxy UserName: " +proxyUserNameVal );
		    						keyToCheck="ProxyPassWord";
		    						String proxyPassword=getCommonPropertyForProxy(keyToCheck).trim();
		    						if(proxyPassword.equals("NOT_FOUND")){
		    							String errorMsg="Proxy Password key is not present in properties file. Unable to connect to the server via proxy.";
		    							_log.info(CLASSNAME, errorMsg);
										throw new RuntimeException(errorMsg);
		    							
		    						}else if(proxyPassword.equals("COMMENTED")){
		    							String errorMsg="Proxy Password key is present in properties file, but it is commented (missing). Unable to connect to the server via proxy.";
		    							_log.info(CLASSNAME, errorMsg);
										throw new RuntimeException(errorMsg);
		    							
		    						}else if(proxyPassword.equals("EMPTY")){
		    							String errorMsg="Proxy Password key is present in the properties file without a value.Unable to connect to the server via proxy.";
		    							_log.info(CLASSNAME, errorMsg);
										throw new RuntimeException(errorMsg);
		    							
		    						}else if (proxyPassword.startsWith("ERROR:")) {
		    							String errorMessage = proxyPassword.substring("ERROR:".length());
		    							_log.info(CLASSNAME,"An error occurred while reading the properties file for proxy password:"+errorMessage );
		    							throw new RuntimeException(errorMessage);
		    							
		    						}else if(proxyPassword.startsWith("FOUND:")) {
		    							String proxyPasswordVal=proxyPassword.substring("FOUND:".length());
		    							proxyCredentials.put("proxyEnabledWithAuth", "true");
		    							proxyCredentials.put("proxyHost", proxyHostVal);
		    							proxyCredentials.put("proxyPort", proxyPortVal);
		    							proxyCredentials.put("proxyUsername",  proxyUserNameVal);
		    							proxyCredentials.put("proxyPassword", proxyPasswordVal);
		    							
		    						}
		    					}
		    				}
		    			}
		    		}
		    	}
		    	
	    	} catch (Exception e) {
				e.printStackTrace(System.err);
				DiscoveryClient.shutdownAgent(1);
			}
	    }
	    
        DiscoveryClient.proxyCredentials = proxyCredentials;
        return proxyCredentials;
	}

	public static String getCommonPropertyForProxy(String keyToCheck) {
		
		String filePath =  getDiscoveryClientHome() + File.separator + "config" + File.separator + "config.properties";
		
	    return checkKeyInProperties(filePath, keyToCheck);
	}

	public static String checkKeyInProperties(String filePath, String keyToCheck){
	    try {
            boolean keyFound = false;
            
            try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
                String line;

                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.contains(keyToCheck + "=")) {
                        keyFound = true;
                        if (line.startsWith("#")) {
                            continue;
                        } else {
                            if (line.substring(line.indexOf('=') + 1).isEmpty()) {
                                return "EMPTY";
                            }
                            return "FOUND:" + line.substring(line.indexOf('=') + 1);
                        }
                    }
                }

                if (!keyFound) {
                    return "NOT_FOUND";
                }
            }
        } catch (IOException e) {
        	e.printStackTrace();
        	return "ERROR:"+ e.getMessage();
            
        }
        return "COMMENTED";
    }

	public static HttpClient getHttpClient() {
		
		Map<String, String> proxyConfig = DiscoveryClient.proxyCredentials;

		if (!proxyConfig.isEmpty()) {
		    System.out.println("!!!!!!!!!!!!!!!!!!!!Proxy Configured!!!!!!!!!!!!!!!");
		    
		    HttpHost proxy = new HttpHost(proxyConfig.get("proxyHost"),
		            Integer.parseInt(proxyConfig.get("proxyPort")));
		    
		    RequestConfig requestConfig = RequestConfig.custom()
	                .setConnectTimeout(600000) 
	                .setSocketTimeout(600000)  
	                .build();
		    
		    HttpRequestRetryHandler retryHandler = (exception, executionCount, context) -> {
	            if (executionCount > 3) {
	                return false;
	            }
	            
	            if (exception instanceof NoHttpResponseException) {
	                return true;
	            }
	            return false;
	        };
		    
		    HttpClient httpclient;
		    
		    if (proxyConfig.get("proxyEnabledWithAuth").equalsIgnoreCase("true")) {
		        System.out.println("With proxy authentication");
		        
		        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		        Credentials proxyCredentials = new UsernamePasswordCredentials(
		                proxyConfig.get("proxyUsername"), proxyConfig.get("proxyPassword"));
		        credentialsProvider.setCredentials(
		                new AuthScope(proxyConfig.get("proxyHost"), Integer.parseInt(proxyConfig.get("proxyPort"))),
		                proxyCredentials);

		        httpclient = HttpClientBuilder.create().setProxy(proxy)
		                .setDefaultCredentialsProvider(credentialsProvider)
		                .setDefaultRequestConfig(requestConfig)
		                .setRetryHandler(retryHandler)
		                .build();
		    } else {
		        System.out.println("Without proxy authentication");
		        
		        httpclient = HttpClientBuilder.create()
		                .setProxy(proxy)
		                .build();
		    }
		    
		    return httpclient;
		} else {
		    HttpClient httpclient = HttpClientBuilder.create().build();
		    return httpclient;
		}

	}


	public static void getAgentUpdatesVersionFromManagementDB() {
		
		try {
			String url=getAgentUpdatePostCallURL( DiscoveryClient.applicationIPAddress, DiscoveryClient.applicationPort);
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("agentId",DiscoveryClient.agentId);
			parameters.put("ipAddress", DiscoveryClient.ipAddress);
			_log.info("DiscoveryClient", "Connection to  :" + url);
			HttpResponsePojo resp = HttpConnector.createAndSendPostRequest(url, parameters);
			_log.info("DiscoveryClient", resp.getStatus()+" "+resp.getStatusCode()+" "+resp.getResponse() );
			if(resp.getStatus()){
				_log.info("DiscoveryClient", "REST call to fetch Agent Updates for Discovery Application was sucessfull");
				String response=resp.getResponse();
				try{
					JSONObject outerObject= (JSONObject) JSONValue.parse(response);
					String responseString=(String)outerObject.get("response");
					_log.info("DiscoveryClient", "responseString "+ responseString );
					JSONObject innerObject = (JSONObject) JSONValue.parse(responseString);
					String ob2 = (String) innerObject.get("response");
					JSONObject agentupdateObj = (JSONObject) JSONValue.parse(ob2);
					JSONArray agentUpdatesArray = (JSONArray) agentupdateObj.get("agentUpdates");
					Set<String> versions = new HashSet<>();
					if ((agentUpdatesArray != null) && (!(agentUpdatesArray.isEmpty()))) {
				        agentUpdatesArray.stream()
				            .map((Object o2) -> (JSONObject) o2)
				            .map(o2 -> (String)  ((JSONObject) o2).get("version"))
				            .forEach((Object o2) -> versions.add((String) o2));

				    }
					
					if( versions.size() > 0 ){
						
						fetchAgentUpdatesFromApp(versions);
					}else{
						_log.info("DiscoveryClient", "No Updates for Agents");
					}
					
				
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static void addVersionsToDB( Set<String> versions) {
		try{
			for(String version:versions){
				boolean exists=ConnectionUtils.checkIfUpdatesAlreadyExistsInDB(version);
				if (!exists){
					Connection con = null;
					PreparedStatement ps = null;
					ResultSet rs = null;
					try {
						con = ConnectionManager.getConnection();
						if (con == null) 
						{
							
						} else {
							String query = "INSERT INTO t_agent_updates (`version`) VALUES (?)";
							ps = con.prepareStatement(query);
							ps.setInt(1, Integer.parseInt(version));
							ps.executeUpdate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						ConnectionManager.closeConnection(con, ps, rs);
					}
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void fetchAgentUpdatesFromApp(Set<String> updateVersions) throws IOException {
		
		String port=getPropertyValue(DiscoveryClient.properties, "liveConnectionServerPort", null);
		String url=getAgentUpdateFromApp( DiscoveryClient.applicationIPAddress, port);
		_log.info(CLASSNAME, "Connecting to url -> "+url);
		CloseableHttpResponse httpResponse= null;
		boolean terminateUpdate=false;
		Set<String> versions = new HashSet<>();
		
		for(String ver:updateVersions){
			String version=ver!=null ? ver: "";
			_log.info(CLASSNAME, "Getting Updates File from Discovery Application for the Version :"+ version);
			if(!version.isEmpty()){
				CloseableHttpClient httpClient= null;
				try {
					httpClient= getHttpClientWithCustomSSL(DiscoveryConstants.DEFAULT_CONNECTION_TIMEOUT);
					HttpUriRequest updateRequest= RequestBuilder.post()
							.setUri(new URI(url))
							.setHeader("version", version)
							.build();
					    httpResponse = httpClient.execute(updateRequest);
				         if(httpResponse.getStatusLine().getStatusCode()==200){
				        	 _log.info(CLASSNAME, "Got Update File from Discovery Application version  : "+ ver);   
				            InputStream zipStream= httpResponse.getEntity().getContent();				           
				            byte[] bytes=IOUtils.toByteArray(zipStream);
				            String folderName = getDiscoveryClientHome() +File.separator + "temp" + File.separator + "DiscoveryAgentUpdate";
				            _log.info(CLASSNAME, "filename:" + folderName);
				            File folder = new File(folderName);
				            if(!folder.exists()) {
				                if(folder.mkdir()) {
				                	
				                }
				                else {
				                    _log.info(CLASSNAME, "Falied to create folder");
				                }
				            }
				            String fileName = folderName + 
				             File.separator + "update-"+version+".zip";
				           
				            Files.write(Paths.get(fileName), bytes);
				            zipStream.close();
				            versions.add(version);
				         }
				         else{
				        	terminateUpdate=true;
				        	break;
				         }
				} catch (Exception e) {
					e.printStackTrace();
					terminateUpdate=true;
					break;
				}finally {
					if(httpClient!= null)
						httpClient.close();
					
					if(httpResponse!= null)
						httpResponse.close();
				}
		
			}
		}
		
		try {
			if(!terminateUpdate){
		        _log.info(CLASSNAME, "Starting Agent Update");
		        startAgentUpdates(versions);
			}else{
				_log.info(CLASSNAME, "Update Terminated ");
			}
			
			
	       }catch (Exception e) {
	    	_log.info(CLASSNAME, "Something went wrong while starting Agent Updates");
			_log.info(CLASSNAME, "Error message : "+e.getMessage());
			
		}
		
	}
	
	public static CloseableHttpClient getHttpClientWithCustomSSL(int connectionTimeout) {

		CloseableHttpClient httpclient = null;
		try {
			SSLContext sslcontext = SSLContexts.createDefault();

			SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslcontext, new String[] { "TLSv1",
					"TLSv1.1",		"TLSv1.2" }, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());

			RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(connectionTimeout*1000)
                .build();
			
			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).setDefaultRequestConfig(config).build();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpclient;
	}
	
	public static String getOSInfo() {
    	
        return System.getProperty("os.name");    
    }
    
    public static String getOSVersion() {
    	
        return System.getProperty("os.version");
    }
    
    public static String getSerialNumber()
    {
    	String[] command = {};
    	String osName = getOSInfo();
    	_log.info(CLASSNAME, "osName:::"+osName);
    	if(osName.contains("Windows")) {
    		command = new String[]{ "cmd", "/c", "for /f \"tokens=2 delims==\" %i in ('wmic bios get serialnumber /value') do @echo %i" };
    	}
    	else if(osName.contains("Mac OS"))
    	{
    		_log.info(CLASSNAME, "coming isnide mac : " );
    		command = new String[]{"bash", "-c","system_profiler SPHardwareDataType | awk '/Serial/ {print $4}'"};
    	}
    	else {
    		String commandGetSerial = "serial_number=$(sudo dmidecode -s system-serial-number 2>/dev/null)\n" +
    		        "if [ $? -ne 0 ]; then\n" +
    		        "if [ -f /sys/class/dmi/id/product_serial ]; then\n" +
    		        "serial_number=$(cat /sys/class/dmi/id/product_serial)\n" +
    		        "else\n" +
    		        " serial_number=\"Serial number not found\"\n" +
    		        "fi\n" +
    		        "fi\n" +
    		        "echo \"$serial_number\"";
    		command = new String[] { "bash","-c",commandGetSerial};
    	}

    	CommandResult result = CommandRunner.runCommandAndGetOutput(command,null, null, 2000L);
    	return result.getOutput();
    }

}
