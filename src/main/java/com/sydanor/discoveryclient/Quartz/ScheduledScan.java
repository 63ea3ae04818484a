/*
 * A Quartz job that chooses one of four tasks from the "taskToPerform" string in its job data map.
 * FullScan runs the discovery script for the host OS, saves its output to the scan payload file
 * and sets the static SendDataPayload.sendDataPayload flag. SendMetrics takes the reports built by
 * MetricsDataCollector and posts each non-empty one to the discovery application; any report that
 * is not acknowledged is appended to a local pending file. GetSoftwareDetails and AgentUpdate hand
 * off to other components.
 */
package com.sydanor.discoveryclient.Quartz;

import com.google.gson.Gson;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.HttpConnector.HttpConnector;
import com.sydanor.discoveryclient.HttpConnector.HttpResponsePojo;
import com.sydanor.discoveryclient.HttpConnector.SendDataPayload;
import com.sydanor.discoveryclient.JSAPI.JSExecuter;
import com.sydanor.discoveryclient.Logger.LoggerUtils;
import com.sydanor.discoveryclient.SWUtilizationMetrics.MetricsDataCollectionThread;
import com.sydanor.discoveryclient.SWUtilizationMetrics.MetricsDataCollector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;

public class ScheduledScan implements Job {
	
	private static final String CLASSNAME = "DiscoveryClient";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	@SuppressWarnings("unchecked")
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDetail jobDetail = context.getJobDetail();
		JobDataMap data = jobDetail.getJobDataMap();
		// The key must be present: a null value makes the first equals call throw before any task
		// runs.
		String taskToPerform = data.getString("taskToPerform");
		JobKey jobKey = context.getJobDetail().getKey();
		System.out.println(jobKey + " Scheduled task " + taskToPerform + " with " + jobKey + " executing at " + new Date());
		_log.info(CLASSNAME, jobKey + " Scheduled task " + taskToPerform + " with " + jobKey + " executing at " + new Date());
		
		// The task names are distinct, so each run executes at most one of the blocks below, even
		// though they are separate ifs.
		if (taskToPerform.equals("FullScan")) {
			String jsPath = "";
			String osOfAgent = DiscoveryUtils.getOSInfo();
			// The checks run in order on the OS string; if none matches, jsPath stays empty and is
			// still passed on.
			if (osOfAgent.contains("Windows")) {
				jsPath = DiscoveryUtils.getDiscoveryClientHome()+File.separator+"scripts"+File.separator+"windows"+File.separator+"workflow"+File.separator+"HostDiscoveryExtended.js";
			} else if (osOfAgent.contains("Linux")) {
				jsPath = DiscoveryUtils.getDiscoveryClientHome()+File.separator+"scripts"+File.separator+"Linux"+File.separator+"workflow"+File.separator+"HostDiscoveryExtendedForLinux.js";
			} else if (osOfAgent.contains("Mac OS")) {
				jsPath = DiscoveryUtils.getDiscoveryClientHome()+File.separator+"scripts"+File.separator+"mac"+File.separator+"workflow"+File.separator+"HostDiscoveryExtendedForMAC.js";
			}
			_log.info(CLASSNAME, "Calling "+jsPath);
			// The script function is given the agent's IP address and its result is cast to
			// String; the length call on the next line needs it to be non-null.
			String out = (String) JSExecuter.executeExternalJSWithFunction(jsPath, "extendedDiscoveryScan", DiscoveryClient.ipAddress);
			_log.info(CLASSNAME, "Performed with Extended Discovery Scan, output size : "+out.length()+" Bytes");
			
			String payloadDataPath = DiscoveryUtils.getScanPayloadDataFilePath();
			// The flag is raised only after the file is written, so a failed write leaves the
			// previous flag value in place.
			boolean saveStatus = DiscoveryUtils.writeFile(payloadDataPath, out);
			if (saveStatus) {
				SendDataPayload.sendDataPayload = true;
				_log.info(CLASSNAME, "Payload data with "+out.length()+" Bytes size saved into "+payloadDataPath);
			} else {
				_log.error(CLASSNAME, "Could not save payload data into "+payloadDataPath);
			}
		} 
		
		// The collector returns yesterday's report first, then one report per earlier day that had
		// unprocessed metrics.
		if (taskToPerform.equals("SendMetrics")) {
			ArrayList<HashMap<String, String>> metricsData = MetricsDataCollector.collectSoftwareMetricsData();
			for (HashMap<String, String> parameters : metricsData) {
				_log.info(CLASSNAME, "Metrics report : "+new Gson().toJson(parameters));
				String output = parameters.get("output") != null ? parameters.get("output"): null; 
				if (output != null) {
					
					JSONObject jsonOut = (JSONObject)JSONValue.parse(output);
					
					// Only reports whose "softwareMetrics" array has at least one entry are sent
					// or stored; empty days are skipped, but they still get the pause.
					if (jsonOut != null && jsonOut.get("softwareMetrics") != null) {
						JSONArray jsonArr = (JSONArray)JSONValue.parse(jsonOut.get("softwareMetrics").toString());
						if (jsonArr != null && jsonArr.size() > 0) {
		                    // The port defaults to "8190" when not configured; a missing IP is
		                    // replaced below.
		                    String port = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "daServicePort", "8190");
		                    String ipAddress = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "daIPAddress", null);
		                    if (ipAddress == null) {
		                    	_log.error(CLASSNAME, "Discovery Application IP Address is not defined in config.properties. Taking it as 127.0.0.1 by default");
		                    	ipAddress = "127.0.0.1"; // by default setting 127.0.0.1
		                    }
		                    String url = DiscoveryUtils.getDiscoveryApplicationSendSoftwareUsageMetricsURL(ipAddress, port);
		                    try {
		                        // The whole parameter map is posted, including agentId, ipAddress,
		                        // reportTime and the JSON "output" string.
		                        HttpResponsePojo resp = HttpConnector.createAndSendPostRequest(url,parameters);
		                         _log.info(CLASSNAME, "Connecting to url : "+url);
		                        // On success the response body is parsed as a JSON object twice,
		                        // to read "status" and "response". A body that is not a JSON
		                        // object throws, and the outer catch logs it.
		                        if (resp.getStatus()){
		                            _log.info(CLASSNAME, "Acknowledgment received from Discovery Client, making send payload thread inactive. Status Code : "+resp.getStatusCode()+", Status in EM : "+((JSONObject)JSONValue.parse(resp.getResponse())).get("status")+", Message : "+((JSONObject)JSONValue.parse(resp.getResponse())).get("response"));
		                        }else{
		                            // Keep the unsent report locally so it can be sent later
		                            String filePath = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "metricsDataFolder", "C:/Sydanor/Sydanor Discovery Agent/data/");
									// The folder value is concatenated directly, so it must end
									// with a separator, as in "C:/Sydanor/Sydanor Discovery
									// Agent/data/" + "SoftwareMatrixData".
									File baseDir = new File(filePath);
		                            // mkdirs creates any missing parent folders, so the
		                            // single-level mkdir below only has to add
		                            // "SoftwareMatrixData".
		                            if (!baseDir.exists()) {
		                                baseDir.mkdirs();
		                            }
		                            filePath = filePath+"SoftwareMatrixData";
		                            File directory = new File(filePath);
		                            if(!directory.exists()){
		                                directory.mkdir();
		                            }
		                            File file = new File(filePath+"/PendingSoftwareMatrixData.txt");
		                            try {
		                                // createNewFile returns true only when the file did not
		                                // exist, so the first pending report is written without a
		                                // check. Later reports are appended only if their exact
		                                // map text is not already in the file, which keeps
		                                // repeated failures of the same report from piling up.
		                                if (file.createNewFile()) {
		                                    FileWriter writer = new FileWriter(file);
		                                    writer.write(parameters.toString()+"\n ----------------- \n");
		                                    writer.close();
		                                } else {
		                                   // The whole pending file is read into memory for the
		                                   // duplicate check.
		                                   byte[] bytes = Files.readAllBytes(Paths.get(filePath+"/PendingSoftwareMatrixData.txt"));
		                                   String fileStr = new String(bytes, "UTF-8");

		                                   if (!fileStr.contains(parameters.toString())) {
		                                       FileWriter writer = new FileWriter(file, true);
		                                       writer.write(parameters.toString()+"\n ----------------- \n");
		                                       writer.close();
		                                    }
		                                }
		                            } catch (IOException e) {
										_log.error(CLASSNAME, "Exception occured while editing file. Exception:"+e );
		                            }
		                        }
		                    }catch (Exception e){
								_log.error(CLASSNAME, "Exception occured while storing data in local storage. Exception:" + e);
		                    }
						}
					}
				}
				try {
					// There is a 5000 ms pause after every report, whether it was sent, stored or
					// skipped.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} 
		
		if (taskToPerform.equals("GetSoftwareDetails")){
			// The installed-software result goes to a new MetricsDataCollectionThread whose
			// reference is not kept.
			new MetricsDataCollectionThread(DiscoveryClient.fetchInstalledSoftware());
		}

		if(taskToPerform.equals("AgentUpdate")){
			try{
				// Exceptions from the update check are printed and do not propagate out of the
				// job.
				DiscoveryUtils.getAgentUpdatesVersionFromManagementDB();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
