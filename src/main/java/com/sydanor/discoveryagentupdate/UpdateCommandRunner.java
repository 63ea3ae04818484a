package com.sydanor.discoveryagentupdate;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;

/**
 * Runs the service commands of the update program and returns what they print, or null when the
 * command could not be run.
 */
public class UpdateCommandRunner {

	public static String runCommand(String[] command) {
		return DiscoveryUtils.runCommand(command);
	}

	/**
	 * The text is handed to bash -c, so shell syntax such as $(...) and pipes works.
	 */
	public static String runCommand(String command) {
		return runCommand(new String[] { "bash", "-c", command });
	}
}
