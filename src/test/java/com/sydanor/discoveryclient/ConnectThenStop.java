package com.sydanor.discoveryclient;

import com.sydanor.discoveryclient.DiscoveryClient.Agent;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;

import java.net.URI;

/**
 * Run in an agent home: opens the live connection, then stops the agent as a service wrapper
 * does, with "stop" in the same JVM.
 */
public class ConnectThenStop {

	public static void main(String[] args) throws Exception {
		// DiscoveryClient is loaded first, as when the agent starts
		DiscoveryClient.agentId = "agent-to-stop";
		DiscoveryClient.properties = DiscoveryUtils.loadConfigFile();
		new Agent().run(new URI(DiscoveryClient.getDiscoveryAppURL()));
		DiscoveryClient.main(new String[] { "stop" });
	}
}
