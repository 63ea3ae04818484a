package com.sydanor.discoveryclient.DiscoveryClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sydanor.discoveryclient.SWUtilizationMetrics.MetricsDataCollectionThread;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;

class ScriptHelpersTest {

	static long local(String pattern, String text) throws Exception {
		return new SimpleDateFormat(pattern).parse(text).getTime();
	}

	@Test
	void dateParserReadsTheFormatsTheScriptsMeet() throws Exception {
		assertEquals(local("MM/dd/yyyy HH:mm:ss", "02/23/2015 14:42:42"), DateParser.dateParser("02/23/2015 2:42:42 PM"));
		assertEquals(local("MM/dd/yyyy HH:mm:ss", "02/23/2015 14:42:42"), DateParser.dateParser("02/23/2015 14:42:42"));
		assertEquals(local("yyyyMMdd", "20150223"), DateParser.dateParser("20150223"));
		// WMI time with an offset of +330 minutes is 10:00 UTC
		assertEquals(local("yyyyMMddHHmmssZ", "20150406100000+0000"), DateParser.dateParser("20150406153000.000000+530"));
		assertEquals(local("yyyyMMddHHmmss", "20150406153000"), DateParser.dateParser("20150406153000.******+***"));
		assertEquals(local("dd-MM-yyyy HH:mm:ss", "02-07-2011 17:05:09"), DateParser.dateParser("07:db:07:02:11:05:09:00"));
		assertEquals(0L, DateParser.dateParser("not a date"));
		assertEquals(0L, DateParser.dateParser(null));
	}

	@Test
	void windowsListenerProfileKeepsProcessesWithAPort() {
		String host = "{\"OS Version\":\"10.0\",\"Process\":["
				+ "{\"PID\":\"42\",\"Process Name\":\"sqlservr.exe\",\"Command\":\"C:\\\\sql\\\\sqlservr.exe\",\"Process Arguments\":\"-s\"},"
				+ "{\"PID\":\"43\",\"Process Name\":\"notepad.exe\"},{\"PID\":\"0\",\"Process Name\":\"Idle\"}]}";
		String netstat = "\uFEFF<NETSTAT><PROCESSDETAILS><PROCESSID>42</PROCESSID><LISTENERPORT>0.0.0.0:1433</LISTENERPORT></PROCESSDETAILS>"
				+ "<PROCESSDETAILS><PROCESSID>43</PROCESSID><LISTENERPORT></LISTENERPORT></PROCESSDETAILS></NETSTAT>";

		JSONObject profile = (JSONObject) JSONValue.parse(DiscoveryDataProcessor.parseWindowsListenerProfile("10.0.0.5", host, netstat));

		JSONArray listening = (JSONArray) profile.get("Listening Process");
		assertEquals(1, listening.size());
		Map<?, ?> sql = (Map<?, ?>) listening.get(0);
		assertEquals("1433", sql.get("Port"));
		assertEquals("42", sql.get("Process id"));
		assertEquals("10.0", profile.get("OS Version"));
		assertEquals("", profile.get("Serial Number"));
		assertEquals("", DiscoveryDataProcessor.parseWindowsListenerProfile("10.0.0.5", "", netstat));
	}

	@Test
	void softwareNamesComeFromCommandAndArguments() {
		assertEquals("Apache Tomcat Application Server", MetricsDataCollectionThread
				.findOutSoftwareNameFromCmdAndArgs("/usr/bin/java", "-cp x org.apache.catalina.startup.Bootstrap start"));
		assertEquals("Java Virtual Machine", MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs("/usr/bin/java", "-jar app.jar"));
		assertEquals("Apache Webserver", MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs("/usr/sbin/httpd", ""));
		assertEquals("PostgreSQL Database Server", MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs("/usr/lib/postgresql/15/bin/postgres", "-D x"));
		assertNull(MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs("/bin/true", ""));
		for (String cmd : List.of("C:\\Program Files\\Microsoft Office\\EXCEL.EXE", "excel.exe")) {
			assertEquals("Microsoft Excel", MetricsDataCollectionThread.findOutSoftwareNameFromCmdAndArgs(cmd, ""));
		}
	}
}
