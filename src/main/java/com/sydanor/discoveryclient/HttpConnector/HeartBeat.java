/*
 * Heartbeat loop that, while the agent is registered, stamps the current time into the
 * last-updated file and sends a /heartbeat request with the agent's ID, version, session and IP
 * over the shared Agent.appChannel. It then sleeps for the configured interval. Failures are
 * logged and the loop keeps beating.
 */
package com.sydanor.discoveryclient.HttpConnector;

import com.sydanor.discoveryclient.DiscoveryClient.Agent;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import io.netty.handler.codec.http.FullHttpRequest;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class HeartBeat extends Thread {

	private static final String CLASSNAME = "HeartBeat";

	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	@Override
	public void run() {
		Thread.currentThread().setName("HeartBeat");
		Long delay;
		// The default interval is 10 seconds, and values above 60 are capped, so "120" becomes 60
		// while "30" stays 30. A non-numeric value throws here, before the loop starts.
		String delayInString = DiscoveryUtils.getPropertyValue(DiscoveryClient.properties, "heartBeatInterval", "10");
		delayInString = Integer.parseInt(delayInString) > 60 ? "60" : delayInString;
		delay = Long.parseLong(delayInString);

		while (true) {
			if (DiscoveryClient.isRegistered) {
				try 
				{
					Long currentTimeStamp = System.currentTimeMillis();
					System.out.println("currentTimeStamp " + currentTimeStamp);

					// The file is rewritten only if it already exists and is never created here.
					// PrintWriter empties it, and then the epoch milliseconds are written.
					String lastUpdatedFilepath = DiscoveryUtils.getLastUpdatedOnFile();
					File lastUpdatedOnFile = new File(lastUpdatedFilepath);
					boolean exists = lastUpdatedOnFile.exists();
					if (exists) {
						PrintWriter writer = new PrintWriter(lastUpdatedOnFile);
						writer.print("");
						writer.close();
						DiscoveryUtils.writeTextToFile(currentTimeStamp.toString(), lastUpdatedFilepath);
					}

					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("agentId", DiscoveryClient.agentId);
					paramsMap.put("agentVersion", DiscoveryClient.agentVersion);
					paramsMap.put("clientSessionId", DiscoveryClient.clientSessionId);
					HeartBeatProcess.updateClientSessionInAgent1(DiscoveryClient.clientSessionIdEncry);
					paramsMap.put("pass", "<HEARTBEAT_PASS>");
					paramsMap.put("ipaddress", DiscoveryClient.ipAddress);

					// Builds a Netty request for the /heartbeat path on the discovery app URL,
					// carrying the parameter map and the plain session ID.
					FullHttpRequest  fullrequest = DiscoveryClient.createHttpRequest(DiscoveryClient.getDiscoveryAppURL(), "/heartbeat", paramsMap, DiscoveryClient.clientSessionId);
					_log.info("HeartBeat", String.valueOf(Agent.appChannel));
					// When the channel is null the request is dropped for this cycle. The write is
					// not awaited, so a failed send does not reach the catch below.
					if(Agent.appChannel!=null) {
						Agent.appChannel.writeAndFlush(fullrequest);
					}
					
				} catch (Exception e) {

					// Only the message is logged. The sleep below still runs, so the next beat is
					// attempted after the normal interval.
					_log.error(CLASSNAME, "Exception while trying to send data in to Discovery Application, exception : "
							+ e.getMessage());
				}
			}

			try {
				Thread.sleep(delay * 1000);
			} catch (InterruptedException e) {
				// The beat goes on: the interrupt is not set again, or every later sleep would
				// end at once.
				e.printStackTrace();
			}

		}

	}

}
