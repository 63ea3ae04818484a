package com.sydanor.discoveryclient.HttpConnector;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

/**
 * Asks for the agent's IP address every minute. When it changed, the agent details, which carry
 * the address and the monitor flag, are sent again.
 */
public class AgentIpAddressMonitor extends Thread {

	private static final String CLASSNAME = "AgentIpAddressMonitor";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	@Override
	public void run() {
		Thread.currentThread().setName("AgentIpAddressMonitor");
		while (true) {
			try {
				Thread.sleep(60 * 1000);
				String currentIpAddress = DiscoveryUtils.getClientIPAddress();
				if (currentIpAddress != null && !currentIpAddress.equals(DiscoveryClient.ipAddress)) {
					_log.info(CLASSNAME, "IP Address changed from " + DiscoveryClient.ipAddress + " to " + currentIpAddress);
					DiscoveryClient.ipAddress = currentIpAddress;
					DiscoveryClient.isIPAddressMonitor = true;
					SendBasicAgentDetails.sendBasicAgentDetails = true;
				}
			} catch (Exception e) {
				_log.error(CLASSNAME, "Exception while checking IP Address : " + e.getMessage());
			}
		}
	}
}
