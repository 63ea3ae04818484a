/*
 * Runs as a background thread that, while the static flag sendBasicAgentDetails is raised, posts
 * this agent's identity, access token and locally stored cron expressions to the Discovery
 * Application, then sleeps for the configured interval and checks again. A positive reply clears
 * the flag and is unpacked through three nested layers of JSON text: an outer status, an inner
 * object carrying session ids, and an innermost object that can report a rejected token, request
 * archiving or supply a new cron schedule. Session ids and the isRegistered flag are written into
 * DiscoveryClient's shared static fields, where SendDataPayload reads isRegistered before
 * uploading.
 */
package com.sydanor.discoveryclient.HttpConnector;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;
import com.sydanor.discoveryclient.Quartz.CronUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

@SuppressWarnings("unchecked")
public class SendBasicAgentDetails extends Thread {

	/**
	 * Set by other code to ask for one send and cleared by this thread after an acknowledged
	 * reply; the loop checks it once per pass.
	 */
	public static boolean sendBasicAgentDetails = false;
	private static final String CLASSNAME = "SendBasicAgentDetails";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	public void run() {
		Thread.currentThread().setName("SendBasicAgentDetails");

		// Read once before the loop, so the interval in seconds stays fixed for the thread's life.
		String delayInString = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "sendPayloadDataInterval",
				"30");
		
		// adding default as 30 seconds
		Long delay = Long.parseLong(delayInString);
		String url = "";
		// One map is reused on every pass; each put overwrites the same three keys, so no stale
		// values pile up.
		Map<String, String> parameters = new HashMap<String, String>();
		// The URL is built once, so later changes to the application address or port are not
		// picked up.
		url = DiscoveryUtils.getRestartPostCallURL(DiscoveryClient.applicationIPAddress, DiscoveryClient.applicationPort);
		while (true) {

			// When the flag is down a pass does nothing but sleep.
			if (sendBasicAgentDetails) {
				try {
					_log.info(CLASSNAME, "Trying to send basic agent details in to Discovery Application");

					JSONObject finalData = new JSONObject();
					finalData.put("agentId", DiscoveryClient.agentId);
					finalData.put("ipAddress", DiscoveryClient.ipAddress);
					finalData.put("hostname", DiscoveryClient.hostName);
					finalData.put("macAddress", DiscoveryClient.macAddress);
					finalData.put("os", DiscoveryClient.os);
					finalData.put("osVersion", DiscoveryClient.osVersion);
					finalData.put("serialNo", DiscoveryClient.serialNo);
					finalData.put("agentVersion", DiscoveryClient.agentVersion);
					finalData.put("accessToken", DiscoveryClient.accessToken);
					finalData.put("agentStatusUpdate", false);
					finalData.put("ipAdressMonitor", DiscoveryClient.isIPAddressMonitor);

					// Each cron expression read from the local file is sent as a plain string
					// element of the cronExpression array.
					ArrayList<String> crons = CronUtils.getCronExpressionFromFile();
					JSONArray cronTask = new JSONArray();
					for (String c : crons) {
						cronTask.add(c);
					}

					finalData.put("cronExpression", cronTask);
					// keep the access token out of the log
					JSONObject logData = new JSONObject(finalData);
					// The copy is made so that masking the token here leaves finalData, which is
					// actually sent, untouched.
					logData.put("accessToken", "****");
					_log.info(CLASSNAME,"Final Data : "+logData.toString());

					parameters.put("agentId", DiscoveryClient.agentId);
					parameters.put("ipAddress", DiscoveryClient.ipAddress);
					parameters.put("output", finalData.toJSONString());
					HttpResponsePojo resp = HttpConnector.createAndSendPostRequest(url, parameters);

					_log.info(CLASSNAME,"Connecting to url : "+url);

					// On a failed post the flag stays raised, so the same details are sent again
					// after the next sleep.
					if (resp.getStatus()) {
						_log.info(CLASSNAME, "Acknowledgment received from Discovery Client, making send basic agent details thread inactive");
						sendBasicAgentDetails = false;

						String response = resp.getResponse();

						// The reply carries the session ids, so it is not logged whole.
						org.json.simple.JSONObject respObject =	(JSONObject) JSONValue.parse(response);
						_log.info(CLASSNAME,"respObject status:"+respObject.get("status"));

						// A status that is not a Boolean throws ClassCastException, handled by the
						// first catch below.
						Boolean status =  (Boolean) respObject.get("status");
						if(!status){
							String emResponse =  (String) respObject.get("response");
							_log.info(CLASSNAME,"emResponse:"+emResponse);
							_log.info(CLASSNAME,"Authentication response from EM : "+ emResponse + ". So Client will be exiting");
							// Re-raises the flag so the next pass sends again; the rest of the
							// reply is still processed in this pass.
							sendBasicAgentDetails = true;
						}

						String responseText =(String)  respObject.get("response");
						// The outer response field is itself JSON text; text that does not parse
						// to an object gives null and leads to the else branch.
						JSONObject respJSON =	(JSONObject) JSONValue.parse(responseText);

						if(respJSON != null) {
							String clientSessionIdEncry = (String)respJSON.get("clientSessionIdEncry");
							// Blank or whitespace-only ids are ignored, leaving any earlier value
							// and the registration flag as they were.
							if (clientSessionIdEncry != null && !clientSessionIdEncry.trim().equals("")) {
								DiscoveryClient.isRegistered = true;
								_log.info(CLASSNAME, "Agent registration flag set as TRUE");
								DiscoveryClient.clientSessionIdEncry = clientSessionIdEncry;
								_log.info(CLASSNAME,"clientSessionIdEncry received and keeping in java memory");
							}
							
							// This inner "response" is a third level of JSON text. It feeds both
							// the error check and the archive and crons handling below; a reply
							// without it reads as "", which parses to null.
							String cronsArray = (String)respJSON.getOrDefault("response", "");
							_log.info(CLASSNAME,"cronsArray 2  : "+cronsArray);
							
							// shuts the agent down when the server rejects its access token
							JSONObject jsonObjErr =	(JSONObject) JSONValue.parse(cronsArray);
							// An empty object or unparsable text skips the token check.
							if(jsonObjErr!=null && !jsonObjErr.isEmpty()) {
								if(jsonObjErr.containsKey("error") && jsonObjErr.get("error")!=null && jsonObjErr.get("error").equals("Invalid Access Token, agent can not be authenticated")) {
									_log.info(CLASSNAME,"calling shut down agent. Invalid access token");
									// Only this exact error text triggers shutdown with argument
									// 1; any other error value is ignored.
									DiscoveryClient.shutdownAgent(1);
								}
							}
							
							// keeps the session id received from the server
							String clientSessionId = (String)respJSON.get("clientSessionId");
							if (clientSessionId != null && !clientSessionId.trim().equals("")) {
								// Only the last four characters are logged, e.g. an id "abcd1234"
								// appears as "****1234".
								_log.info(CLASSNAME,"Client session id ****"
										+ clientSessionId.substring(clientSessionId.length() - 4)
										+ " received and keeping in java memory");
								DiscoveryClient.isRegistered = true;
								_log.info(CLASSNAME, "Agent registration flag set as TRUE");
								DiscoveryClient.clientSessionId = clientSessionId;
							} 
							_log.info(CLASSNAME,"cronsArray:"+cronsArray);
							try {
								org.json.simple.JSONObject jsonObj = (org.json.simple.JSONObject) JSONValue.parse(cronsArray);
								System.out.println("jsonObj:"+jsonObj);
								// Only a Boolean true archive value triggers deleteAgent; a string
								// "true" does not match equals(true).
								if(jsonObj!=null && jsonObj.containsKey("archive") && jsonObj.get("archive").equals(true)) {
									HeartBeatProcess.deleteAgent();
								}
								
								JSONArray array = new JSONArray();
								// The crons value is serialized back to text and parsed again,
								// e.g. ["0 0 0 22 * ? *"] yields a one-element array handed to the
								// rescheduler.
								if(jsonObj!=null && jsonObj.containsKey("crons") && !(jsonObj.get("crons").equals(""))) {
									array = (JSONArray) JSONValue.parse(jsonObj.get("crons").toString());
									CronUtils.reScheduleCronTasks(array, false);
								}
							}catch(Exception e) {
								_log.info(CLASSNAME,"crsonn:: "+e.getMessage());
								e.printStackTrace();
							}
							
						}else {
							_log.info(CLASSNAME,"Response json is empty or null ");
						}
					}
				} catch(ClassCastException e) {
					_log.error(CLASSNAME, "Exception while rescheduling cron expression from EM : "+ e.getMessage());
					e.printStackTrace();
				}
				catch (Exception e) {
					_log.error(CLASSNAME, "Exception while trying to send data in to Discovery Application, exception : "
							+ e.getMessage());
					e.printStackTrace();
				}
			}

			try {
				// The default "30" gives 30 * 1000 = 30000 ms; an interrupt is printed and the
				// loop carries on.
				Thread.sleep(delay * 1000); // time is accepted in miliseconds
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * With this sample text the "updates" key is present, so its array is parsed and the crons
	 * branch is not reached.
	 */
	public static void main(String[] args) {

		String jsonText = "{\"updates\":[{\"version\":\"111\",\"addedOn\":\"15789023621\",\"url\":\"https:\\/\\/updates.example\\/update-111.zip\"},"
				+ "{\"version\":\"112\",\"addedOn\":\"15789023621\",\"url\":\"https:\\/\\/updates.example\\/update-111.zip\"}],"
				+ "\"crons\":[\"0 0 0 22 * ? *\"]}";
		org.json.simple.JSONObject jsonObj = (org.json.simple.JSONObject) JSONValue.parse(jsonText);
		JSONArray array = new JSONArray();
		if(jsonObj.containsKey("updates")) {
			array =  (JSONArray) JSONValue.parse(jsonObj.get("updates").toString());			
		}else if(jsonObj.containsKey("crons")) {
			array =  (JSONArray) JSONValue.parse(jsonObj.get("crons").toString());
			CronUtils.reScheduleCronTasks(array, false);
		}
	}

}
