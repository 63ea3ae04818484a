package com.sydanor.discoveryclient.HttpConnector;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class sends data from data payload file to Server/discovery installation
 * 
 * 
 **/
public class SendDataPayload extends Thread {

	public static boolean sendDataPayload = false;
	private static final String CLASSNAME = "SendDataPayload";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	public void run() {
		Thread.currentThread().setName("SendDataPayload");

		// getting delay interval
		String delayInString = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "sendPayloadDataInterval",
				"30");
		Long delay = Long.parseLong(delayInString);

		// getting discovery application ip address
		String ipAddress = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "daIPAddress", null);
		if (ipAddress == null) {
			_log.error(CLASSNAME,
					"Discovery Application IP Address is not defined in config.properties. Taking it as 127.0.0.1 by default");
			ipAddress = "127.0.0.1";
		}

		// getting discovery application port
		String port = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "daServicePort", "8190");
		while (true) {

			// Both conditions must hold, so raising the flag before registration only delays the
			// upload until a session has been stored.
			if (sendDataPayload && DiscoveryClient.isRegistered) {
				try {
					_log.info(CLASSNAME, "Trying to send scan data in to Discovery Application");
					String payloadDataPath = DiscoveryUtils.getScanPayloadDataFilePath();
					String payloadData = DiscoveryUtils.readFile(payloadDataPath);

					// The URL and parameters are rebuilt each pass, picking up the current agent
					// id and IP address.
					String url = DiscoveryUtils.getDiscoveryApplicationSendAgentScanOutputURL(ipAddress, port);
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("agentId", DiscoveryClient.agentId);
					parameters.put("output", payloadData);
					parameters.put("ipAddress", DiscoveryClient.ipAddress);
					HttpResponsePojo resp = HttpConnector.createAndSendPostRequest(url, parameters);

					_log.info(CLASSNAME,"Connecting to url : "+url);

					// A reply counts as acknowledged only if it is neither null nor the literal
					// text "null".
					if (resp.getStatus() && resp.getResponse() != null && !resp.getResponse().equals("null")) {
						_log.info(CLASSNAME, "Acknowledgment received from Discovery Client, making send payload thread inactive");
						sendDataPayload = false;
						
						// Emptying the file after acknowledgement keeps the same scan data from
						// being uploaded again.
						boolean fileEmptied = DiscoveryUtils.writeFile(payloadDataPath, "");
						_log.info(CLASSNAME, "empty scan payload data :  "+ fileEmptied);
					}
				} catch (Exception e) {
					_log.error(CLASSNAME, "Exception while trying to send data in to Discovery Application, exception : "
							+ e.getMessage());
					e.printStackTrace();
				}
			}

			try {
				// With the default "30" this sleeps 30000 ms; a failed sleep is logged and the
				// loop continues.
				Thread.sleep(delay * 1000); // time is accepted in miliseconds
			} catch (Exception e) {
				_log.error(CLASSNAME,
						"Exception while sleeping thread for " + delay + " seconds , exception : " + e.getMessage());
				e.printStackTrace();
			}
		}

	}
}
