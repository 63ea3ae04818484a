package com.sydanor.discoveryclient.HttpConnector;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryConstants;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.io.File;

/**
 * Session upkeep done on each heartbeat, and the removal of an agent the application archived.
 */
public class HeartBeatProcess {

	private static final String CLASSNAME = "HeartBeatProcess";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	/**
	 * The session file holds one line, clientSessionId=value. A new value is written there and
	 * sent to the application by an UpdateSession thread; an unchanged or null one does nothing.
	 */
	public static void updateClientSessionInAgent1(String clientSessionIdEncry) {
		if (clientSessionIdEncry == null) {
			return;
		}
		String sessionFilePath = DiscoveryUtils.getSessionFilePath();
		String sessionLine = DiscoveryConstants.SESSION_FILE_KEY_TAG + "=" + clientSessionIdEncry;
		if (DiscoveryUtils.readFile(sessionFilePath).trim().equals(sessionLine)) {
			return;
		}
		if (DiscoveryUtils.writeFile(sessionFilePath, sessionLine)) {
			_log.info(CLASSNAME, "Client session changed, sending it to Discovery Application");
			new UpdateSession(DiscoveryClient.clientSessionId, DiscoveryClient.agentId).start();
		}
	}

	/**
	 * Forgets the agent's identity and session, then stops the agent.
	 */
	public static void deleteAgent() {
		_log.info(CLASSNAME, "Agent archived in Discovery Application, deleting agent id and session");
		new File(DiscoveryUtils.getAgentIDFilePath()).delete();
		new File(DiscoveryUtils.getSessionFilePath()).delete();
		DiscoveryClient.shutdownAgent(0);
	}
}
