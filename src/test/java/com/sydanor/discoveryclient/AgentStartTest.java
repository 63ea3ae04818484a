/*
 * Runs the agent end to end in a separate JVM whose working directory is a temporary home, and
 * watches its log files and the output of a StandIn process that plays the Discovery Application
 * on local ports. home() builds the home with payload and heartbeat intervals of 1, and start()
 * launches any main class on this JVM's classpath with output going to console.txt. exitCode()
 * bounds each wait at 60 seconds. The first test expects the agent to keep running and talk to the
 * StandIn. The others expect exit code 1 for a missing token, a wrong token, a stop command or a
 * proxy host without a port.
 */
package com.sydanor.discoveryclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydanor.discoveryclient.SqlLiteDB.ConnectionUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent started as its user starts it, in a JVM of its own, from a home, against the
 * stand-in Discovery Application.
 */
class AgentStartTest {

	@TempDir
	Path dir;

	/**
	 * Both intervals are set to 1 so the payload and heartbeat calls the first test waits for can
	 * arrive within its bounded waits.
	 */
	Path home() throws Exception {
		Path home = TestHome.create(dir.resolve("home"));
		TestHome.setConfig(home, "sendPayloadDataInterval", "1");
		TestHome.setConfig(home, "heartBeatInterval", "1");
		return home;
	}

	Process start(Path home, String mainClass, String... args) throws Exception {
		// Reuses this JVM's classpath, so the child loads the same agent and test classes,
		// including ConnectThenStop.
		ProcessBuilder builder = new ProcessBuilder(TestHome.javaCommand(), "-cp", System.getProperty("java.class.path"), mainClass);
		builder.command().addAll(java.util.List.of(args));
		// The child does not inherit DISCOVERY_CLIENT_HOME from the runner's environment, leaving
		// the working directory set below as the home it starts in.
		builder.environment().remove("DISCOVERY_CLIENT_HOME");
		// Standard error is merged into standard output, and both go to console.txt in the temp
		// directory rather than into the home, so the agent's own logs stay separate.
		return builder.directory(home.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("console.txt").toFile()).start();
	}

	Process startAgent(Path home) throws Exception {
		return start(home, "com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient", "start");
	}

	/**
	 * Fails the test instead of hanging if the process is still alive after 60 seconds. exitValue
	 * is read only after waitFor has returned true.
	 */
	static int exitCode(Process agent) throws Exception {
		assertTrue(agent.waitFor(60, TimeUnit.SECONDS), "the agent did not exit");
		return agent.exitValue();
	}

	@Test
	void startRetriesUntilTheApplicationAnswersThenRuns() throws Exception {
		Path home = home();
		// Both ports are picked before any StandIn exists, so the agent starts with nothing
		// listening there and has to retry.
		int port = StandIn.freePort();
		int livePort = StandIn.freePort();
		TestHome.setConfig(home, "daServicePort", String.valueOf(port));
		TestHome.setConfig(home, "liveConnectionServerPort", String.valueOf(livePort));
		// patch.sql holds a single insert into process_to_software_relation. The agent is expected
		// to apply it and leave the file empty, which is checked further down.
		Files.writeString(home.resolve("patch.sql"),
				"INSERT INTO process_to_software_relation VALUES (11, 'patched', 'Patched', '1.0', 1, '/opt/patched')\n");
		Process agent = startAgent(home);
		try {
			Path log = home.resolve("logs/discoveryclient.log");
			// Waits for the reconnect message before starting the StandIn, so the first connection
			// attempt is known to have failed.
			assertTrue(TestHome.waitFor(() -> TestHome.read(log).contains("Trying to Reconnect with InetAddress"), 60));

			// The StandIn binds the ports already written into config. Leaving the block stops its
			// process.
			try (StandIn standIn = new StandIn(dir.resolve("standin"), port, livePort)) {
				assertTrue(standIn.awaitLine("restartPostCall agentId=" , 60), standIn.output());
				assertTrue(standIn.count("accepted") > 0, standIn.output());
				assertTrue(standIn.awaitLine("sendAgentScanOutput", 60), standIn.output());
				assertTrue(standIn.awaitLine("GET /heartbeat", 30), standIn.output());
			}
			// agentid.txt must hold exactly 36 characters of hex digits and dashes, the length of
			// a UUID in text form.
			assertTrue(Files.readString(home.resolve("agentid.txt")).matches("[0-9a-f-]{36}"));
			// The session id is taken from session.txt without its key prefix, and neither log
			// file may contain it.
			String session = Files.readString(home.resolve("session.txt")).replace("clientSessionId=", "");
			for (String kept : List.of("logs/discoveryclient.log", "logs/stdout.log")) {
				assertFalse(TestHome.read(home.resolve(kept)).contains(session), kept + " holds the session id");
			}
			assertEquals("", Files.readString(home.resolve("patch.sql")));
			// Points this JVM at the agent's home so ConnectionUtils reads the database the agent
			// patched.
			TestHome.use(home);
			assertEquals("patched", ConnectionUtils.getAllProcessSoftwareRelation().get(11));
			assertTrue(Files.size(home.resolve("logs/stdout.log")) > 0);
			assertTrue(Files.exists(home.resolve("logs/stderr.log")));
		} finally {
			agent.destroy();
			agent.waitFor();
		}
	}

	@Test
	void withoutAnAccessTokenTheAgentExits() throws Exception {
		Path home = home();
		// With no token value, the agent must exit with code 1, and the reason is looked for in
		// the log after the StandIn is closed.
		TestHome.setConfig(home, "accessToken", null);
		try (StandIn standIn = new StandIn(dir.resolve("standin"))) {
			standIn.configure(home);
			assertEquals(1, exitCode(startAgent(home)));
		}
		assertTrue(TestHome.read(home.resolve("logs/discoveryclient.log")).contains("Agent access token is missing"));
	}

	@Test
	void aWrongAccessTokenShutsTheAgentDown() throws Exception {
		Path home = home();
		TestHome.setConfig(home, "accessToken", "not-the-token");
		try (StandIn standIn = new StandIn(dir.resolve("standin"))) {
			standIn.configure(home);
			assertEquals(1, exitCode(startAgent(home)));
			// The StandIn's refusal line shows the agent reached it with the wrong token before
			// exiting.
			assertTrue(standIn.count("refused: wrong access token") > 0, standIn.output());
		}
	}

	@Test
	void stopTellsTheLiveServerAndEnds() throws Exception {
		Path home = home();
		try (StandIn standIn = new StandIn(dir.resolve("standin"))) {
			standIn.configure(home);
			// ConnectThenStop opens the live connection and then runs stop in the same JVM. The
			// run must end with code 1, and the StandIn must have received GET /shutDown.
			assertEquals(1, exitCode(start(home, ConnectThenStop.class.getName())));
			assertTrue(standIn.awaitLine("GET /shutDown", 10), standIn.output());
		}
	}

	@Test
	void aProxyWithoutPortStopsTheAgent() throws Exception {
		Path home = home();
		// A proxy host without a ProxyPort key must end the agent with code 1, and the message is
		// expected in stderr.log, not the main log.
		TestHome.setConfig(home, "ProxyHost", "127.0.0.1");
		try (StandIn standIn = new StandIn(dir.resolve("standin"))) {
			standIn.configure(home);
			assertEquals(1, exitCode(startAgent(home)));
		}
		assertTrue(TestHome.read(home.resolve("logs/stderr.log")).contains("Proxy port is missing"));
	}
}
