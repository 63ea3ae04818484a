/*
 * Tests ConnectionUtils on a new SQLite database for each test, made by pointing TestHome at a
 * fresh temporary home before each one. It covers process actions, which store an action, a pid
 * and a user per software id, and process metrics, which store start, end and duration as text. It
 * also covers the daily report from MetricsDataCollector, which reads the actions and rewrites
 * their times.
 */
package com.sydanor.discoveryclient.SqlLiteDB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydanor.discoveryclient.SWUtilizationMetrics.MetricsDataCollector;
import com.sydanor.discoveryclient.TestHome;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionUtilsTest {

	@TempDir
	Path home;

	@BeforeEach
	void freshDatabase() {
		// Each test gets its own home, so rows from one test never reach another.
		TestHome.use(home);
	}

	@Test
	void processActionsGoInAndOut() {
		// Each insert reports one affected row. Software 7 gets two pids and software 8 gets one.
		assertEquals(1, ConnectionUtils.addProcessActions(7, "OPENED", 100, "alice"));
		assertEquals(1, ConnectionUtils.addProcessActions(7, "OPENED", 200, "bob"));
		assertEquals(1, ConnectionUtils.addProcessActions(8, "OPENED", 300, "carol"));

		assertEquals("OPENED", ConnectionUtils.getProcessActionByPidAndProcessName(7, 200).get("action"));
		// The lookup needs both the software id and the pid to match, and pid 300 belongs to
		// software 8.
		assertNull(ConnectionUtils.getProcessActionByPidAndProcessName(7, 300));
		List<HashMap<String, String>> ofSoftware7 = ConnectionUtils.getProcessActionBySoftwareId(7);
		assertEquals(2, ofSoftware7.size());
		// An empty pid list matches nothing, so every action of the software is returned.
		assertEquals(2, ConnectionUtils.getProcessActionWithoutMatchingPids(7, List.of()).size(), "no running pid leaves every action");

		// Only the action whose pid is not in the list, 100, comes back, with ids and pids as
		// strings.
		List<HashMap<String, String>> gone = ConnectionUtils.getProcessActionWithoutMatchingPids(7, List.of(200));
		assertEquals(1, gone.size());
		assertEquals("100", gone.get(0).get("pid"));
		assertTrue(ConnectionUtils.getProcessActionWithoutMatchingPids(7, List.of(100, 200)).isEmpty());

		ConnectionUtils.removeProcessActionById(Integer.parseInt(gone.get(0).get("id")));
		assertEquals(1, ConnectionUtils.getProcessActionBySoftwareId(7).size());
	}

	@Test
	void aDaysReportCarriesOverWhatWasOpenThatDay() throws Exception {
		// The default zone is switched to one with a daylight-saving change and restored in
		// finally, because day boundaries depend on it.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// 8 March 2026 has 23 hours there
			long day = new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-08").getTime();
			long nextDay = new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-09").getTime();
			ConnectionUtils.addProcessActions(7, "OPENED", 100, "alice");
			// Moves software 7's opening to one hour into the day, so it was open during that day.
			// Software 8 is opened now, after the day.
			ConnectionUtils.editProcessActionDay(day + 3600000, Integer.parseInt(ConnectionUtils.getProcessActionBySoftwareId(7).get(0).get("id")));
			ConnectionUtils.addProcessActions(8, "OPENED", 200, "bob");
			String openedToday = ConnectionUtils.getProcessActionBySoftwareId(8).get(0).get("time");

			// For an action still open when the day ends, the report ends it at the last
			// millisecond before the next local midnight, 23 hours on rather than 24. It then
			// moves the action's time forward to that midnight.
			List<?> metrics = (List<?>) MetricsDataCollector.getThisDaysMetrics(day).get("softwareMetrics");

			assertEquals(1, metrics.size(), "a process opened after the day is not in its report");
			assertEquals(nextDay - 1, ((Map<?, ?>) metrics.get(0)).get("endDate"));
			assertEquals(String.valueOf(nextDay), ConnectionUtils.getProcessActionBySoftwareId(7).get(0).get("time"));
			// The action opened after the day keeps its time unchanged.
			assertEquals(openedToday, ConnectionUtils.getProcessActionBySoftwareId(8).get(0).get("time"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void timesCompareAsNumbers() {
		// 999 sorts after 1000 as text; the times must compare as numbers
		ConnectionUtils.addProcessMetrics(7, "999", "1500", "501", "alice", 100);
		ConnectionUtils.addProcessMetrics(8, "2000", "3000", "1000", "bob", 200);

		// The row starting at 2000 is left out, and software_id comes back as a string.
		List<HashMap<String, Object>> startedBefore1000 = ConnectionUtils.getUnprocessedMetricsBasedOnTime("1000");
		assertEquals(1, startedBefore1000.size());
		assertEquals("7", startedBefore1000.get(0).get("software_id"));

		// Exactly one row falls in the range from 1000 to 2000, and deleting that range leaves one
		// unprocessed row.
		assertEquals(1, ConnectionUtils.getMetricsForAllSoftware(1000L, 2000L).size());
		ConnectionUtils.deleteMetricsForAllSoftware(1000L, 2000L);
		assertEquals(1, ConnectionUtils.getUnprocessedMetrics().size());

		ConnectionUtils.addProcessActions(7, "OPENED", 100, "alice");
		// An action added now is later than 999 ms after the epoch and so is excluded, while a
		// cutoff one second in the future includes it.
		assertEquals(0, ConnectionUtils.getAllProcessActionBasedOnDate(999L).size());
		assertEquals(1, ConnectionUtils.getAllProcessActionBasedOnDate(System.currentTimeMillis() + 1000).size());
	}
}
