/*
 * Checks CronUtils against a fresh temporary home. It covers tasks persisted, read back in
 * insertion order and deleted one at a time, the cron expression file parsed, and which scheduled
 * jobs survive a wipe of the in-memory expressions. The second test starts the CronController
 * scheduler, which is static, and deletes the job it leaves behind so that the job does not
 * outlive the test.
 */
package com.sydanor.discoveryclient.Quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydanor.discoveryclient.TestHome;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.JobKey;

class CronUtilsTest {

	@TempDir
	Path dir;

	@Test
	void persistedTasksAreReadBack() throws Exception {
		TestHome.create(dir);
		assertTrue(CronUtils.persistCronTask(new CronTask("1", "scan", "t1", "scan", "0 0 2 * * ?", 0L, "FullScan")));
		assertTrue(CronUtils.persistCronTask(new CronTask("2", "SendMetrics", "t2", "g2", "0 0 0 * * ?", 0L, "SendMetrics")));

		// The list keeps the order of persisting, so index 0 is the FullScan task.
		ArrayList<CronTask> tasks = CronUtils.getAllPersistedCronTask();
		assertEquals(2, tasks.size());
		assertEquals("scan", tasks.get(0).getJobName());
		assertEquals("t1", tasks.get(0).getTriggerName());
		assertEquals("0 0 2 * * ?", tasks.get(0).getCronExpression());
		assertEquals("FullScan", tasks.get(0).getTaskToPerform());

		assertTrue(CronUtils.deletePersistedCronTask(tasks.get(0)));
		// Deleting the first task leaves only the SendMetrics task.
		assertEquals(List.of("SendMetrics"), CronUtils.getAllPersistedCronTask().stream().map(CronTask::getJobName).toList());
	}

	@Test
	void theCronFileAndTheWipeKeepTheirRules() throws Exception {
		Path home = TestHome.create(dir);
		// Comment lines and blank lines are skipped, and each expression is trimmed.
		Files.writeString(home.resolve("config/cron.expression.txt"), "# comment\n0 0 2 * * ?\n\n  0 30 4 * * ?  \n");
		assertEquals(List.of("0 0 2 * * ?", "0 30 4 * * ?"), CronUtils.getCronExpressionFromFile());
		// An invalid expression returns false, and this runs before the scheduler is initialized.
		assertFalse(CronUtils.createCronTask(new CronTask("3", "bad", "bad", "bad", "not a cron", 0L, "FullScan"), false));

		// The scheduler is started here, after the invalid case, so the next two creations can
		// register jobs.
		CronController.getInstance().initialize();
		assertTrue(CronUtils.createCronTask(new CronTask("4", "SendMetrics", "4", "4", "0 0 0 * * ?", 0L, "SendMetrics"), false));
		assertTrue(CronUtils.createCronTask(new CronTask("5", "5", "5", "5", "0 0 2 * * ?", 0L, "FullScan"), false));
		// The wipe keeps the SendMetrics job and removes the FullScan job, each checked by job
		// name and group.
		CronUtils.deleteAllCronExpressionFromMemory();
		assertTrue(CronController.scheduler.checkExists(new JobKey("SendMetrics", "4")));
		assertFalse(CronController.scheduler.checkExists(new JobKey("5", "5")));
		// The scheduler is shared through a static field, so the remaining job is deleted by hand.
		CronController.scheduler.deleteJob(new JobKey("SendMetrics", "4"));
	}
}
