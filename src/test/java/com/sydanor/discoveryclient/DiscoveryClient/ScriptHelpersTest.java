/*
 * Tests helpers that turn script output into values: DateParser's date formats, the Windows
 * listener profile built from process JSON and netstat XML, the SQL Server probe, the
 * PowerShell-to-batch wrapper, and the mapping from a command line to a software name. Most
 * expected times are computed with SimpleDateFormat in the JVM's default zone, so they hold in
 * whatever zone the tests run. The WMI case carries its own offset.
 */
package com.sydanor.discoveryclient.DiscoveryClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydanor.discoveryclient.JSAPI.JSAPI;

import com.sydanor.discoveryclient.SWUtilizationMetrics.MetricsDataCollectionThread;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;

class ScriptHelpersTest {

	/**
	 * Returns the epoch millis of the text read in the default time zone, the zone DateParser is
	 * expected to use for inputs without an offset.
	 */
	static long local(String pattern, String text) throws Exception {
		return new SimpleDateFormat(pattern).parse(text).getTime();
	}

	@Test
	void dateParserReadsTheFormatsTheScriptsMeet() throws Exception {
		// A 12-hour time with PM and its 24-hour form must give the same instant.
		assertEquals(local("MM/dd/yyyy HH:mm:ss", "02/23/2015 14:42:42"), DateParser.dateParser("02/23/2015 2:42:42 PM"));
		assertEquals(local("MM/dd/yyyy HH:mm:ss", "02/23/2015 14:42:42"), DateParser.dateParser("02/23/2015 14:42:42"));
		// A month name in capitals is read as its month number, with a two-digit year.
		assertEquals(local("dd-MM-yy HH:mm:ss", "31-08-15 05:08:59"), DateParser.dateParser("31-AUG-15 05:08:59"));
		assertEquals(local("yyyyMMdd", "20150223"), DateParser.dateParser("20150223"));
		// WMI time with an offset of +330 minutes is 10:00 UTC
		assertEquals(local("yyyyMMddHHmmssZ", "20150406100000+0000"), DateParser.dateParser("20150406153000.000000+330"));
		// Asterisks in place of the fraction and offset drop the offset, so the time is read as
		// local.
		assertEquals(local("yyyyMMddHHmmss", "20150406153000"), DateParser.dateParser("20150406153000.******+***"));
		// A colon-separated form containing a non-numeric field is still expected to parse to a
		// full local date and time.
		assertEquals(local("dd-MM-yyyy HH:mm:ss", "02-07-2011 17:05:09"), DateParser.dateParser("07:db:07:02:11:05:09:00"));
		// Unparseable text and null both yield 0 rather than an exception.
		assertEquals(0L, DateParser.dateParser("not a date"));
		assertEquals(0L, DateParser.dateParser(null));
	}

	@Test
	void windowsListenerProfileKeepsProcessesWithAPort() {
		String host = "{\"OS Version\":\"10.0\",\"Process\":["
				+ "{\"PID\":\"42\",\"Process Name\":\"sqlservr.exe\",\"Command\":\"C:\\\\sql\\\\sqlservr.exe\",\"Process Arguments\":\"-s\"},"
				+ "{\"PID\":\"43\",\"Process Name\":\"notepad.exe\"},{\"PID\":\"0\",\"Process Name\":\"Idle\"}]}";
		// The netstat text begins with a byte order mark, which parsing must tolerate. Pid 43 has
		// an empty port and is dropped, and pid 0 has no netstat entry at all.
		String netstat = "\uFEFF<NETSTAT><PROCESSDETAILS><PROCESSID>42</PROCESSID><LISTENERPORT>0.0.0.0:1433</LISTENERPORT></PROCESSDETAILS>"
				+ "<PROCESSDETAILS><PROCESSID>43</PROCESSID><LISTENERPORT></LISTENERPORT></PROCESSDETAILS></NETSTAT>";

		JSONObject profile = (JSONObject) JSONValue.parse(DiscoveryDataProcessor.parseWindowsListenerProfile("10.0.0.5", host, netstat));

		JSONArray listening = (JSONArray) profile.get("Listening Process");
		assertEquals(1, listening.size());
		Map<?, ?> sql = (Map<?, ?>) listening.get(0);
		// The port is the part after the last colon of the listener address, and the pid is kept
		// as text.
		assertEquals("1433", sql.get("Port"));
		assertEquals("42", sql.get("Process id"));
		assertEquals("10.0", profile.get("OS Version"));
		// Serial Number is absent from the host JSON and comes back as an empty string.
		assertEquals("", profile.get("Serial Number"));
		// Empty host JSON gives an empty string instead of a profile.
		assertEquals("", DiscoveryDataProcessor.parseWindowsListenerProfile("10.0.0.5", "", netstat));

		// Host JSON with no Process array still yields an empty process list and keeps the OS
		// version, in both the profile and the system pattern.
		String noProcesses = "{\"OS Version\":\"10.0\"}";
		profile = (JSONObject) JSONValue.parse(DiscoveryDataProcessor.parseWindowsListenerProfile("10.0.0.5", noProcesses, netstat));
		assertEquals(0, ((JSONArray) profile.get("Listening Process")).size());
		assertEquals("10.0", profile.get("OS Version"));
		JSONObject pattern = (JSONObject) JSONValue.parse(DiscoveryDataProcessor.getWindowsProcessDetailForSystemPattern("host5", noProcesses, netstat));
		assertEquals(0, ((JSONArray) pattern.get("Processes")).size());
		assertEquals("10.0", ((Map<?, ?>) pattern.get("host")).get("os_version"));
	}

	@Test
	void everyListeningSqlServerIsAnInstance() {
		// Both sqlservr.exe processes are listening, so both count as instances even though only
		// one passes -s with an instance name.
		String info = "{\"Process\":{"
				+ "\"1\":{\"Process Name\":\"sqlservr.exe\",\"PID\":\"42\",\"Command\":\"C:\\\\SQL\\\\sqlservr.exe\",\"Process Arguments\":\"-sSALES\"},"
				+ "\"2\":{\"Process Name\":\"sqlservr.exe\",\"PID\":\"43\",\"Command\":\"C:\\\\SQL\\\\sqlservr.exe\"}},"
				+ "\"Listening Process\":{\"a\":{\"Process Name\":\"sqlservr.exe\",\"Process id\":\"42\"},"
				+ "\"b\":{\"Process Name\":\"sqlservr.exe\",\"Process id\":\"43\"}}}";
		// user.dir is saved and restored in finally so that any change made during the probe does
		// not carry into other tests.
		String userDir = System.getProperty("user.dir");
		try {
			JSONArray instances = JSAPI.runMSSqlProbe((JSONObject) JSONValue.parse(info));
			assertEquals(2, instances.size(), instances.toString());
			for (Object instance : instances) {
				// Neither listener entry carries a port, so each instance is expected to report
				// 1433.
				assertEquals("1433", ((Map<?, ?>) instance).get("Port"), "the default port");
			}
			// The asset name comes from the -s argument, read without the -s itself.
			assertTrue(instances.toString().contains("\"Asset Name\":\"SALES\""), instances.toString());
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	void aPowershellScriptBecomesABatchThatWritesIt() {
		String batch = DiscoveryUtils.changePowershellIntoBatch("Get-Date");
		// Each script line is expected to become an echo appended to the file named by
		// %finalTarget%.
		assertTrue(batch.contains("echo Get-Date >> %finalTarget%"), batch);
	}

	@Test
	void softwareNamesComeFromCommandAndArguments() {
		// Tomcat is recognised by its bootstrap class in the arguments, while any other java
		// command maps to the generic JVM name.
		assertEquals("Apache Tomcat Application Server", MetricsDataCollectionThread
				.findOutSoftwareNameFromCmdAndArgs("/usr/bin/java", "-cp x org.apache.catalina.startup.Bootstrap start"));
		assertEquals("Java Virtual Machine", MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs("/usr/bin/java", "-jar app.jar"));
		assertEquals("Apache Webserver", MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs("/usr/sbin/httpd", ""));
		assertEquals("PostgreSQL Database Server", MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs("/usr/lib/postgresql/15/bin/postgres", "-D x"));
		// A command that matches no known software gives null.
		assertNull(MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs("/bin/true", ""));
		// Excel is matched both with a full folder path in capitals and as a bare lower-case name.
		for (String cmd : List.of("C:\\Program Files\\Microsoft Office\\EXCEL.EXE", "excel.exe")) {
			assertEquals("Microsoft Excel", MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs(cmd, ""));
		}
	}
}
