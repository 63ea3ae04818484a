/*
 * Drives the agent's own classes in this JVM against one StandIn server shared by the whole class.
 * Each test gets a fresh home from TestHome, pointed at StandIn, with short heartbeat and payload
 * intervals. Every test shares the DiscoveryClient statics, so each one resets those it depends
 * on. Jobs run as threads or are fired at once through the Quartz scheduler. Results are checked
 * by waiting on files in the home, on StandIn's count of matching output, or on the bodies it
 * keeps, read back by newestKept.
 */
package com.sydanor.discoveryclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sydanor.discoveryclient.DiscoveryClient.Agent;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.HotfixUpdate.HotfixUpdateUtils;
import com.sydanor.discoveryclient.HttpConnector.AgentIpAddressMonitor;
import com.sydanor.discoveryclient.HttpConnector.HeartBeat;
import com.sydanor.discoveryclient.HttpConnector.SendBasicAgentDetails;
import com.sydanor.discoveryclient.HttpConnector.SendDataPayload;
import com.sydanor.discoveryclient.JSAPI.JSExecuter;
import com.sydanor.discoveryclient.Quartz.CronController;
import com.sydanor.discoveryclient.Quartz.CronTask;
import com.sydanor.discoveryclient.Quartz.CronUtils;
import com.sydanor.discoveryclient.SWUtilizationMetrics.MetricsDataCollectionThread;
import com.sydanor.discoveryclient.SWUtilizationMetrics.MetricsDataCollector;
import com.sydanor.discoveryclient.SqlLiteDB.ConnectionUtils;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.JobKey;

/**
 * The agent's jobs, run in this JVM through the agent's own classes against the stand-in
 * Discovery Application.
 */
class AgentJobsTest {

	/**
	 * Two cron expressions joined by |, given to StandIn through --crons; registration must return
	 * and schedule both.
	 */
	static final String CRONS = "0 0 3 * * ?|0 30 4 * * ?";
	static StandIn standIn;

	@TempDir
	Path dir;
	Path home;

	@BeforeAll
	static void startStandIn(@TempDir Path data) throws Exception {
		// Started once for the class, so its output counts grow across tests; each test compares
		// against a count taken before it acts.
		standIn = new StandIn(data, "--token", "local-agent-token", "--crons", CRONS);
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		standIn.close();
	}

	@BeforeEach
	void home() throws Exception {
		home = TestHome.create(dir.resolve("home"));
		standIn.configure(home);
		// Intervals of 1 make the heartbeat and payload threads act within the tests' waits.
		TestHome.setConfig(home, "heartBeatInterval", "1");
		TestHome.setConfig(home, "sendPayloadDataInterval", "1");
		TestHome.setConfig(home, "metricsDataFolder", home.resolve("data") + "/");
		// dir is a new temporary folder for each test, so each test gets its own agent id.
		DiscoveryClient.agentId = "agent-" + home.getParent().getFileName();
		DiscoveryClient.ipAddress = "127.0.0.1";
		DiscoveryClient.applicationIPAddress = "http://127.0.0.1";
		DiscoveryClient.applicationPort = String.valueOf(standIn.port);
		DiscoveryClient.accessToken = "local-agent-token";
	}

	@Test
	void identityIsKeptAndTheAddressAsked() throws Exception {
		// The first load writes agentid.txt and leaves firstTimeScanned false; the second finds
		// the file and sets it to true.
		DiscoveryClient.firstTimeScanned = false;
		String agentId = DiscoveryUtils.loadAgentID();
		assertEquals(agentId, Files.readString(home.resolve("agentid.txt")));
		assertEquals(false, DiscoveryClient.firstTimeScanned);
		assertEquals(agentId, DiscoveryUtils.loadAgentID());
		assertEquals(true, DiscoveryClient.firstTimeScanned, "a known agent does not scan again at start");

		// Without myIPAddress the address comes from the application; once that config key is set,
		// its value is returned instead.
		assertEquals("127.0.0.1", DiscoveryUtils.getClientIPAddress());
		TestHome.setConfig(home, "myIPAddress", "10.1.2.3");
		assertEquals("10.1.2.3", DiscoveryUtils.getClientIPAddress());
	}

	@Test
	void aChangedAddressHasTheDetailsSentAgain() throws Exception {
		// The known address differs from what the application reports, so the monitor's first
		// check, after its 60-second sleep, sees a change. The 75-second wait covers that sleep.
		// The thread is a daemon so its endless loop does not hold the JVM.
		DiscoveryClient.ipAddress = "10.9.9.9";
		DiscoveryClient.isIPAddressMonitor = false;
		SendBasicAgentDetails.sendBasicAgentDetails = false;
		AgentIpAddressMonitor monitor = new AgentIpAddressMonitor();
		monitor.setDaemon(true);
		monitor.start();

		assertTrue(TestHome.waitFor(() -> "127.0.0.1".equals(DiscoveryClient.ipAddress), 75));
		assertTrue(DiscoveryClient.isIPAddressMonitor);
		assertTrue(SendBasicAgentDetails.sendBasicAgentDetails);
	}

	@Test
	void registrationKeepsTheSessionAndTheServersCrons() throws Exception {
		// The scheduler is initialized first so the crons in the registration reply can be
		// scheduled, and the flag set to true makes the sender register. The second expression
		// showing up in cron.expression.txt marks that the reply was handled.
		CronController.getInstance().initialize();
		DiscoveryClient.isRegistered = false;
		DiscoveryClient.clientSessionId = null;
		SendBasicAgentDetails.sendBasicAgentDetails = true;
		SendBasicAgentDetails sender = new SendBasicAgentDetails();
		sender.setDaemon(true);
		sender.start();

		Path cronFile = home.resolve("config/cron.expression.txt");
		assertTrue(TestHome.waitFor(() -> TestHome.read(cronFile).contains("0 30 4 * * ?"), 30), standIn.output());
		assertTrue(DiscoveryClient.isRegistered);
		assertTrue(DiscoveryClient.clientSessionId.length() > 4);
		assertTrue(DiscoveryClient.clientSessionIdEncry.length() > 4);
		assertTrue(TestHome.read(cronFile).contains("0 0 3 * * ?"));
		List<String> scheduled = CronUtils.getAllCronTasks().stream().map(CronTask::getCronExpression).toList();
		assertTrue(scheduled.containsAll(List.of("0 0 3 * * ?", "0 30 4 * * ?")), scheduled.toString());
	}

	@Test
	void aReplyWithoutCronsStillKeepsTheSession() throws Exception {
		// Port 0 gives a free port. The reply's response field is itself a JSON string that holds
		// only the two session values and no crons, and the session must still be stored.
		HttpServer application = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		application.createContext("/clientws/restartPostCall", exchange -> {
			byte[] reply = "{\"status\":true,\"response\":\"{\\\"clientSessionId\\\":\\\"session-8\\\",\\\"clientSessionIdEncry\\\":\\\"encrypted-8\\\"}\"}".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		application.start();
		try {
			DiscoveryClient.applicationPort = String.valueOf(application.getAddress().getPort());
			DiscoveryClient.clientSessionId = null;
			SendBasicAgentDetails.sendBasicAgentDetails = true;
			SendBasicAgentDetails sender = new SendBasicAgentDetails();
			sender.setDaemon(true);
			sender.start();

			assertTrue(TestHome.waitFor(() -> "session-8".equals(DiscoveryClient.clientSessionId), 10));
			assertEquals("encrypted-8", DiscoveryClient.clientSessionIdEncry);
		} finally {
			application.stop(0);
		}
	}

	@Test
	void theWorkflowScriptReportsThisMachine() {
		Path script = home.resolve("scripts/Linux/workflow/HostDiscoveryExtendedForLinux.js");
		// The script's function gets the IP to report. Its JSON must echo that IP and describe
		// this machine: kernel as os.version, cpuCount as the processor count in a string, and at
		// least one package.
		String out = (String) JSExecuter.executeExternalJSWithFunction(script.toString(), "extendedDiscoveryScan", "10.0.0.9");

		JSONObject scan = (JSONObject) JSONValue.parse(out);
		assertEquals("10.0.0.9", scan.get("ipAddress"));
		JSONObject systemInfo = (JSONObject) scan.get("systemInfo");
		assertEquals(System.getProperty("os.version"), systemInfo.get("kernel"));
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), systemInfo.get("cpuCount"));
		assertTrue(((JSONArray) scan.get("packages")).size() > 0);
	}

	@Test
	void aFullScanCronSendsTheScan() throws Exception {
		CronController.getInstance().initialize();
		DiscoveryClient.isRegistered = true;
		int before = standIn.count("sendAgentScanOutput");
		SendDataPayload sender = new SendDataPayload();
		sender.setDaemon(true);
		sender.start();
		// Id, job, trigger and group are all 61, so the job's key is JobKey(61, 61); triggerJob
		// fires it now instead of at its cron time.
		assertTrue(CronUtils.createCronTask(new CronTask("61", "61", "61", "61", "0 0 2 * * ?", 0L, "FullScan"), false));
		CronController.scheduler.triggerJob(new JobKey("61", "61"));

		assertTrue(TestHome.waitFor(() -> standIn.count("sendAgentScanOutput") > before, 60), standIn.output());
		Path payload = home.resolve("data/scan-payload-data.dat");
		// After the send, scan-payload-data.dat is expected to be emptied by the payload thread.
		assertTrue(TestHome.waitFor(() -> TestHome.read(payload).isEmpty(), 10));
		// The scheduler is a shared singleton, so the job is removed before later tests run.
		CronController.scheduler.deleteJob(new JobKey("61", "61"));
	}

	@Test
	void heartbeatsKeepTheSessionUpToDate() throws Exception {
		DiscoveryClient.isRegistered = true;
		DiscoveryClient.clientSessionId = "session-" + home.getParent().getFileName();
		DiscoveryClient.clientSessionIdEncry = "encrypted-" + home.getParent().getFileName();
		int beats = standIn.count("GET /heartbeat");
		int sessionUpdates = standIn.count("update-clientid-for-agent");
		// The live connection is opened before the heartbeat thread starts, so the heartbeats go
		// over Agent.appChannel. The test then expects at least two beats, one session update, and
		// session.txt holding clientSessionId= followed by the encrypted value.
		new Agent().run(new URI(DiscoveryClient.getDiscoveryAppURL()));
		Thread heartBeat = new Thread(new HeartBeat());
		heartBeat.setDaemon(true);
		heartBeat.start();

		assertTrue(TestHome.waitFor(() -> standIn.count("GET /heartbeat") >= beats + 2, 30), standIn.output());
		assertTrue(TestHome.waitFor(() -> standIn.count("update-clientid-for-agent") > sessionUpdates, 10));
		assertEquals("clientSessionId=" + DiscoveryClient.clientSessionIdEncry, Files.readString(home.resolve("session.txt")));
		assertTrue(Long.parseLong(Files.readString(home.resolve("last_updated_on.txt"))) > 0);
	}

	@Test
	void aHeartbeatInterruptedOnceSleepsOn() throws Exception {
		DiscoveryClient.isRegistered = false;
		Thread heartBeat = new Thread(new HeartBeat());
		heartBeat.setDaemon(true);
		heartBeat.start();
		// The thread is interrupted right after it starts. It must be back in a timed sleep with
		// its interrupt flag cleared, which shows it survived the interrupt instead of ending.
		heartBeat.interrupt();

		assertTrue(TestHome.waitFor(() -> heartBeat.getState() == Thread.State.TIMED_WAITING && !heartBeat.isInterrupted(), 5));
	}

	@Test
	void installedSoftwareComesFromTheProbe() throws Exception {
		DiscoveryClient.InstalledSoftwareMap.clear();
		ConcurrentHashMap<String, String> software = DiscoveryClient.fetchInstalledSoftware();

		// "sort (GNU coreutils) 9.1" gives the key coreutils--9.1
		Process sort = new ProcessBuilder("sort", "--version").start();
		// Only the major and minor parts of the last word are used, so a version with a third part
		// still gives a two-part key.
		String[] words = new String(sort.getInputStream().readAllBytes()).split("\n")[0].split(" ");
		String[] version = words[words.length - 1].split("\\.");
		assertEquals("/usr/share/doc/coreutils", software.get("coreutils--" + version[0] + "." + version[1]), software.keySet().toString());
	}

	@Test
	void aMonitoredProgramIsOpenedOnceThenMetered() throws Exception {
		// nanoTime modulo 100000 gives a name that no other running process is likely to carry.
		String name = "probe" + System.nanoTime() % 100000;
		Path program = home.resolve(name);
		// A copy of sleep runs under the new name, and 300 seconds keeps it alive through the
		// checks.
		Files.copy(Path.of("/bin/sleep"), program);
		ConnectionUtils.addPatch("INSERT INTO process_to_software_relation VALUES (5, '" + name + "', 'probe-sw', '1.2', 1, '/opt/probe/bin')");
		// Two software rows share the process: 5 with version 1.2, and 6 with an empty version,
		// whose installed key other-sw-- has nothing after the dashes. Both must get an action.
		ConnectionUtils.addPatch("INSERT INTO process_to_software_relation VALUES (6, '" + name + "', 'other-sw', '', 1, '/opt/other/bin')");
		ConcurrentHashMap<String, String> installed = new ConcurrentHashMap<>(Map.of("probe-sw--1.2", "/opt/probe", "other-sw--", "/opt/other"));
		Process running = new ProcessBuilder(program.toString(), "300").start();
		try {
			MetricsDataCollectionThread collector = new MetricsDataCollectionThread(installed);
			collector.setDaemon(true);
			collector.start();

			assertTrue(TestHome.waitFor(() -> !ConnectionUtils.getProcessActionBySoftwareId(5).isEmpty(), 30));
			// After one more second the count must still be one, so a process seen again is not
			// opened twice.
			Thread.sleep(1000);
			List<HashMap<String, String>> opened = ConnectionUtils.getProcessActionBySoftwareId(5);
			assertEquals(1, opened.size(), "one OPENED action per process");
			assertEquals(String.valueOf(running.pid()), opened.get(0).get("pid"));
			assertTrue(TestHome.waitFor(() -> !ConnectionUtils.getProcessActionBySoftwareId(6).isEmpty(), 10), "installed without a version");
		} finally {
			// The process must be gone before the next pass, which turns its OPENED action into a
			// metric for software 5 with the same pid and removes the action.
			running.destroy();
			running.waitFor();
		}
		MetricsDataCollectionThread nextPass = new MetricsDataCollectionThread(installed);
		nextPass.setDaemon(true);
		nextPass.start();
		assertTrue(TestHome.waitFor(() -> !ConnectionUtils.getUnprocessedMetrics().isEmpty(), 30));
		HashMap<String, Object> metric = ConnectionUtils.getUnprocessedMetrics().get(0);
		assertEquals("5", metric.get("software_id"));
		assertEquals(String.valueOf(running.pid()), metric.get("pid"));
		assertTrue(ConnectionUtils.getProcessActionBySoftwareId(5).isEmpty());
	}

	@Test
	void refusedMetricsArePendingUntilTheApplicationAnswers() throws Exception {
		CronController.getInstance().initialize();
		// Start of today minus 1000 ms falls in yesterday, so its day start is yesterday's start.
		// The metric then runs from one to sixty-one seconds past it, 60000 ms in total.
		long yesterday = MetricsDataCollector.getCurrentDayStartingDateFrom(
				MetricsDataCollector.getCurrentDayStartingDateFrom(System.currentTimeMillis()) - 1000);
		ConnectionUtils.addProcessMetrics(9, String.valueOf(yesterday + 1000), String.valueOf(yesterday + 61000), "60000", "alice", 4242);
		// daServicePort is pointed at a free port with nothing listening, so sending fails and the
		// report is written to the pending file.
		TestHome.setConfig(home, "daServicePort", String.valueOf(StandIn.freePort()));
		assertTrue(CronUtils.createCronTask(new CronTask("62", "62", "62", "62", "0 0 0 * * ?", 0L, "SendMetrics"), false));
		CronController.scheduler.triggerJob(new JobKey("62", "62"));

		Path pending = home.resolve("data/SoftwareMatrixData/PendingSoftwareMatrixData.txt");
		assertTrue(TestHome.waitFor(() -> TestHome.read(pending).contains("4242"), 30));
		CronController.scheduler.deleteJob(new JobKey("62", "62"));

		// Reconfiguring points the home back at StandIn. One send must then empty the pending
		// file, and the kept body must carry pid 4242, software 9 and the agent id.
		standIn.configure(home);
		int sent = standIn.count("sendSoftwareUsageMetrics");
		DiscoveryClient.sendPendingMetricsDataOnAgentRestart();
		assertTrue(TestHome.waitFor(() -> standIn.count("sendSoftwareUsageMetrics") == sent + 1, 10), standIn.output());
		assertEquals("", TestHome.read(pending).trim());
		String kept = newestKept("sendSoftwareUsageMetrics");
		assertTrue(kept.contains("\"pid\":\"4242\"") && kept.contains("\"majorSoftware\":9"), kept);
		assertTrue(kept.contains("agentId=" + DiscoveryClient.agentId), kept);
	}

	@Test
	void aBrokenPendingReportKeepsTheOthers() throws Exception {
		Path pending = Files.createDirectories(home.resolve("data/SoftwareMatrixData")).resolve("PendingSoftwareMatrixData.txt");
		// kept while the agent had no address: its empty ipAddress cannot be read back
		String broken = "{output={\"reportTime\":\"1\"}, agentId=" + DiscoveryClient.agentId + ", ipAddress=, reportTime=1}";
		String report = "{output={\"reportTime\":\"1\",\"softwareMetrics\":[{\"majorSoftware\":9,\"pid\":\"4343\"}]}, agentId="
				+ DiscoveryClient.agentId + ", ipAddress=127.0.0.1, reportTime=1}";
		// Reports are separated by a line of dashes, and the first one has an empty ipAddress.
		// Only the second may be sent, exactly once, and the first must stay in the file.
		Files.writeString(pending, broken + "\n ----------------- \n" + report + "\n ----------------- \n");
		int sent = standIn.count("sendSoftwareUsageMetrics");
		DiscoveryClient.sendPendingMetricsDataOnAgentRestart();

		assertTrue(TestHome.waitFor(() -> standIn.count("sendSoftwareUsageMetrics") == sent + 1, 10), standIn.output());
		assertTrue(newestKept("sendSoftwareUsageMetrics").contains("\"pid\":\"4343\""));
		assertTrue(TestHome.read(pending).contains(broken), "the broken report stays pending");
	}

	@Test
	void hotfixIdsArePosted() throws Exception {
		// Without PowerShell no installed hotfix ids are found, yet posting one id must still
		// reach StandIn as output=["KB5001"].
		assertNull(HotfixUpdateUtils.getInstalledHotfixIDs(), "no PowerShell here");
		JSONArray ids = new JSONArray();
		ids.add("KB5001");
		HotfixUpdateUtils.doIHaveAnyHotfixUpdateRequest(ids);
		assertTrue(newestKept("checkForHotfixUpdate").contains("output=[\"KB5001\"]"));
	}

	@Test
	void theAgentUpdateJobDownloadsAndAppliesThePackage() throws Exception {
		TestHome.zip(standIn.data.resolve("updates/update-1.0.7.zip"), Map.of("update_prototype.xml",
				"<update><propertyFiles><propertiesPojo filePath=\"config/config.properties\"><addProperties>"
						+ "<property name=\"updatedTo\" value=\"1.0.7\"/></addProperties></propertiesPojo></propertyFiles></update>",
				"scripts/Linux/probe/extra.sh", "echo extra"));
		// update.sh moves to its own folder and runs UpdateMainProgram with this JVM's classpath,
		// passing on its arguments, so the update job can launch the update program as a script.
		Files.writeString(home.resolve("update.sh"), "#!/bin/bash\ncd \"$(dirname \"$0\")\" || exit 1\nexec " + TestHome.javaCommand()
				+ " -cp '" + System.getProperty("java.class.path") + "' com.sydanor.discoveryagentupdate.UpdateMainProgram \"$@\"\n");
		DiscoveryUtils.createTempFolderIfNotExists();
		CronController.getInstance().initialize();
		// Rescheduling creates the agent update job, which is then fired at once. The 90-second
		// wait covers downloading update-1.0.7.zip from StandIn, running update.sh and applying
		// the package.
		CronUtils.reScheduleCronTasks(null, true);
		CronController.scheduler.triggerJob(new JobKey(CronUtils.AGENT_JOB_NAME, CronUtils.AGENT_JOB_NAME));

		Path config = home.resolve("config/config.properties");
		try {
			assertTrue(TestHome.waitFor(() -> TestHome.read(config).contains("updatedTo=1.0.7"), 90), standIn.output());
			assertEquals("echo extra", Files.readString(home.resolve("scripts/Linux/probe/extra.sh")));
			assertTrue(standIn.count("sending update-1.0.7.zip") > 0);
		} finally {
			// The package is removed from StandIn's updates folder so later tests are not offered
			// it.
			Files.delete(standIn.data.resolve("updates/update-1.0.7.zip"));
		}
	}

	@Test
	void theProxyCarriesTheCallsAndTheLiveConnection() throws Exception {
		try (TunnelProxy proxy = new TunnelProxy()) {
			// The proxy has no authentication. Plain calls must reach it as absolute-URI GET
			// lines, and the live connection as a CONNECT to StandIn's live port. A heartbeat
			// written on appChannel must then arrive through the tunnel.
			DiscoveryClient.proxyCredentials = Map.of("proxyEnabledWithAuth", "false", "proxyHost", "127.0.0.1",
					"proxyPort", String.valueOf(proxy.port()));
			assertEquals("127.0.0.1", DiscoveryUtils.getClientIPAddress());
			assertTrue(TestHome.waitFor(() -> proxy.saw("GET http://127.0.0.1:" + standIn.port + "/clientws/getMyIPAddress"), 10), proxy.requestLines.toString());

			new Agent().run(new URI(DiscoveryClient.getDiscoveryAppURL()));
			assertTrue(TestHome.waitFor(() -> proxy.saw("CONNECT 127.0.0.1:" + standIn.livePort), 10), proxy.requestLines.toString());
			int beats = standIn.count("GET /heartbeat");
			Agent.appChannel.writeAndFlush(DiscoveryClient.createHttpRequest(DiscoveryClient.getDiscoveryAppURL(), "/heartbeat",
					Map.of("agentId", DiscoveryClient.agentId), null));
			assertTrue(TestHome.waitFor(() -> standIn.count("GET /heartbeat") > beats, 10), standIn.output());
		} finally {
			// An empty map makes Agent connect directly again in later tests.
			DiscoveryClient.proxyCredentials = new HashMap<>();
		}
	}

	String newestKept(String name) throws Exception {
		try (var files = Files.list(standIn.data)) {
			// Files are sorted by path and the last one is taken; get throws when no file ends
			// with the name.
			Path newest = files.filter(file -> file.getFileName().toString().endsWith(name + ".txt")).sorted().reduce((a, b) -> b).get();
			return Files.readString(newest);
		}
	}
}
