/*
 * Holds shared constants: plain file and folder names, request paths starting with "/clientws",
 * slash-prefixed command tokens, Windows command lines, and a few numeric settings. Every member
 * is static, so values are read straight from the class and no instance is needed. Apart from
 * GET_AGENT_UPDATES_FILES, every member is final and cannot be reassigned.
 */
package com.sydanor.discoveryclient.DiscoveryClient;

public class DiscoveryConstants {

	// common constants for all the platforms...

	public static final String OS_COMMAND = "WMIC OS GET CAPTION /VALUE";
	/**
	 * A bare Windows command name with no path, for listing running processes.
	 */
	public static final String TASKLIST_COMMAND = "tasklist";

	/**
	 * Plain file names with no directory part.
	 */
	public static final String CRON_PERSIST_FILE = "cron.persist.json";
	public static final String CRON_EXPRESSION_FILE = "cron.expression.txt";
	public static final String SCAN_PAYLOAD_DATA_FILE = "scan-payload-data.dat";
	public static final String CONFIG_PROPERTIES_FILE = "config.properties";
	public static final String SESSION_FILE = "session.txt";
	public static final String LAST_UPDATED_ON = "last_updated_on.txt";
	public static final String VERSION_FILE = "version.txt";
	public static final String AGENTID_FILE = "agentid.txt";
	public static final String TEMP_FOLDER = "temp";
	public static final String SESSION_FILE_KEY_TAG = "clientSessionId";
	/**
	 * Request paths carry no scheme or host, so a base address must be put in front of them.
	 */
	public static final String sendAgentScanOutput = "/clientws/sendAgentScanOutput";
	public static final String sendSoftwareUsageMetrics = "/clientws/sendSoftwareUsageMetrics";
	public static final String sendSessionUpdate = "/clientws/update-clientid-for-agent";
	public static final String getMyIPAddress = "/clientws/getMyIPAddress";
	public static final String restartPostCall = "/clientws/restartPostCall";
	public static final String removeAgent = "/clientws/removeAgent";
	/**
	 * heartbeat and HEART_BEAT hold the same "/heartbeat" string, so a comparison against either
	 * matches the same value.
	 */
	public static final String heartbeat = "/heartbeat";
	public static final String heartbeatResponse = "/clientws/heartbeatResponse";
	public static final String cronAddedAcknowledgement = "/clientws/cronAddedAcknowledgement";
	public static final String liveConnection = "/clientws/addToLiveConnection";
	public static final String getFile = "/clientws/getFile";
	public static final String hotfixApplyAcknowledgement = "/clientws/hotfixApplyAcknowledgement";
	public static final String checkForHotfixUpdate = "/clientws/checkForHotfixUpdate";

	public static final String CONFIG_FOLDER_NAME = "config";

	public static final int UPDATE_SESSION_INTERVAL = 60;

	public static final String wsToken = "WS_TOKEN_PLACEHOLDER";

	public static final String UPDATE_CRON_SCHEDULE_IN_AGENTS = "Update Cron Schedule In Agents";

	/**
	 * Unlike the request paths above, these slash-prefixed values have no "/clientws" prefix;
	 * WINDOWS_COMMAND, SEND_METRICS and GET_SOFTWARE_DETAILS carry no slash at all.
	 */
	public static final String DELETE_AGENT = "/deleteAgent";
	public static final String RE_REGISTER = "/reregister";
	public static final String WMI_SCRIPT = "/wmiScript";
	public static final String WINDOWS_BATCH_SCRIPT = "/windowsBatchScript";
	public static final String WINDOWS_COMMAND = "WINDOWS_COMMAND";
	public static final String ADD_SOFTWARE_MONITOR = "/addSoftwareMonitor";
	public static final String APPLY_HOTFIX = "/applyHotfix";
	public static final String HEART_BEAT = "/heartbeat";

	public static final String SHUT_DOWN = "/shutDown";
	public static final String UPDATE_CRON = "/updateCron";
	public static final String UPDATE_AGENT = "/updateAgent";

	public static final String POWERSHELL = "/POWERSHELL";
	public static final String POWERSHELLSCRIPT = "/POWERSHELL_SCRIPT";
	public static final String SSH = "/SSH";

	public static final String SEND_METRICS = "SendMetrics";
	public static final String GET_SOFTWARE_DETAILS = "GetSoftwareDetails";
	/**
	 * Declared as Object though it holds a String, so comparisons must use equals on the value,
	 * and assigning it to a String variable needs a cast.
	 */
	public static final Object INVALID_REQUEST = "/InvalidRequest";
	public static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
	public static final String CRON_EXPRESSION_FILE_AGENT_UPDATE = "cron.agent.update.txt";

	public static final String getAgentUpdatePostCall = "/clientws/getAgentUpdates";
	/**
	 * Unlike the other constants this field is not final, so any code can reassign it at runtime.
	 */
	public static String GET_AGENT_UPDATES_FILES = "/getAgentUpdatesFiles";
}
