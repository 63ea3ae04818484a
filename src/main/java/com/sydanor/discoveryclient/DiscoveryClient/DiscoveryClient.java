/*
 * Boots a discovery agent. It waits until the live-connection server and the application web
 * service both accept TCP connections, then runs startupAgent. startupAgent starts a background
 * full scan, replays the previous day's software-usage metrics from the local database, and spools
 * failed sends to a pending text file. It then applies any SQL patch file, opens the Agent channel
 * with a heartbeat, and starts the payload, metrics, cron, status and hotfix work. Shared state
 * sits in public static fields that startup fills in order, so properties, agentId and ipAddress
 * must be set before the helpers that read them run.
 */
package com.sydanor.discoveryclient.DiscoveryClient;

import com.google.gson.Gson;
import com.sydanor.discoveryclient.HotfixUpdate.HotfixUpdateThread;
import com.sydanor.discoveryclient.HotfixUpdate.HotfixUpdateUtils;
import com.sydanor.discoveryclient.HttpConnector.AgentIpAddressMonitor;
import com.sydanor.discoveryclient.HttpConnector.AgentStatusMonitorThread;
import com.sydanor.discoveryclient.HttpConnector.HeartBeat;
import com.sydanor.discoveryclient.HttpConnector.HttpConnector;
import com.sydanor.discoveryclient.HttpConnector.HttpResponsePojo;
import com.sydanor.discoveryclient.HttpConnector.SendBasicAgentDetails;
import com.sydanor.discoveryclient.HttpConnector.SendDataPayload;
import com.sydanor.discoveryclient.JSAPI.JSAPI;
import com.sydanor.discoveryclient.JSAPI.JSExecuter;
import com.sydanor.discoveryclient.Logger.LoggerUtils;
import com.sydanor.discoveryclient.Quartz.CronController;
import com.sydanor.discoveryclient.Quartz.CronTask;
import com.sydanor.discoveryclient.Quartz.CronUtils;
import com.sydanor.discoveryclient.SWUtilizationMetrics.MetricsDataCollectionThread;
import com.sydanor.discoveryclient.SWUtilizationMetrics.MetricsDataCollector;
import com.sydanor.discoveryclient.SqlLiteDB.ConnectionUtils;

import io.netty.handler.codec.http.ClientCookieEncoder;
import io.netty.handler.codec.http.DefaultCookie;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.TextUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DiscoveryClient {

	 static {
         // Static initializers run in textual order, so this block sets the logback configuration
         // path before the _log field below asks LoggerUtils for its instance.
         String logbackConf = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "config" + File.separator
                 + "logback.xml";
         System.setProperty("logback.configurationFile", logbackConf);
         // new File("").getAbsolutePath() resolves to the process working directory, so the home
         // property depends on where the agent is launched from.
         System.setProperty("DISCOVERY_CLIENT_HOME", new File("").getAbsolutePath());
	 }
	/**
	 * getDiscoveryAppURL overwrites this field with the raw liveConnectionServerIp value on every
	 * call. startupAgent then stores the returned value, which may have a port appended.
	 */
	public volatile static String discoveryAppUrl=null;
	
	/**
	 * Starts as "NOT_INITIALIZED_YET"; nothing in this class assigns it afterwards.
	 */
	volatile public static String currentStatus = "NOT_INITIALIZED_YET";
	public static String agentId = null;
	public static String ipAddress = null;
	public static String hostName = null;
	public static String os = null;
	public static String osVersion = null;
	public static String serialNo = null;
	public static String macAddress = null;
	public static String agentVersion = null;
	public static String applicationIPAddress = null;
	public static String liveConnectionIPAddress = null;
	public static String applicationPort = null;
	public static String accessToken=null;
	public static Boolean isIPAddressMonitor=false;
	public static Boolean isRegistered=false;
	public static String clientSessionId=null;
	public static String clientSessionIdEncry=null;
	/**
	 * agentFullScan does its work only while this is false; nothing in this class sets it to true.
	 */
	public static boolean firstTimeScanned=false;
	

	public static String DISCOVERY_CLIENT_HOME ;
	/**
	 * Loaded in main, reloaded on each connectivity retry and again in startupAgent. Every config
	 * lookup here reads it, so it must be non-null before checkWebServiceAndLiveConnected runs.
	 */
	public static Properties properties ;
	/**
	 * Keys are "name--version" and values are install paths, which may be empty.
	 * fetchInstalledSoftware only adds or overwrites entries and never removes them, so repeated
	 * calls accumulate software from earlier probes.
	 */
	public static ConcurrentHashMap<String, String> InstalledSoftwareMap = new ConcurrentHashMap<String, String>();

	private final static String CLASSNAME="DiscoveryClient";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();
	public static Map<String, String> proxyCredentials = new HashMap<String, String>();

	/**
	 * A failed connectivity check is retried in a loop, so a long wait does not grow the stack:
	 * after 10 s with "start", after 100 ms with no argument. Each retry reloads the config, and
	 * there is no retry limit.
	 */
	public static void main(String args[]) throws Exception {
	    // Loaded before anything else because both the truststore password below and the
	    // connectivity check read from it.
	    properties = DiscoveryUtils.loadConfigFile();
		try{
			String sslHome =DiscoveryUtils.getDiscoveryClientHome() + File.separator;
			 File file = new File(sslHome + "keystore.jks");
			// The JVM default truststore and the Jetty SSL context are pointed at keystore.jks
			// only when that file exists in the client home; otherwise the JVM keeps its default
			// truststore.
			if(file != null && file.exists())
			{
				System.setProperty("javax.net.ssl.trustStore",sslHome +"keystore.jks");

				// The truststore password comes from the keyStorePass property, with a built-in
				// fallback when the property is absent.
				String keyStorePass=DiscoveryUtils.getPropertyValue(properties, "keyStorePass", "sydanor");
				System.setProperty("javax.net.ssl.trustStorePassword",keyStorePass);

				System.setProperty("jetty.sslContext.trustStoreAbsolutePath",sslHome +"keystore.jks");
				System.setProperty("jetty.sslContext.trustStorePassword",keyStorePass);
				
			}
			
			boolean connected = false;
			// "start" and no argument both wait for connectivity and start the agent. "stop" exits
			// the JVM with status 1 through shutdownAgent. Any other first argument does nothing,
			// and main simply returns.
			if (args.length > 0) {
				if ("start".equals(args[0])) {
					connected = checkWebServiceAndLiveConnected();
					while(!connected)
					{
						Thread.sleep(10000);
						_log.info(CLASSNAME, "Trying to Reconnect with InetAddress");
						properties = DiscoveryUtils.loadConfigFile();
						connected = checkWebServiceAndLiveConnected();
					}
					_log.info(CLASSNAME, "Connected with InetAddress");
					startupAgent();
				} else if ("stop".equals(args[0])) {
					shutdownAgent(1);
				}
			}
			else
			{
				connected = checkWebServiceAndLiveConnected();
				while(!connected)
				{
					Thread.sleep(100);
					_log.info(CLASSNAME, "Trying to Reconnect with InetAddress");
					properties = DiscoveryUtils.loadConfigFile();
					connected = checkWebServiceAndLiveConnected();
				}
				_log.info(CLASSNAME, "Connected with InetAddress");
				startupAgent();
			}
			

		}catch(Exception e){e.printStackTrace();}
		
	}
	
	private static boolean checkWebServiceAndLiveConnected() {
		
		
	    String host = DiscoveryUtils.getPropertyValue(properties, "liveConnectionServerIp", null);
	    host = host.split("://")[1];
	    String port = DiscoveryUtils.getPropertyValue(properties, "liveConnectionServerPort", "8191");
	    // A non-numeric port throws NumberFormatException, which also escapes to main.
	    Integer iPort = Integer.parseInt(port);
        // Both endpoints are probed even when the first one fails, so each attempt logs both
        // results.
        boolean liveConnected = pingHost(host, iPort, DiscoveryConstants.DEFAULT_CONNECTION_TIMEOUT);
        
        host = DiscoveryUtils.getPropertyValue(properties, "daIPAddress", null);
        host = host.split("://")[1];
        port = DiscoveryUtils.getPropertyValue(properties, "daServicePort", "8190");
        boolean webServiceConnected = pingHost(host, Integer.parseInt(port), DiscoveryConstants.DEFAULT_CONNECTION_TIMEOUT);
        
        _log.info(CLASSNAME, "liveConnected:" + liveConnected);
        _log.info(CLASSNAME, "webServiceConnected:" + webServiceConnected);
        
        if(liveConnected && webServiceConnected)
            return true;
        else
            return false;
	}

	/**
	 * Opens a plain socket and closes it through try-with-resources without sending any data.
	 * Socket.connect treats a timeout of 0 as no limit, so a zero constant would block until the
	 * connection succeeds or fails.
	 */
	public static boolean pingHost(String host, int port, int timeout) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeout);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false; // Either timeout or unreachable or failed DNS lookup.
		}
	}

	/**
	 * Runs on the caller's thread, step by step. agentId and ipAddress are loaded first because
	 * the scan thread, the metrics reports and the Agent channel all use them.
	 */
	public static void startupAgent() {
		String CLS_M = "**************************************************startupClient**************************************************************";
		_log.info(CLASSNAME, CLS_M);
		System.setProperty("DISCOVERY_CLIENT_HOME", new File("").getAbsolutePath());
		DiscoveryUtils.getProxyCredentials();
		// The config is reloaded here, after the proxy credential lookup, so startup works from a
		// fresh copy rather than the one main last loaded.
		properties = DiscoveryUtils.loadConfigFile();
		
		agentId =DiscoveryUtils.loadAgentID();

		ipAddress = DiscoveryUtils.getClientIPAddress();
		// The scan runs on its own thread, so startup continues while it works. ipAddress is
		// already set when the thread starts, and agentFullScan passes it to the scan script.
		new Thread(() -> {
			agentFullScan();
		}).start();
		String daIPAddress = DiscoveryUtils.getPropertyValue(properties, "daIPAddress", null);
		// A missing or blank application address ends the process with status 1 before any metrics
		// or channel work.
		if (daIPAddress == null || daIPAddress.trim().equals("")) {
		    _log.error(CLASSNAME, "Discovery Application IP Address have not specified in config.properties, "
					+ " So client exiting");
			shutdownAgent(1);
		}
		// A null client address goes to Agent.reConnect(); when that call returns, execution
		// carries on with the steps below.
		if (ipAddress == null) {
		    _log.error(CLASSNAME,
					"No IP Address specified for Discovery Client (from config.properties and from application web service as well), "
							+ " So client exiting");
			Agent.reConnect();
		}
		
	     AgentIpAddressMonitor agentIpMonitor = new AgentIpAddressMonitor();
			agentIpMonitor.start();
			
		accessToken = DiscoveryUtils.getPropertyValue(properties, "accessToken", null);
		// Only a missing token stops the agent; an empty string passes this check.
		if(accessToken==null){
		    _log.error(CLASSNAME, "Agent access token is missing, so agent will not start.");
		    shutdownAgent(1);
		
		}

		try {
			ArrayList<HashMap<String, String>> reports = new ArrayList<HashMap<String, String>>();
			// Subtracting 1000 ms from today's start lands inside the previous day, so the second
			// call gives that day's start. For example, with a 24-hour day, a start of T yields
			// T-1000 and then T-86400000.
			Long todayStart = MetricsDataCollector.getCurrentDayStartingDateFrom(System.currentTimeMillis());
			long yesterdaySomeTime = todayStart-1000;
			long yesterdayStart = MetricsDataCollector.getCurrentDayStartingDateFrom(yesterdaySomeTime);
			String lastUpdatedOnFilePath = DiscoveryUtils.getLastUpdatedOnFile();
			// The text read here is later parsed as a long in
			// getUnprocessedMetricsFromActionTable. Non-numeric or missing content throws there
			// and skips this whole replay block, down to the catch at its end.
			String lastUpdatedOn = DiscoveryUtils.readFile(lastUpdatedOnFilePath);
			// The first report covers actions that were still open before today. Building it marks
			// those actions processed in the database.
			HashMap<String, Object> report = getUnprocessedMetricsFromActionTable(todayStart, yesterdayStart, lastUpdatedOn);
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("agentId", agentId);
			parameters.put("output", new Gson().toJson(report));
			parameters.put("ipAddress", DiscoveryClient.ipAddress);
			parameters.put("reportTime", String.valueOf(yesterdayStart));
			parameters.put("timeZone", MetricsDataCollector.getTimeZoneId());
			reports.add(parameters);
			
			// Reports are grouped by day start, but every row is keyed by yesterdayStart, so this
			// map ends up with at most one entry.
			HashMap<Long, ArrayList<HashMap<String, Object>>> middle = new HashMap<Long, ArrayList<HashMap<String, Object>>>();
			ArrayList<HashMap<String, Object>> unProcessedReports = ConnectionUtils.getUnprocessedMetricsBasedOnTime(todayStart.toString());
			for(HashMap<String, Object> metric:unProcessedReports){
				long startDayTimeStamp = yesterdayStart;
				ArrayList<HashMap<String, Object>> middleReports = null;
				if(middle.get(startDayTimeStamp)!=null){
					middleReports = middle.get(startDayTimeStamp);
				}else{
					middleReports = new ArrayList<HashMap<String, Object>>();
				}
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// Database rows arrive as strings, so each numeric field is parsed here. A
				// malformed value throws and abandons the remaining rows and all sending.
				hashMap.put("majorSoftware", Integer.parseInt((String)metric.get("software_id")));
				hashMap.put("usageCount", 1);
				Long startedOn =  Long.parseLong((String)metric.get("started_on"));
				// Start times before yesterday are clipped to yesterday's start. A row started two
				// days ago is counted from yesterdayStart.
				if(startDayTimeStamp>startedOn){
					startedOn = startDayTimeStamp;
				}
				Long endedOn = Long.parseLong((String)metric.get("ended_on"));
				Long totalUsedTime = endedOn-startedOn;
				// Usage is capped at 86400000 ms, or 24 hours. A row running from yesterdayStart
				// to yesterdayStart+90000000 reports 86400000.
				hashMap.put("totalUsedTime",(totalUsedTime>86400000)?86400000:totalUsedTime);
				hashMap.put("totalElapsedTime", 86400000);
				hashMap.put("pid", Integer.parseInt((String)metric.get("pid")));
				hashMap.put("user", metric.get("user"));
				hashMap.put("startDate", startedOn);
				hashMap.put("endDate", endedOn);
				int metricsId = Integer.parseInt((String)metric.get("id"));
		        // The row is deleted before its report is sent. If the send fails, the pending
		        // file written below is the only remaining copy.
		        ConnectionUtils.deleteMetricsForAllSoftwareBasedOnId(metricsId); 
				middleReports.add(hashMap);
				middle.put(startDayTimeStamp, middleReports);					
			}

			Set<Long> startOfDays = middle.keySet();
			for(Long startOfDay:startOfDays){
				ArrayList<HashMap<String, Object>> listMetrics = middle.get(startOfDay);
				HashMap<String, Object> finalReport = new HashMap<String, Object>();
				finalReport.put("reportTime", String.valueOf(startOfDay));
				finalReport.put("agentId", agentId);
				finalReport.put("ipAddress", ipAddress);
				finalReport.put("softwareMetrics", listMetrics);
				HashMap<String, String> parameters1 = new HashMap<String, String>();
				parameters1.put("agentId", agentId);
				parameters1.put("output", new Gson().toJson(finalReport));
				parameters1.put("ipAddress", DiscoveryClient.ipAddress);
				parameters1.put("reportTime", String.valueOf(startOfDay));
				reports.add(parameters1);
			}
			// Every report, sent or skipped, is followed by a 5-second pause. Two reports add
			// about 10 seconds to startup.
			for (HashMap<String, String> parameters1 : reports) {
			    _log.info(CLASSNAME, "Metrics report : " + new Gson().toJson(parameters1));
				String output = (parameters1.get("output") != null) ? parameters1.get("output") : null;
				if (output != null) {
					JSONObject jsonOut = (JSONObject) JSONValue.parse(output);
					// Reports with no softwareMetrics, or an empty array, are neither sent nor
					// spooled.
					if (jsonOut != null && jsonOut.get("softwareMetrics") != null) {
						JSONArray jsonArr = (JSONArray) JSONValue.parse(jsonOut.get("softwareMetrics").toString());
						if (jsonArr != null && !jsonArr.isEmpty()) {
							String port = DiscoveryUtils.getPropertyValue(properties, "daServicePort", "8190");
							String ipAddress = DiscoveryUtils.getPropertyValue(properties, "daIPAddress", null);
							if (ipAddress == null) {
							    _log.error(CLASSNAME, "Discovery Application IP Address is not defined in config.properties. Taking it as 127.0.0.1 by default");
								ipAddress = "127.0.0.1";
							}
							String url = DiscoveryUtils.getDiscoveryApplicationSendSoftwareUsageMetricsURL(ipAddress, port);
							
						    try {
								// On success the response body is parsed as a JSON object for the
								// log line. A body that is not a JSON object throws, and the
								// exception is caught at the outer catch of this try without
								// spooling the report.
								HttpResponsePojo resp = HttpConnector.createAndSendPostRequest(url, parameters1);
		                        _log.info(CLASSNAME, "Connecting to url : " + url);
								if (resp.getStatus()) {
		                            _log.info(CLASSNAME,
											"Acknowledgment received from Discovery Client, making send payload thread inactive. Status Code : "
													+ resp.getStatusCode() + ", Status in EM : "
													+ ((JSONObject) JSONValue
													.parse(resp.getResponse())).get("status") + ", Message : " +
													((JSONObject) JSONValue
															.parse(resp.getResponse())).get("response"));
								} else {				
									// On a failed send the report is spooled to disk. The folder
									// property must end with a separator, because
									// "SoftwareMatrixData" is appended to it directly.
									String osOfAgent =DiscoveryUtils.getOSInfo();
									String filePath="";

									if(osOfAgent.contains("Windows")){
										 filePath =DiscoveryUtils.getPropertyValue(properties, "metricsDataFolder", "C:/Sydanor/Sydanor Discovery Agent/data/");
									}else{
										filePath =DiscoveryUtils. getPropertyValue(properties, "metricsDataFolder", "/usr/local/sydanor-agent/data/");
									}	
									File baseDir = new File(filePath);
									_log.info(CLASSNAME, "filePath:" + filePath);
									if(!baseDir.exists())
									{
										baseDir.mkdirs();
									}
									filePath=filePath+ "SoftwareMatrixData";
									File directory = new File(filePath);
									if(!directory.exists())
									{
										directory.mkdir();
									}			

									File file = new File(filePath+"/PendingSoftwareMatrixData.txt"); 
									_log.info(CLASSNAME, "Final Path : " + filePath+"/PendingSoftwareMatrixData.txt");
									try{
										// Each entry is the map's toString(), such as "{agentId=A,
										// output={...}, ...}", followed by a dashed separator
										// line. An entry whose exact text is already in the file
										// is not appended again.
										// sendPendingMetricsDataOnAgentRestart parses this exact
										// layout.
										if(file.createNewFile()){
											FileWriter writer = new FileWriter(file);
											writer.write(parameters1.toString()+"\n ----------------- \n");
											writer.close();
										}else{
											byte[] bytes = Files.readAllBytes(Paths.get(filePath+"/PendingSoftwareMatrixData.txt"));
											String fileStr = new String(bytes, "UTF-8");
												if(!fileStr.contains(parameters1.toString())){
												FileWriter writer = new FileWriter(file,true);
												writer.write(parameters1.toString()+"\n ----------------- \n");
												writer.close();			
										}	
									}
									}catch(IOException e){
									    _log.error(CLASSNAME, "Exception occured while editing file. Exception:"+e);
									}		
								}
							}catch(Exception e){
							    _log.error(CLASSNAME, "Exception occured while storing data in local storage. Exception:"+e);
							}
						}
					}
				}
				try{
					Thread.sleep(5000);
				}catch(Exception e){e.printStackTrace();}
				
			}
		}catch(Exception e){e.printStackTrace();}
		
		//Going to apply sql patches
		System.out.println("Checking if any patch exists for sqlLite DB");
	  	// Each line of patch.sql goes to ConnectionUtils.addPatch in file order, blank lines
	  	// included; with CRLF line endings each line keeps its trailing carriage return. The file
	  	// is then emptied so the same patches are not applied again on the next start.
	  	String filePath =DiscoveryUtils.getDiscoveryClientHome()+File.separator+"patch.sql";
  		File patchFile = new File(filePath);
  		if(patchFile.exists()){
  			System.out.println("Reading the patch file");
  			String data = DateParser.readFile(filePath);
  			if(data != null && !data.equals("") && !data.trim().equals("")){
  				String[] patches = data.split("\n");
  				if(patches.length>0)
  				{
  					for(int i=0;i<patches.length;i++)
  					{
  						System.out.println("Applying patch ::::::::: "+patches[i]);
  						ConnectionUtils.addPatch(patches[i]);
  					}
  					try {
  						PrintWriter writer = new PrintWriter(patchFile);   
  						writer.print(""); 
  						writer.close();
  					} catch (FileNotFoundException e) {
  						e.printStackTrace();
  					}
  					
  				}
  			}
  		}
  		
  		
		//Deleting the unnecessary loggers
		agentVersion = DiscoveryUtils.getAgentVersion();
		// The two logging jars under lib are removed only when the agent version equals this exact
		// string.
		if(agentVersion!= null && agentVersion.equals("1.0.104"))
		{
			try{
				String filename=DiscoveryUtils.getDiscoveryClientHome()+File.separator+"lib"+File.separator + "log4j-1.2.16.jar";
				File f = new File(filename);
				if(f!=null && f.exists()){
					f.delete();
				}
				filename=DiscoveryUtils.getDiscoveryClientHome()+File.separator+"lib"+File.separator + "slf4j-log4j12-1.7.7.jar";
				f = new File(filename);
				if(f!=null && f.exists()){
					f.delete();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		

		// This address and port feed the Agent connection set up below.
		applicationIPAddress = DiscoveryUtils.getPropertyValue(properties, "daIPAddress", null);
		if (applicationIPAddress == null) {
		    _log.error(CLASSNAME, "Discovery Application IP Address is not defined in config.properties. Taking it as 127.0.0.1 by default");
			applicationIPAddress = "127.0.0.1";
		}
		applicationPort =DiscoveryUtils. getPropertyValue(properties, "daServicePort", "8190");
		
	    macAddress =DiscoveryUtils.getMACAddressByIPAddress(DiscoveryClient.ipAddress); 
		DiscoveryUtils.createTempFolderIfNotExists();
		try {
		    discoveryAppUrl=getDiscoveryAppURL();
			// A channel is opened only if none exists yet. If Agent.run leaves appChannel null,
			// startupAgent returns here. In that case no heartbeat, payload thread, metrics
			// thread, cron tasks or hotfix checks are started.
			if(discoveryAppUrl!=null && discoveryAppUrl!="" && Agent.appChannel==null){
				new Agent().run(new URI(discoveryAppUrl));
				_log.info(CLASSNAME, "Agent.appChannel:" + Agent.appChannel);
	            if(Agent.appChannel==null){
	                _log.info(CLASSNAME, "App channel null, returning ");
	                return;
	            }
	            if (Agent.appChannel != null) {
	                _log.info(CLASSNAME, "coming inside Agent.appChannel");
	                Thread heartBeat = new Thread(new HeartBeat());
	                heartBeat.start();
	                // Pending metrics are resent only right after a new channel opens, once the
	                // heartbeat thread is running.
	                sendPendingMetricsDataOnAgentRestart();
	            }
	            
	            
	            
			}else if(discoveryAppUrl!=null && discoveryAppUrl!="" && Agent.appChannel!=null){
				Thread heartBeat = new Thread(new HeartBeat());
				heartBeat.start();
			}
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		
		// This may raise the payload flag from a leftover scan file; it runs before the
		// SendDataPayload thread starts below.
		new DiscoveryClient().checkForPayloadData();

		Boolean isInitialized = DiscoveryUtils.initializeBasicAgentDetails();
		if (!isInitialized) {
		    _log.info(CLASSNAME, "Could not initialize basic agent information");
		}

		SendBasicAgentDetails basicAgentDetails = new SendBasicAgentDetails();
		// The flag is set before start(), so the thread sees a send request from its first run.
		SendBasicAgentDetails.sendBasicAgentDetails = true;
		basicAgentDetails.start();

		SendDataPayload dataPayload = new SendDataPayload();
		dataPayload.start();

		// The installed-software probe runs to completion on this thread, and the filled shared
		// map is handed to the collection thread.
		MetricsDataCollectionThread collectionThread = new MetricsDataCollectionThread(fetchInstalledSoftware());
		collectionThread.start();
		
		// The controller is initialized before any CronTask is created, since each creation goes
		// through CronUtils.
		CronController controller=CronController.getInstance();
        controller.initialize();
        
        ArrayList<String> cronStrings =CronUtils.getCronExpressionFromFile();
        if(!cronStrings.isEmpty()){
            for(String cronString:cronStrings){
                // Each expression read from the file becomes its own full-scan task, with one
                // random number used as its id, name and the next two fields.
                String cronId = String.valueOf(DiscoveryUtils.generateRandomNumber());
                CronTask cronTask = new CronTask(cronId,cronId,cronId,cronId,cronString,Long.valueOf(0),"FullScan");
                if(CronUtils.createCronTask(cronTask,false)){
                    _log.info(CLASSNAME, "Cron job successfully created with cron id : "+cronId);
                }else{
                    _log.error(CLASSNAME, "Error in creating cron job with cron id : "+cronId);
                }
            }
        }else{
            _log.info(CLASSNAME, "There is no cron expression specified in cron.expression.txt, please give cron expression and restart the service.");
        }
        
        String cronId = String.valueOf(DiscoveryUtils.generateRandomNumber());
        // In Quartz syntax, "0 0 0 * * ?" fires daily at midnight to send metrics.
        CronTask cronTask = new CronTask(cronId,"SendMetrics",cronId,cronId,"0 0 0 * * ?",Long.valueOf(0),"SendMetrics");
        if(CronUtils.createCronTask(cronTask,false)){
            _log.info(CLASSNAME, "Cron job successfully created with cron id : "+cronId);
        }	
        		
		String cronIdSW = String.valueOf(DiscoveryUtils.generateRandomNumber());
		// In Quartz syntax, "0 0/30 * ? * *" fires every 30 minutes to refresh installed software
		// details.
		CronTask cronTaskSW = new CronTask(cronIdSW, "GetSoftwareDetails", cronIdSW, cronIdSW, "0 0/30 * ? * *", Long.valueOf(0),
				"GetSoftwareDetails");

		if (CronUtils.createCronTask(cronTaskSW, false)) {
		    _log.info(CLASSNAME, "Cron job successfully created for installed software details with cron id : " + cronIdSW);
		}
		
		AgentStatusMonitorThread agentStatuMonitor = new AgentStatusMonitorThread();    
		agentStatuMonitor.start();


		_log.info(CLASSNAME, "Going to call get installed hot fix");
		// The installed hotfix IDs are checked for pending updates only when the lookup returns a
		// list; the update thread starts in either case.
		JSONArray hotfixIds = HotfixUpdateUtils.getInstalledHotfixIDs();
		if(hotfixIds != null){
		    HotfixUpdateUtils.doIHaveAnyHotfixUpdateRequest(hotfixIds);
		}else{
		    _log.info(CLASSNAME, "This bug need to be addressed. Hotfix IDs didn't get. Find out why it happened?");
		}
		HotfixUpdateThread hotfixUpdateThread = new HotfixUpdateThread();
		hotfixUpdateThread.start();
	    
		// Rescheduling runs last, after every task above has been created.
		CronUtils.reScheduleCronTasks(null,true);
	    
	}

	 /**
	  * Touches only static state. It raises SendDataPayload.sendDataPayload when the scan payload
	  * file exists with non-blank content, and it never clears the flag.
	  */
	 public void checkForPayloadData()
	    {
	        String payloadDataPath =DiscoveryUtils.getScanPayloadDataFilePath();
	        try{
	            File payloadFile = new File(payloadDataPath);
	            if(payloadFile.exists()){
	                String payloadData =DiscoveryUtils.readFile(payloadDataPath);
	                
	                if(payloadData!=null && !payloadData.trim().equals("")){
	                    _log.info(CLASSNAME, "Data exists in " + payloadDataPath);
	                    SendDataPayload.sendDataPayload = true;
	                }
	            }
	           
	        }catch(Exception e){
	         e.printStackTrace();   
	        }
	    }
	
	
	public static String getDiscoveryAppURL() {
		try{
		    discoveryAppUrl =DiscoveryUtils.getPropertyValue(properties, "liveConnectionServerIp", null);
			String iPort =DiscoveryUtils.getPropertyValue(properties, "liveConnectionServerPort", "8191");
			iPort  = (iPort.equals(""))?"8191":iPort;
			_log.info(CLASSNAME, "iPort:"+ iPort);
			_log.info(CLASSNAME, "discoveryAppUrl:"+ discoveryAppUrl);
			if(discoveryAppUrl.contains(iPort)){
				return discoveryAppUrl;
			}else{
				return discoveryAppUrl+":"+iPort;
			}
		}catch(Exception e){
			e.printStackTrace();
			return discoveryAppUrl;
		}
	}

	
	/**
	 * Reads actions recorded before todayStart, using lastUpdatedOn as each one's end time. Each
	 * action is marked processed as it is read, before anything is sent. The result is one report
	 * map shaped like the per-day reports built in startupAgent.
	 */
	private static HashMap<String, Object> getUnprocessedMetricsFromActionTable(Long todayStart,Long yesterdayStart,String lastUpdatedOn) {
		ArrayList<HashMap<String, String>> metrics = new ArrayList<HashMap<String, String>>();
		HashMap<String, Object> response = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listMetrics = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, String>> nonClosedUnparsedMetrics=ConnectionUtils.getAllProcessActionBasedOnDate(todayStart);
		for(HashMap<String, String> hashMap:nonClosedUnparsedMetrics){
			String id =hashMap.get("id");
			HashMap<String, String> nonClosedParsedMetric = new HashMap<String,String>();
			nonClosedParsedMetric.put("software_id", hashMap.get("software_id"));
			nonClosedParsedMetric.put("pid", hashMap.get("pid"));
			nonClosedParsedMetric.put("user", hashMap.get("user"));
			Long openedTime = Long.parseLong(hashMap.get("time"));
			// An action opened at yesterdayStart+3600000 keeps that time, while one opened earlier
			// is counted from yesterdayStart.
			Long startedOn =  (openedTime>yesterdayStart)?openedTime:yesterdayStart;
			//take the time when agent last updated
			long endDayTimeStamp =  Long.parseLong(lastUpdatedOn);
			nonClosedParsedMetric.put("ended_on", String.valueOf(endDayTimeStamp));
			nonClosedParsedMetric.put("started_on", String.valueOf(startedOn));
			// The duration is end minus clipped start. Only the upper 24-hour bound is applied
			// later, so an end earlier than the start gives a negative value.
			nonClosedParsedMetric.put("total_time", String.valueOf(endDayTimeStamp-startedOn));
			ConnectionUtils.processAction(Integer.parseInt(id));
			metrics.add(nonClosedParsedMetric);
		}
		for(HashMap<String, String> metric:metrics){
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("majorSoftware", Integer.parseInt(metric.get("software_id")));
			hashMap.put("usageCount", 1);
			hashMap.put("user", metric.get("user"));
			// The pid stays a string here, whereas the per-day reports in startupAgent parse it to
			// an int.
			hashMap.put("pid", metric.get("pid"));
			Long totalUsedTime = Long.parseLong(metric.get("total_time"));
			totalUsedTime = (totalUsedTime>86400000)?86400000:totalUsedTime;
			hashMap.put("totalUsedTime", totalUsedTime);
			hashMap.put("startDate", Long.parseLong(metric.get("started_on")));
			hashMap.put("endDate", Long.parseLong(metric.get("ended_on")));
			hashMap.put("totalElapsedTime", 86400000);
			listMetrics.add(hashMap);
		}
		response.put("softwareMetrics", listMetrics);
		response.put("reportTime", yesterdayStart);
		response.put("agentId", agentId);
		response.put("ipAddress", ipAddress);
		return response;
	}

	/**
	 * Runs the installed-software probe and parses its output by OS, adding a "name--version" to
	 * path entry for each package found. The shared map is returned; when the probe output is null
	 * or the status is not "true", the map is returned unchanged.
	 */
	public static ConcurrentHashMap<String, String> fetchInstalledSoftware() {
	    String osOfAgent =DiscoveryUtils.getOSInfo();
	    _log.info(CLASSNAME, "Finding Installed Softwares");
		String output = JSAPI.runInstalledSoftwareProbe();
		if (output != null) {
			JSONObject result = (JSONObject) JSONValue.parse(output);
			HashMap<String, String> map = new HashMap<String, String>();
			List<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
			if (result != null && result.get("status") != null && result.get("status").toString().equalsIgnoreCase("true")) {
				if (result.get("output") != null && !result.get("output").toString().equals("")) {
					String data = result.get("output").toString();
					String input[] = data.split("\n");
					boolean found = false;
					if (osOfAgent.contains("Windows")) {
						for (int i = 0; i < input.length; i++) {
							if (input[i].trim() == "") {
								continue;
							}
							// On Windows only lines between the InstalledSoftware markers count.
							// Each start/end block becomes one map, lines naming the registry root
							// are skipped, and values are taken from the text after "REG_SZ".
							if (input[i].indexOf("<InstalledSoftware>") != -1) {
								found = true;
								continue;
							} else if (input[i].indexOf("</InstalledSoftware>") != -1) {
								found = false;
								break;
							}
							if (found) {
								if (input[i].indexOf("<start>") != -1) {
									map = new HashMap<String, String>();
								} else if (input[i].indexOf("</start>") != -1) {
									arrayList.add(map);
								} else if (input[i].indexOf("HKEY_LOCAL_MACHINE") != -1) {

								} else {
									if (input[i].indexOf("DisplayName") != -1) {
										String SoftwareName = (input[i].split("REG_SZ").length > 1
												&& input[i].split("REG_SZ")[1] != null) ? input[i].split("REG_SZ")[1].trim() : "";
										map.put("name", SoftwareName);

									}
									if (input[i].indexOf("DisplayVersion") != -1) {
										String SoftwareVersion = (input[i].split("REG_SZ").length > 1
												&& input[i].split("REG_SZ")[1] != null) ? input[i].split("REG_SZ")[1].trim() : "";
										// Versions keep only their first two dot-separated parts:
										// "10.2.3" becomes "10.2".
										String[] version = SoftwareVersion.split("[.]");
										if (version.length > 1) {
											SoftwareVersion = version[0] + "." + version[1];
										}
										map.put("version", SoftwareVersion);
									}
									if (input[i].indexOf("InstallLocation") != -1) {

										String InstalledPath = (input[i].split("REG_SZ").length > 1
												&& input[i].split("REG_SZ")[1] != null) ? input[i].split("REG_SZ")[1].trim() : "";
										map.put("path", InstalledPath);
									}
								}
							}
						}
					} else {
						// On other systems each line is read as "name version path", separated by
						// single spaces. A line with fewer than three parts gets an empty name and
						// is dropped later, and only the first token of a path containing spaces
						// is kept. For example, "python3 3.10.12 /usr/bin" gives key
						// "python3--3.10".
						for (String s : input) {
							map = new HashMap<String, String>();
							if (s.split(" ").length > 0) {
								String name = "";
								String version = "";
								String path = "";
								String[] parts = s.split(" ");
								if (parts.length >= 3) {
									name = parts[0];
									version = parts[1];
									path = parts[2];
								}

								map.put("name", name);
								String[] versions = version.split("\\.");
								String softwareVersion = (versions.length > 1) ? versions[0] + "." + versions[1] : version;
								map.put("version", softwareVersion);
								map.put("path", path);
							}
							arrayList.add(map);
						}
					}
				}

			}
			// Entries lacking a name or version are skipped. A repeated name and version
			// overwrites the earlier path.
			for (HashMap<String, String> softwareMap : arrayList) {
				if (!softwareMap.isEmpty()) {
					String softwareName = (softwareMap.get("name") != null) ? softwareMap.get("name") : "";
					String softwareVersion = (softwareMap.get("version") != null) ? softwareMap.get("version") : "";
					String installedPath = (softwareMap.get("path") != null) ? softwareMap.get("path") : "";
					if (!softwareName.isEmpty() && !softwareVersion.isEmpty()) {
						InstalledSoftwareMap.put(softwareName + "--" + softwareVersion, installedPath);
					}
				}
			}

		}
		System.out.println(InstalledSoftwareMap);
		return InstalledSoftwareMap;
	}	public static FullHttpRequest createHttpRequest(String baseuri, String path, Map<String, String> paramsMap,
			String sessionId) {
		QueryStringEncoder encoder = new QueryStringEncoder(baseuri + path);
		try {
			// The printed URI is the base before any parameters are added.
			System.out.println(encoder.toUri().toString());
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		Set<String> paramNames = paramsMap.keySet();
		for (String param : paramNames) {
			encoder.addParam(param, paramsMap.get(param)); // message needs to be URL encoded
		}
		URI uri = null;
		try {
			uri = new URI(encoder.toString());
		} catch (URISyntaxException e) {
			System.out.println("Error: " + e);
			return null;
		}
		FullHttpRequest fullrequest = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET,
				uri.toASCIIString());

		HttpHeaders headers = fullrequest.headers();
		// The Host header comes from the parsed URI, so it omits the port.
		headers.set(HttpHeaders.Names.HOST, uri.getHost());
		headers.set(HttpHeaders.Names.ACCEPT_ENCODING, "gzip,deflate");
		headers.set(HttpHeaders.Names.ACCEPT_CHARSET, "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		headers.set(HttpHeaders.Names.USER_AGENT, "Netty Simple Http Client side");
		headers.set(HttpHeaders.Names.ACCEPT, "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		if (sessionId != null) {
			headers.set(HttpHeaders.Names.COOKIE, ClientCookieEncoder.encode(new DefaultCookie("JSESSIONID", sessionId)));
		}
		return fullrequest;
	}
	
	

	public static FullHttpRequest createGetRequest() {
		// Builds a fixed GET to localhost:8080/test with constant parameters and a constant
		// cookie, independent of any agent state.
		QueryStringEncoder encoder = new QueryStringEncoder("http://localhost:8080/test");
		encoder.addParam("getform", "GET");
		encoder.addParam("info", "first value");
		encoder.addParam("secondinfo", "secondvalue&");
		encoder.addParam("thirdinfo", "third value\r\ntest second line\r\n\r\nnew line\r\n");
		encoder.addParam("Send", "Send");
		URI uriGet = null;
		try {
			// If parsing fails, uriGet stays null and the constructor call below throws
			// NullPointerException.
			uriGet = new URI(encoder.toString());
		} catch (URISyntaxException e) {
			System.out.println("Error: " + e);
		}
		FullHttpRequest fullrequest = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET,
				uriGet.toASCIIString());

		HttpHeaders headers = fullrequest.headers();
		headers.set(HttpHeaders.Names.HOST, "localhost");
		headers.set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
		headers.set(HttpHeaders.Names.ACCEPT_ENCODING, "gzip,deflate");
		headers.set(HttpHeaders.Names.ACCEPT_CHARSET, "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		headers.set(HttpHeaders.Names.ACCEPT_LANGUAGE, "fr");
		headers.set(HttpHeaders.Names.REFERER, "http://localhost:8080/");
		headers.set(HttpHeaders.Names.USER_AGENT, "Netty Simple Http Client side");
		headers.set(HttpHeaders.Names.ACCEPT, "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		headers.set(HttpHeaders.Names.COOKIE, ClientCookieEncoder.encode(new DefaultCookie("my-cookie", "foo")));
		return fullrequest;
	}
	/**
	 * The /shutDown notice goes out only when a channel is open. The write is awaited, so the
	 * notice leaves before close and System.exit.
	 */
	public static void shutdownAgent(int status) {
	    if(Agent.appChannel!=null){
	        Map<String, String> paramsMap = new HashMap<String, String>();
	        paramsMap.put("agentId", agentId);
	        // Building the URL through getDiscoveryAppURL also resets the static discoveryAppUrl
	        // field.
	        FullHttpRequest fullrequest = DiscoveryClient.createHttpRequest(DiscoveryClient.getDiscoveryAppURL(), "/shutDown", paramsMap, clientSessionId);
	        Agent.appChannel.writeAndFlush(fullrequest).awaitUninterruptibly();
	        Agent.appChannel.close();
	    }
		// The JVM exits whether or not a notice was sent; every caller in this class passes status
		// 1.
		System.exit(status);
	}
	
	/**
	 * Empties the pending file first, then resends each spooled report. Any report that fails is
	 * appended back, so only unsent entries remain afterwards. Any I/O error is logged, and when
	 * it happens after the truncation, the reports not yet resent are lost from the file.
	 */
	public static void sendPendingMetricsDataOnAgentRestart(){
		try{
			_log.info(CLASSNAME, "Connected To Application Successfully");
			String osOfAgent=DiscoveryUtils.getOSInfo();
	    	String metricsFilePath="";
			if(osOfAgent.contains("Windows")){
				metricsFilePath =DiscoveryUtils.getPropertyValue(properties, "metricsDataFolder", "C:/Sydanor/Sydanor Discovery Agent/data/");
			}else{
				metricsFilePath = DiscoveryUtils.getPropertyValue(properties, "metricsDataFolder", "/usr/local/sydanor-agent/data/");
			}
			metricsFilePath =  metricsFilePath+"SoftwareMatrixData";
			File file = new File(metricsFilePath+"/PendingSoftwareMatrixData.txt"); 
		    _log.info(CLASSNAME, "file.exists():" + file.exists());
			if(file.exists()){
				byte[] bytes = Files.readAllBytes(Paths.get(metricsFilePath+"/PendingSoftwareMatrixData.txt"));
				String fileStr = new String(bytes, "UTF-8");
				// Chunks keep the newline and space around each separator. The text after the last
				// separator holds no "output" and is skipped below.
				String splitedValues[] = fileStr.split("-----------------");
				if(!fileStr.equals("")){
					FileWriter writer = new FileWriter(file);
					writer.write(""); 
					writer.close();
					for(int i=0;i<splitedValues.length;i++){
					   String dataToSaveBack  = splitedValues[i];
					   if(splitedValues[i].contains("output")){
					       // A chunk that fails to parse or to send keeps this failed reply and is
					       // written back below.
					       HttpResponsePojo resp = new HttpResponsePojo("", 400, false);
					       try{
					       splitedValues[i] = splitedValues[i].trim();
					       // Stripping the outer braces of the map's toString leaves, for example,
					       // "output={...}, agentId=A". The text before the first "{" ("output=")
					       // and the text after the last "}" (", agentId=A") are removed, leaving
					       // the JSON object for the output entry.
					       splitedValues[i] = splitedValues[i].substring(1, splitedValues[i].length()-1);
						   Map<String,String> map = new HashMap<String,String>();
		                   String val[] = splitedValues[i].split("\\{");
		                   String valEnd[] = splitedValues[i].split("\\}");
		                   String UpdatedVal = splitedValues[i].replace(val[0], "");
		                   String UpdatedVal1 = UpdatedVal.replace(valEnd[valEnd.length - 1],"");
		                   // The last character is dropped and a closing brace appended, so a JSON
		                   // object that already ends in "}" comes out unchanged.
		                   UpdatedVal1 = UpdatedVal1.substring(0, UpdatedVal1.length() - 1);
		                   UpdatedVal1 = UpdatedVal1+"}";
		                   map.put("output",UpdatedVal1);
						   // The remaining entries come from comma and equals splits. Pairs whose
						   // value contains ":" are JSON fragments from the output text and are
						   // skipped, so "agentId=A" is kept.
						   String[] entries = splitedValues[i].split(",");
						   for (String entry : entries) {
							if (!TextUtils.isEmpty(entry) && entry.contains("=")) {
								String keyValue[] = entry.split("=");
								if (!keyValue[1].contains(":")) {
									map.put(keyValue[0].trim(), keyValue[1].trim());
								}
							}
						   }
					       String ipAddress =DiscoveryUtils. getPropertyValue(properties, "daIPAddress", null);
					     if (ipAddress == null) {
					         _log.error(CLASSNAME, "Discovery Application IP Address is not defined in config.properties. Taking it as 127.0.0.1 by default");
					     	ipAddress = "127.0.0.1";
					     }
					     String port = DiscoveryUtils.getPropertyValue(properties, "daServicePort", "8190");
					     String url = DiscoveryUtils.getDiscoveryApplicationSendSoftwareUsageMetricsURL(ipAddress, port);
					     resp = HttpConnector.createAndSendPostRequest(url, map);
					       }catch(Exception e){
					    	   _log.error(CLASSNAME, "Exception while resending pending metrics data. Exception:"+e);
					       }
					     if (resp.getStatus()) {
								_log.info(CLASSNAME,
										"Acknowledgment received from Discovery Client, making send payload thread inactive. Status Code : "
											+ resp.getStatusCode()
											+ ", Status in EM : "
											+ ((JSONObject) JSONValue
												.parse(resp.getResponse())).get("status") + ", Message : " +
												((JSONObject) JSONValue
														.parse(resp.getResponse())).get("response"));
							} else {
							    try{
						             FileWriter writer1 = new FileWriter(file,true);
					                 // The original chunk text, with its surrounding whitespace,
					                 // is written back with a fresh separator, so the next restart
					                 // can parse it again.
					                 writer1.write(dataToSaveBack+"\n ----------------- \n");
					                 writer1.close();	
							    }catch(Exception ex){
								       _log.error(CLASSNAME, "Exception while storing unsent matrics data in file. Exception:"+ex);
							    }
							                     
							}
					     
					    }
				    }
				}	
			}
		}catch(Exception e){_log.error(CLASSNAME, "Exception occured while editing file. Exception:"+e);}
	}
	
	 /**
	  * Runs the OS-specific extended scan script once while firstTimeScanned is false. The result
	  * is saved to the payload file, and SendDataPayload.sendDataPayload is raised so it gets
	  * sent. An OS matching none of the three checks leaves the script path empty. A null script
	  * result throws at out.length(), and the error is only logged.
	  */
	 public static void agentFullScan() {
	        try{
	            _log.info(CLASSNAME, "first time scanned : " + firstTimeScanned);
	            if(!firstTimeScanned){
	                String jsPath="";
	                String osOfAgent=DiscoveryUtils.getOSInfo();
	                _log.info(CLASSNAME, "osOfAgent:" + osOfAgent);
	                if(osOfAgent.contains("Windows")){
	                    jsPath=DiscoveryUtils. getDiscoveryClientHome()+File.separator+"scripts"+File.separator+"windows"+File.separator+"workflow"+File.separator+"HostDiscoveryExtended.js";
	                }else if(osOfAgent.contains("Linux")){
	                    jsPath=DiscoveryUtils.getDiscoveryClientHome()+File.separator+"scripts"+File.separator+"Linux"+File.separator+"workflow"+File.separator+"HostDiscoveryExtendedForLinux.js";
	                }else if(osOfAgent.contains("Mac OS")){
	                    jsPath=DiscoveryUtils.getDiscoveryClientHome()+File.separator+"scripts"+File.separator+"mac"+File.separator+"workflow"+File.separator+"HostDiscoveryExtendedForMAC.js";
	                }
	                _log.info(CLASSNAME, "Calling " + jsPath);
	                String out = (String) JSExecuter.executeExternalJSWithFunction(jsPath, "extendedDiscoveryScan", ipAddress);
	                _log.info(CLASSNAME, "Performed with Extended Discovery Scan, output size : " + out.length() + " Bytes");
	                String payloadDataPath = DiscoveryUtils.getScanPayloadDataFilePath();
	                _log.info(CLASSNAME, "payloadDataPath:" + payloadDataPath);
	                boolean saveStatus =  DiscoveryUtils.writeFile(payloadDataPath, out);
	                if(saveStatus){
	                	SendDataPayload.sendDataPayload = true;
	                    _log.info(CLASSNAME, "Payload data with " + out.length() + " Bytes size saved into " + payloadDataPath);
	                }else{
	                    _log.error(CLASSNAME, "Could not save payload data into " + payloadDataPath);
	                }
	            }
	        }catch(Exception e){
	            _log.info(CLASSNAME, "Error while creating scanPayload data" + e.getMessage());
	        }
	 }

}
