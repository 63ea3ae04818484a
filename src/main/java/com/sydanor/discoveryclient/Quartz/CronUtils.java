/*
 * Schedules Quartz jobs that run ScheduledScan on the shared CronController.scheduler, and mirrors
 * them into files under the discovery client home: a JSON list of tasks in cron.persist.json,
 * plain-text expressions in config/cron.expression.txt, and one agent-update expression in
 * config/cron.agent.update.txt. reScheduleCronTasks is the main path: it clears the matching jobs
 * and file entries, builds one CronTask per expression and passes each through createCronTask,
 * which validates the fields and expression before building the job and trigger.
 * loadCronJobsFromLocalStore replays the JSON store into the scheduler through the same
 * createCronTask. Nearly every method catches its exceptions, logs them and returns false, an
 * empty or partial list, or nothing.
 */
package com.sydanor.discoveryclient.Quartz;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SchedulerMetaData;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

public class CronUtils {

	private static final String CLASSNAME = "CronUtils";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();
    /**
     * Serves as both job name and group of the agent-update task;
     * deleteAllCronExpressionFromMemory() keeps jobs with this name, while its boolean overload
     * deletes every job in the group of this name.
     */
    public static final String AGENT_JOB_NAME = "AGENT_AUTO_UPDATE";
	/**
	 * To Save CronTask to json file, Name : cron.persist.json It will be present
	 * under work directory
	 * 
	 * @param cronTask
	 * @return isCreateCronTaskPersisteed
	 */
	public static boolean persistCronTask(CronTask cronTask) {
		// Read-modify-write of the whole store: the current list is loaded, this task appended
		// without checking for an entry of the same name, and the full list written back. If the
		// store cannot be read the list starts empty, so the file ends up holding just this task.
		ArrayList<CronTask> tasks = getAllPersistedCronTask();
		tasks.add(cronTask);
		// Serialize it to a JSON string
		String cronTaskString = new Gson().toJson(tasks);
		String cronFilePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "cron.persist.json";
		_log.info(CLASSNAME, "Persisted cron task named " + cronTask.getJobName());
		// The result is whatever writeFile reports; the log line above is written before the write
		// happens.
		return DiscoveryUtils.writeFile(cronFilePath, cronTaskString);
	}

	/**
	 * Gets all cron tasks from the scheduler in memory
	 * 
	 * @return
	 */
	public static ArrayList<CronTask> getAllCronTasks() {
		ArrayList<CronTask> cronTasks = new ArrayList<CronTask>();
		try {
			// Visits every group and every job key in it, so the result covers jobs scheduled
			// through any path, not only those in the persisted store.
			for (String groupName : CronController.scheduler.getJobGroupNames()) {
				for (JobKey jobKey : CronController.scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
					CronTask cronTask = new CronTask();
					cronTask.setJobName(jobKey.getName());
					// The task id is filled from the job name because the scheduler keeps no
					// separate id.
					cronTask.setTaskId(jobKey.getName()); // Setting Cron TaskId as JobName
					cronTask.setGroup(jobKey.getGroup());

					List<Trigger> triggers = (List<Trigger>) CronController.scheduler.getTriggersOfJob(jobKey);

					String cronExpr = "";
					Trigger trigger = null;
					// Only the first trigger of a job is read; a job with no trigger, or whose
					// first trigger is not a CronTrigger, gets an empty expression.
					if (triggers.size() > 0) {
						trigger = triggers.get(0);
						if (trigger instanceof CronTrigger) {
							CronTrigger cronTrigger = (CronTrigger) triggers.get(0);
							cronExpr = cronTrigger.getCronExpression();
						}
					}

					cronTask.setCronExpression(cronExpr);
					if (trigger != null)
						cronTask.setTriggerName(trigger.getKey().getName());
					// Timestamp is the next fire time in epoch milliseconds; it stays unset when
					// there is no trigger or Quartz reports no further fire time.
					Date nextFireTime = (trigger != null) ? trigger.getNextFireTime() : null;
					if (nextFireTime != null)
						cronTask.setTimestamp(nextFireTime.getTime());

					cronTasks.add(cronTask);
				}
			}

			
			_log.info(CLASSNAME, "Retrieved all cron tasks from memory. There are " + cronTasks.size() + " tasks exists");

		} catch (SchedulerException e) {
			// On a scheduler error the tasks gathered before the failure are still returned.
			_log.error(CLASSNAME, "Could not retrieve cron tasks from memory");
			e.printStackTrace();
		}
		return cronTasks;
	}

	/**
	 * Gets all persisted cron tasks from the local json file
	 * 
	 * @return
	 */
	public static ArrayList<CronTask> getAllPersistedCronTask() {
		ArrayList<CronTask> cronTasks = new ArrayList<CronTask>();
		try {

			String cronFilePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "cron.persist.json";
			String cronContents = DiscoveryUtils.readFile(cronFilePath);
			// A non-array top level makes this cast throw, and the method then returns an empty
			// list, as an unparsable file does.
			JSONArray array = (JSONArray) JSONValue.parse(cronContents);
			// A null parse result leaves the list empty without an error.
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject jsonObject = (JSONObject) array.get(i);
					// Each element is turned back into JSON text and mapped by Gson onto CronTask;
					// a non-object element makes the cast throw, and the tasks read before it are
					// returned.
					CronTask task = new Gson().fromJson(jsonObject.toString(), CronTask.class);
					cronTasks.add(task);
				}
			}
			_log.info(CLASSNAME, "Retrieved all cron tasks from local store. There are " + cronTasks.size() + " tasks exists");

		} catch (JsonParseException e) {
			_log.error(CLASSNAME, "Could not retrieve cron tasks from local store");
			e.printStackTrace();
		} catch (Exception e) {
			// Catches everything else, including the casts, so callers always get a list and never
			// an exception.
			_log.error(CLASSNAME, "Could not retrieve cron tasks from local store");
			e.printStackTrace();
		}
		return cronTasks;
	}

	
	

	/**
	 * Deletes cron task with a particular name from the scheduler in memory
	 * 
	 * @param cronTask
	 * @return
	 */
	public static boolean deleteCronTask(CronTask cronTask) {
		try {
			// Keys are fetched from the group named after the job name and then matched on name
			// too, so a job is removed only when its group and name both equal the job name, as
			// for tasks built in reScheduleCronTasks.
			Set<JobKey> allJobKeysForDelete = CronController.scheduler.getJobKeys(GroupMatcher.jobGroupEquals(cronTask.getJobName()));
			for (JobKey jobKey : allJobKeysForDelete) {
				if (jobKey.getName().equals(cronTask.getJobName())) {
					CronController.scheduler.deleteJob(jobKey);
					_log.info(CLASSNAME, "Deleted cron task named " + cronTask.getJobName() + " from memory");
				}
			}
			// Also delete from the local persisted store
			deletePersistedCronTask(cronTask);
			// Returns true even when no job matched and whatever the persisted-store delete
			// reported.
			return true;
		} catch (Exception e) {
			_log.error(CLASSNAME, "Could not delete cron task from local store");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes cron task from the local persisted store
	 * 
	 * @param cronTask
	 * @return
	 */
	public static boolean deletePersistedCronTask(CronTask cronTask) {

		try {
			String jobName = cronTask.getJobName();

			// The whole store is loaded, at most one entry removed, and the whole list rewritten
			// even when nothing matched.
			ArrayList<CronTask> allCronTasks = CronUtils.getAllPersistedCronTask();

			for (int i = 0; i < allCronTasks.size(); i++) {
				System.out.println(allCronTasks.get(i).getClass().getName());
				CronTask task = allCronTasks.get(i);
				// A stored task with a null job name throws here; the catch below then returns
				// false and the file is left untouched.
				if (task.getJobName().equals(jobName)) {
					// Breaking right after the removal means the index shift never skips an
					// element, and only the first of several same-named entries is removed.
					allCronTasks.remove(i);
					_log.info(CLASSNAME, "Deleted cron task named " + task.getJobName() + " from local store");
					break;
				}
			}
			// Serialize it to a JSON string
			String cronTaskString = new Gson().toJson(allCronTasks);
			String cronFilePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "cron.persist.json";
			return DiscoveryUtils.writeFile(cronFilePath, cronTaskString);
		} catch (Exception e) {
			e.printStackTrace();
			_log.error(CLASSNAME, "Could not delete cron task from local store");
		}
		return false;
	}

	/**
	 * Adds CronTasks from the local persisted store TO the running scheduler
	 */
	public static boolean loadCronJobsFromLocalStore() {

		try {
			ArrayList<CronTask> cronTasks = getAllPersistedCronTask();
			_log.info(CLASSNAME, "Adding " + cronTasks.size() + " persisted cron tasks from local store");
			for (CronTask cronTask : cronTasks) {

				// Each stored expression is scheduled as stored; a task missing a required field
				// or holding an invalid expression is logged and skipped, and the method still
				// returns true.
				createCronTask(cronTask, false);
			}
			return true;
		} catch (Exception e) {
			_log.error(CLASSNAME, "Could not load cron tasks from local store");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds its own scheduler from a new StdSchedulerFactory rather than using
	 * CronController.scheduler, and blocks the calling thread for the full wait before shutting
	 * down.
	 */
	public static void dummyRunMethod() throws Exception {
		// Grab the Scheduler instance from the Factory
		SchedulerFactory sf = new StdSchedulerFactory();
		Scheduler sched = sf.getScheduler();
		// define the job and tie it to the ScheduledScan class
		JobDetail job = JobBuilder.newJob(ScheduledScan.class).withIdentity("job1", "group1").build();
		// Trigger the job every 20 seconds
		CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity("trigger1", "group1").withSchedule(CronScheduleBuilder.cronSchedule("0/20 * * * * ?")).build();
		// Tell quartz to schedule the job using our trigger
		Date ft = sched.scheduleJob(job, trigger);
		_log.info(CLASSNAME, job.getKey() + " has been scheduled to run at: " + ft + " and repeat based on expression: " + trigger.getCronExpression());

		// start sched
		sched.start();
		// wait 5 minutes to show job
		try {
			// 5 * 60 * 1000 = 300000 ms, five minutes; an interrupt ends the wait early and
			// shutdown follows at once.
			Thread.sleep(5 * 60 * 1000);
		} catch (Exception e) {
		}
		// shut down the scheduler - true indicates allow currently executing to
		// finish
		sched.shutdown(true);

		// Metadata is read after shutdown to report how many jobs ran during the wait.
		SchedulerMetaData metaData = sched.getMetaData();
		_log.info(CLASSNAME, "Executed " + metaData.getNumberOfJobsExecuted() + " jobs.");
	}

	public static boolean isValidCronExpression(String cronExpression) {
		try {
			// Any exception thrown by the check counts as an invalid expression, so callers only
			// ever see true or false.
			return CronExpression.isValidExpression(cronExpression);
		}catch(Exception e) {
			return false;
		}
		
	}

	public static void main(String[] args) {

		// Sets DISCOVERY_CLIENT_HOME to the process's working directory before the controller is
		// initialised.
		System.setProperty("DISCOVERY_CLIENT_HOME", new File("").getAbsolutePath());

		CronController controller =  CronController.getInstance();
		
		controller.initialize();

		String cronString = "0 0,5 14,18 31 11 ? 2016"; // 0 0,5 14,18 31 11 ? 2016

		System.out.println(CronExpression.isValidExpression(cronString));

		String cronId = "asdwsfd";

		// The same string fills the first four constructor arguments, so id, job name, group and
		// trigger name all match.
		CronTask cronTask = new CronTask(cronId, cronId, cronId, cronId, cronString, 0l,"FullScan");

		if (createCronTask(cronTask,false)) {
			_log.info(CLASSNAME, "Cron job successfully created with cron id : " + cronId);
		}
	}

	public static boolean createCronTask(CronTask cronTask, boolean isAgentUpdate) {
		// The four fields needed to build the job key and trigger key must be non-null; task id,
		// timestamp and taskToPerform are not checked.
		if (cronTask.getCronExpression() == null || cronTask.getGroup() == null || cronTask.getJobName() == null || cronTask.getTriggerName() == null) {
			_log.error(CLASSNAME,
					"CronExpression=" + cronTask.getCronExpression() + "/Group=" + cronTask.getGroup() + "/JobName=" + cronTask.getJobName() + "/TriggerName="
							+ cronTask.getTriggerName() + " Either one these value is null");
			return false;
		}

		if (!isValidCronExpression(cronTask.getCronExpression())) {
			_log.error(CLASSNAME, "Cron Expression is not valid - CronExpression is " + cronTask.getCronExpression());
			return false;
		}

		CronTrigger trigger = null;

		try {

			// Job identity is (jobName, group); scheduling a key that already exists makes Quartz
			// throw a SchedulerException, and this method returns false.
			JobDetail job = JobBuilder.newJob(ScheduledScan.class).withIdentity(cronTask.getJobName(), cronTask.getGroup()).build();
			// The task to perform travels with the job in its JobDataMap.
			job.getJobDataMap().put("taskToPerform", cronTask.getTaskToPerform());// Here will put the task to perform

			if(isAgentUpdate) {
				
				// Agent update runs daily at the current hour and minute
				Calendar now = Calendar.getInstance();
				// Fires daily at the minute this runs: created at 14:05:30 gives "0 5 14 * * ?",
				// and since 14:05:00 has passed, startAt(now) makes the first fire the next day at
				// 14:05:00.
				String cronExpression = "0 "+now.get(Calendar.MINUTE)+" "+now.get(Calendar.HOUR_OF_DAY)+" * * ?";
				trigger = TriggerBuilder.newTrigger().withIdentity(cronTask.getTriggerName(), cronTask.getGroup()).startAt(now.getTime()).withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
						.build();
				// The task's own expression is written to the file; it has been validated above
				// but the trigger uses the time-of-day expression.
				saveAgentUpdateCronToFile(cronTask.getCronExpression());
			}
			else {
				
				trigger = TriggerBuilder.newTrigger().withIdentity(cronTask.getTriggerName(), cronTask.getGroup()).withSchedule(CronScheduleBuilder.cronSchedule(cronTask.getCronExpression()))
						.build();
			}
			
			// With no scheduler the job and trigger are built but never scheduled, and the method
			// still returns true.
			if(CronController.scheduler != null) {
				
				// Tell quartz to schedule the job using our trigger
				Date ft = CronController.scheduler.scheduleJob(job, trigger);
				
				_log.info(CLASSNAME, job.getKey() + " has been scheduled to run at : " + ft + " and repeat based on expression: " + trigger.getCronExpression());
			}

			return true;
		} catch (SchedulerException e) {

			e.printStackTrace();
		}

		return false;
	}

	public static ArrayList<String> getCronExpressionFromFile() {

		ArrayList<String> cronExpressions = new ArrayList<String>();
		try {

			String cronFilePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "config" + File.separator + "cron.expression.txt";
			String cronContents = DiscoveryUtils.readFile(cronFilePath);

			if (!cronContents.trim().equals("")) {
				// Splits on LF or CRLF; each line is trimmed, and blank lines and lines starting
				// with "#" are dropped. For "# daily\r\n\r\n0 0 12 * * ?" the result is the one
				// expression "0 0 12 * * ?".
				String[] lines = cronContents.split("\\r?\\n");
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i];
					line = line.trim();
					if (line.startsWith("#") || line.equals("")) {
						// Skip as this is commented text
					} else {
						// Consider this expression
						cronExpressions.add(line);
					}
				}
			}
			_log.info(CLASSNAME, "Retrieved all cron expression from cron.expression.txt . There are " + cronExpressions.size() + " expression exists");

		} catch (Exception e) {
			_log.error(CLASSNAME, "Could not retrieve cron expression from cron.expression.txt");
			e.printStackTrace();
		}
		return cronExpressions;
	}

	public static void deleteAllCronExpressionFromMemory() {
		try {
			if(CronController.scheduler == null) {
				return;
			}
			// Counts only deleted jobs, for the summary log line.
			int i = 0;
			for (String groupName : CronController.scheduler.getJobGroupNames()) {

				for (JobKey jobKey : CronController.scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
					
					// Jobs named SendMetrics or AGENT_JOB_NAME survive in any group; every other
					// job is removed, including ones loaded from the JSON store.
					if(jobKey.getName().equals("SendMetrics") || jobKey.getName().equals(CronUtils.AGENT_JOB_NAME) ) {
						//Skipping metrics and agent update jobs
					}else {
						CronController.scheduler.deleteJob(jobKey);
						_log.info(CLASSNAME, "Deleting cron task " + jobKey.getName() + " from memory. ");
						i++;
					}
					
				}
			}
			
			_log.info(CLASSNAME, "Deleted all cron tasks from memory. " + i + " tasks got deleted");

		} catch (SchedulerException e) {
			_log.error(CLASSNAME, "Could not retrieve cron tasks from memory");
			e.printStackTrace();
		}

	}
	
	public static void deleteAllCronExpressionFromMemory(boolean isAgentUpdate) {
		try {
			int i = 0;
			// Returns without logging when there is no scheduler.
			if(CronController.scheduler == null) {
				return;
			}
			
			
				
				// Only agent update jobs are removed here.
				for (JobKey jobKey : CronController.scheduler.getJobKeys(GroupMatcher.jobGroupEquals(AGENT_JOB_NAME))) {
					// Every job in the AGENT_JOB_NAME group is removed whatever its name.
					CronController.scheduler.deleteJob(jobKey);
					_log.info(CLASSNAME, "Deleting cron task " + jobKey.getName() + " from memory. For Agent updates");
					i++;
				}
			
			
			_log.info(CLASSNAME, "Deleted all cron tasks from memory. " + i + " tasks got deleted");

		} catch (SchedulerException e) {
			_log.error(CLASSNAME, "Could not retrieve cron tasks from memory");
			e.printStackTrace();
		}

	}

	public static void deleteAllCronExpressionFromFile(boolean isAgent) {
		try {
			String filePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "config" + File.separator + "cron.agent.update.txt";
			// FileWriter without append truncates the file to empty, creating it if absent; a
			// missing config directory throws and is only printed.
			FileWriter writer = new FileWriter(filePath);
			writer.write("");
			writer.close();
			System.out.println("Removing Agent Auto Update CronExpression from file");

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveAgentUpdateCronToFile(String cronExp) {
		try {
			
			String filePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "config" + File.separator + "cron.agent.update.txt";
			// Overwrites rather than appends, so the file holds only the latest agent-update
			// expression.
			FileWriter writer = new FileWriter(filePath);
			writer.write(cronExp);
			writer.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static void deleteAllCronExpressionFromFile() {
		try {

			String cronFilePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "config" + File.separator + "cron.expression.txt";
			// Rebuilds the file from its comment lines alone, each trimmed and ended with CRLF;
			// expressions and blank lines are dropped. "# header\r\n0 0 12 * * ?\r\n" becomes "#
			// header\r\n".
			String cronContents = DiscoveryUtils.readFile(cronFilePath);

			String newCronContent = "";
			if (!cronContents.trim().equals("")) {
				String[] lines = cronContents.split("\\r?\\n");
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i];
					line = line.trim();
					if (line.startsWith("#")) {
						newCronContent = newCronContent + line + "\r\n";
					}else {
						// Skipping to handle multiple cron expression in the cron.expression.txt file
					}
				}
			}
			// Written even when the file had no content, leaving it empty.
			DiscoveryUtils.writeFile(cronFilePath, newCronContent);
			
			_log.info(CLASSNAME, "Deleted all persisted cron expression");

		} catch (Exception e) {
			_log.error(CLASSNAME, "Could not persisted cron expression");
			e.printStackTrace();
		}
	}

	
	
	private static boolean persistCronTaskInFile(CronTask cronTask) {

		try {
			
			String cronFilePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "config" + File.separator + "cron.expression.txt";
			// The CRLF goes before the expression, so after a comment header each expression lands
			// on its own line; the blank line this can leave at the start is skipped by
			// getCronExpressionFromFile.
			String data = "\r\n"+cronTask.getCronExpression();
			// The final true appends instead of overwriting.
			FileUtils.write(new File(cronFilePath), data, true);
			
			return true;
		} catch (IOException   e) {
			
			
			_log.info(CLASSNAME, "Exception happened while adding cron expression to file, exception : "+e.getMessage());
			e.printStackTrace();
			return false;
		}
		

		
		
	}

	/**
	 * Agent mode ignores crons, replaces the AGENT_JOB_NAME job and file and returns null;
	 * otherwise every element of crons must be a String, since any other type makes the cast throw
	 * out of this method. The returned list holds only the expressions that were scheduled.
	 */
	public static ArrayList<String> reScheduleCronTasks(JSONArray crons, boolean isAgentUpdate) {
		
		if(isAgentUpdate) {
			
			try {
				_log.info(CLASSNAME," scheduleAgentUpdateCronTask");
				// Clears the old agent job from memory and its file before scheduling the new one,
				// so one agent job is left.
				deleteAllCronExpressionFromMemory(true);
				
				deleteAllCronExpressionFromFile(true);
				// This expression only has to pass validation in createCronTask and is then
				// written to the agent file; the trigger itself gets the daily time-of-day
				// schedule built there.
				String cronExpresion = "0 0 * * * ? 2024";
				String cronId = String.valueOf(DiscoveryUtils.generateRandomNumber());
				// AGENT_JOB_NAME fills both the group and job-name slots, which is what both
				// delete-from-memory overloads match on.
				CronTask cronTask = new CronTask(cronId, AGENT_JOB_NAME, cronId, AGENT_JOB_NAME, cronExpresion, 0l, "AgentUpdate");
				if (createCronTask(cronTask,true)) {
					_log.info(CLASSNAME, "Cron job successfully created with cron id : " + cronId);
					_log.info(CLASSNAME, "Cron Expression Saved to file Sucessfully");

				}
				
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}else {
			//Delete all cron expression from memory and file
			deleteAllCronExpressionFromMemory();
			deleteAllCronExpressionFromFile();
			ArrayList<String> updatedCronExpressions = new ArrayList<String>();
			for (Object cronString : crons) {


				String cronId = String.valueOf(DiscoveryUtils.generateRandomNumber());
				// One random id serves as task id, job name, group and trigger name, the layout
				// deleteCronTask expects.
				CronTask cronTask = new CronTask(cronId, cronId, cronId, cronId, (String) cronString, 0l, "FullScan");

				if (CronUtils.createCronTask(cronTask,false)) {
					updatedCronExpressions.add((String) cronString);
					_log.info(CLASSNAME, "Cron job successfully created with cron id : " + cronId);

				} else {
					_log.error(CLASSNAME, "Error in creating cron job with cron id : " + cronId);
				}
				
				// The expression is appended to the file even when scheduling failed, so the file
				// can list expressions missing from the returned list.
				if(persistCronTaskInFile(cronTask)) {
					_log.info(CLASSNAME, "Cron job persisted with cron expression : " + cronString);

				}else {
					_log.info(CLASSNAME, "Error in persisting cron expression : " + cronString);

				}

			}
			
			return updatedCronExpressions;
		}
		
	}

}
