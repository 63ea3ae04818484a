/*
 * Plain data object with no logic; Gson fills it through the no-argument constructor and its
 * fields, and code builds one with the seven-argument constructor.
 */
package com.sydanor.discoveryclient.Quartz;

/**
 * A scheduled task as CronUtils schedules it and keeps it in cron.persist.json. taskToPerform
 * names the work ScheduledScan does when the trigger fires.
 */
public class CronTask {

	private String taskId;
	private String jobName;
	private String triggerName;
	private String group;
	private String cronExpression;
	/**
	 * Boxed Long, so it stays null when the persisted JSON lacks it; taskId and timestamp have
	 * setters but no getters.
	 */
	private Long timestamp;
	private String taskToPerform;

	/**
	 * Gson needs this no-argument constructor.
	 */
	public CronTask() {

	}

	/**
	 * Takes every field in declaration order; the cron expression is stored as given, with no
	 * check here.
	 */
	public CronTask(String taskId, String jobName, String triggerName, String group, String cronExpression,
			Long timestamp, String taskToPerform) {
		this.taskId = taskId;
		this.jobName = jobName;
		this.triggerName = triggerName;
		this.group = group;
		this.cronExpression = cronExpression;
		this.timestamp = timestamp;
		this.taskToPerform = taskToPerform;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTaskToPerform() {
		return taskToPerform;
	}
}
