/*
 * Builds daily software-usage reports from the local database reached through ConnectionUtils.
 * Each report is a string map whose "output" holds the report as Gson JSON.
 * collectSoftwareMetricsData first asks getThisDaysMetrics for yesterday. That call closes
 * still-open process records at the end of the day, moves them to the next day and deletes the
 * day's stored metrics. It then turns every unprocessed metric into one report per local day and
 * deletes those rows too. Day boundaries come from getCurrentDayStartingDateFrom, which finds
 * local midnight. Separate helpers run OS commands to list processes and search their output.
 */
package com.sydanor.discoveryclient.SWUtilizationMetrics;

import com.google.gson.Gson;
import com.sydanor.discoveryclient.CommandRunner.CommandResult;
import com.sydanor.discoveryclient.CommandRunner.CommandRunner;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.SqlLiteDB.ConnectionUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetricsDataCollector {
	
	/**
	 * The OS is read up front, but the first attempt runs "tasklist /v" on every OS. Only on a
	 * non-zero exit does it retry, with tasklist again on Windows or ps through bash elsewhere. It
	 * returns null if the retry also fails.
	 */
	public static String getRunningProcesses() {
		String command = null;
		CommandResult result = null;
		String osOfAgent = DiscoveryUtils.getOSInfo();
		command="tasklist /v";
		result = CommandRunner.runCommandAndGetOutput(command, null, 1000);
		if (result.getExitCode() == 0) {
			return result.getOutput();
		} else {
			if (osOfAgent.contains("Windows")) {
				command="tasklist /v";
				result = CommandRunner.runCommandAndGetOutput(command, null, 1000);
			} else {
				// grep -v drops the header line that ps prints with this column layout.
				command="ps -eo user,pid,comm | grep -v \"USER       PID COMMAND\"";
				result = CommandRunner.runCommandAndGetOutput(new String[] {"bash","-c", command}, null, null, 2000);
			}
			if (result.getExitCode() == 0) {
				return result.getOutput();
			}
		}
		return null;
	}
	
	public static String getProcessDetails(int processId) {
		String command = null;
		CommandResult result = null;
		String osOfAgent = DiscoveryUtils.getOSInfo();
		
		// On Windows wmic prints caption, command line and process id; elsewhere ps prints pid,
		// command and args. The whole listing is returned, and null is returned on a non-zero
		// exit.
		if (osOfAgent.contains("Windows")) {
			command="cmd /c wmic path Win32_Process get CommandLine,Caption,ProcessId /format:wmiclivalueformat";
			result = CommandRunner.runCommandAndGetOutput(command, null, 1000);
		} else {
			command="ps -eo pid,comm,args | grep -v \"PID COMMAND\"";
			result = CommandRunner.runCommandAndGetOutput(new String[] {"bash","-c", command}, null, null, 2000);
		}
		if (result.getExitCode() == 0) {
			return result.getOutput();
		}
		return null;
	}
	
	public static boolean existanceOfProcess(String rawOut, String processName) {
		if (rawOut != null && processName != null) {
			// LITERAL makes processName plain text rather than a regex, and CASE_INSENSITIVE lets
			// "chrome" match "Chrome.exe" anywhere in the output. A null output or name gives
			// false.
			Pattern pattern = Pattern.compile(processName, Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
			Matcher matcher = pattern.matcher(rawOut);
			if (matcher.find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports the day from startDayTimeStamp to the last millisecond before the next day's start,
	 * which is 23 or 25 hours on when the clocks change. If an exception occurs before the keys are
	 * added, an empty map is returned.
	 */
	public static HashMap<String, Object> getThisDaysMetrics(long startDayTimeStamp){
		HashMap<String, Object> response = new HashMap<String, Object>();
		try {
			getCurrentDayStartingDateFrom(System.currentTimeMillis());
			Calendar nextDay = Calendar.getInstance();
			nextDay.setTimeInMillis(startDayTimeStamp);
			nextDay.add(Calendar.DATE, 1);
			// Adding one calendar day in the default time zone sets the day's length; for a
			// 24-hour day that starts at 0 the end is 86399999.
			long endDayTimeStamp = nextDay.getTimeInMillis()-1;
			ArrayList<HashMap<String, Object>> listMetrics = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, String>> metrics = new ArrayList<HashMap<String, String>>();
			
			// Processes still open are closed off at the end of this day and carried over to the next
			ArrayList<HashMap<String, String>> nonClosedUnparsedMetrics = ConnectionUtils.getAllProcessAction();
			for (HashMap<String, String> hashMap : nonClosedUnparsedMetrics) {
				String id = hashMap.get("id");
				HashMap<String, String> nonClosedParsedMetric = new HashMap<>();
				nonClosedParsedMetric.put("software_id", hashMap.get("software_id"));
				nonClosedParsedMetric.put("pid",hashMap.get("pid"));
				nonClosedParsedMetric.put("user",hashMap.get("user"));
				// A non-numeric time throws here. The catch then returns the map without any keys,
				// though records already moved by editProcessActionDay stay moved.
				Long openedTime = Long.parseLong(hashMap.get("time"));
				// Processes opened after this day belong to a later report.
				if (openedTime > endDayTimeStamp) {
					continue;
				}

				// A record opened before this day is counted from the day's start, not from its
				// real opening time.
				Long startedOn = openedTime > startDayTimeStamp ? openedTime : startDayTimeStamp;
				Long nextDayStart = endDayTimeStamp+1;
				
				nonClosedParsedMetric.put("ended_on",String.valueOf(endDayTimeStamp));
				nonClosedParsedMetric.put("started_on",String.valueOf(startedOn));
				// For example, a process opened one hour into a 24-hour day gets 86399999 - 3600000
				// = 82799999 ms.
				nonClosedParsedMetric.put("total_time",String.valueOf(endDayTimeStamp-startedOn));
				
				// The still-open record is passed the next day's start.
				ConnectionUtils.editProcessActionDay(nextDayStart, Integer.parseInt(id));
				metrics.add(nonClosedParsedMetric);
			}
			// Closed runs stored for the same window are added after the carried-over open ones.
			metrics.addAll(ConnectionUtils.getMetricsForAllSoftware(startDayTimeStamp,endDayTimeStamp));

			for (HashMap<String, String> metric : metrics) {
				
				HashMap<String, Object> hashMap = new HashMap<>();
				hashMap.put("majorSoftware", Integer.parseInt(metric.get("software_id")));
				hashMap.put("usageCount", 1);
				
				hashMap.put("user",metric.get("user"));
				hashMap.put("pid",metric.get("pid"));
				
				Long totalUsedTime = Long.parseLong(metric.get("total_time"));
				// Usage is capped at 86400000 ms (24 h), so a 25-hour day cannot report more than
				// 24 hours for one entry.
				totalUsedTime =  (totalUsedTime > 86400000) ? 86400000 : totalUsedTime;
				hashMap.put("totalUsedTime", totalUsedTime);
				hashMap.put("startDate", Long.parseLong(metric.get("started_on")));
				hashMap.put("endDate", Long.parseLong(metric.get("ended_on")));
				// The elapsed time is a fixed 86400000 ms, whatever the day's real length.
				hashMap.put("totalElapsedTime",  86400000 );
				 listMetrics.add(hashMap);
			}
			
			response.put("softwareMetrics", listMetrics);
			response.put("reportTime",startDayTimeStamp);
			response.put("agentId" ,DiscoveryClient.agentId);
			response.put("ipAddress",DiscoveryClient.ipAddress);
			// Deletion comes after all keys are in the response. If it throws, the response keeps
			// its keys but the rows stay in the database.
			ConnectionUtils.deleteMetricsForAllSoftware(startDayTimeStamp, endDayTimeStamp);
		}catch (Exception e){
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Takes the date fields in the default time zone and parses them back as "dd/MM/yyyy" in the
	 * same zone, which yields that day's local midnight; 15:30 maps to 00:00 of the same day.
	 * Returns 0 if parsing fails.
	 */
	public static long getCurrentDayStartingDateFrom(Long reportTime){
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(reportTime);

			Integer dateDD = calendar.get(Calendar.DATE); //returns date
			// Calendar.MONTH is zero-based, so one is added to get the month the format expects.
			Integer monthMM = calendar.get(Calendar.MONTH)+1;
			Integer yearYYYY = calendar.get(Calendar.YEAR);

			Date date = dateFormat.parse(dateDD+"/"+monthMM+"/"+yearYYYY);
			long time = date.getTime();
			return time;

		} catch(Exception e) {
			e.printStackTrace();
		}
		return  0;
	}
	/**
	 * Returns the default time zone's ID, or null if reading it throws.
	 */
	public static String getTimeZoneId(){
		try{
			Calendar cal = Calendar.getInstance();
			TimeZone timeZone = cal.getTimeZone();
			return timeZone.getID();
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Yesterday's report is always the first entry, even when it has no metrics. Each following
	 * entry covers one earlier day taken from the unprocessed metrics.
	 */
	public static ArrayList<HashMap<String, String>> collectSoftwareMetricsData() {
		ArrayList<HashMap<String, String>> reports = new ArrayList<HashMap<String, String>>();
		long todayStart = getCurrentDayStartingDateFrom(System.currentTimeMillis());
		// Stepping back 1000 ms from today's midnight lands at 23:59:59 of yesterday, and its day
		// start is yesterday's midnight.
		long yesterdaySomeTime = todayStart-1000;
		long yesterdayStart = getCurrentDayStartingDateFrom(yesterdaySomeTime);
		HashMap<String, Object> report = getThisDaysMetrics(yesterdayStart);
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("agentId", DiscoveryClient.agentId);
		parameters.put("output", new Gson().toJson(report));
		parameters.put("ipAddress",  DiscoveryClient.ipAddress);
		parameters.put("reportTime", String.valueOf(yesterdayStart));
		// Only this first report carries a timeZone entry.
		parameters.put("timeZone", getTimeZoneId());
		reports.add(parameters);
		// Unprocessed metrics grouped by the start of the day they ended on
		HashMap<Long,ArrayList<HashMap<String, Object>> > middle = new HashMap<>();
		ArrayList<HashMap<String, Object>> unProcessedReports = ConnectionUtils.getUnprocessedMetrics();

		for (HashMap<String, Object> metric : unProcessedReports) {
			String endTime = (String)metric.get("ended_on");
			// Each unprocessed metric is filed under the local midnight of the day it ended, not
			// the day it started.
			long startDayTimeStamp = getCurrentDayStartingDateFrom(Long.parseLong(endTime));
			
			ArrayList<HashMap<String, Object>> middleReports = null;
			if(middle.get(startDayTimeStamp) != null){
				middleReports = middle.get(startDayTimeStamp);
			}
			else{
				middleReports = new ArrayList<>();
			}

			HashMap<String, Object> hashMap = new HashMap<>();
			hashMap.put("majorSoftware", Integer.parseInt((String)metric.get("software_id")));
			hashMap.put("usageCount", 1);


			Long startedOn = Long.parseLong((String)metric.get("started_on"));
			// A run that started on an earlier day is clipped to this day's start. A run from
			// 22:00 to 01:00 the next day counts as 00:00 to 01:00, which is 3600000 ms.
			if(startDayTimeStamp > startedOn){
				startedOn = startDayTimeStamp;
			}
			Long endedOn = Long.parseLong((String)metric.get("ended_on"));
			Long totalUsedTime = endedOn - startedOn;
			hashMap.put("totalUsedTime",(totalUsedTime > 86400000) ? 86400000 :totalUsedTime);
			hashMap.put("totalElapsedTime", 86400000);
			// Here pid becomes an Integer, while getThisDaysMetrics keeps it as the stored string.
			hashMap.put("pid",Integer.parseInt((String)metric.get("pid")));
			hashMap.put("user",(String)metric.get("user"));
			hashMap.put("startDate", startedOn);
			hashMap.put("endDate", endedOn);
			middleReports.add(hashMap);
			middle.put(startDayTimeStamp,middleReports);
		}
		// Every unprocessed row is deleted once all of them have been read, before the reports
		// built from them are sent.
		ConnectionUtils.deleteUnprocessedMetrics();
		Set<Long> startOfDays = middle.keySet();
		// The days come out in HashMap key order, so these extra reports are not necessarily in
		// date order.
		for(Long startOfDay : startOfDays){
			ArrayList<HashMap<String, Object>> listMetrics = middle.get(startOfDay);
			HashMap<String, Object> finalReport = new HashMap<>();
			// Inside the output JSON, reportTime is a String here, while getThisDaysMetrics stores
			// it as a number.
			finalReport.put("reportTime", String.valueOf(startOfDay));
			finalReport.put("agentId", DiscoveryClient.agentId);
			finalReport.put("ipAddress",  DiscoveryClient.ipAddress);
			finalReport.put("softwareMetrics", listMetrics);
			HashMap<String, String> parameters1 = new HashMap<>();
			parameters1.put("agentId", DiscoveryClient.agentId);
			parameters1.put("output", new Gson().toJson(finalReport));
			parameters1.put("ipAddress",  DiscoveryClient.ipAddress);
			parameters1.put("reportTime", String.valueOf(startOfDay));
			reports.add(parameters1);
		}
		return reports;
	}


	/**
	 * Follows the same steps as collectSoftwareMetricsData, but its entries have no pid, user,
	 * startDate or endDate. The first report has no timeZone, and the per-day output has no
	 * ipAddress.
	 */
	public static ArrayList<HashMap<String, String>> collectSoftwareMetricsDataOld() {
		ArrayList<HashMap<String, String>> reports = new ArrayList<HashMap<String, String>>();
		long todayStart = getCurrentDayStartingDateFrom(System.currentTimeMillis());
		long yesterdaySomeTime = todayStart-1000;
		long yesterdayStart = getCurrentDayStartingDateFrom(yesterdaySomeTime);
		HashMap<String, Object> report = getThisDaysMetrics(yesterdayStart);
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("agentId", DiscoveryClient.agentId);
		parameters.put("output", new Gson().toJson(report));
		parameters.put("ipAddress",  DiscoveryClient.ipAddress);
		parameters.put("reportTime", String.valueOf(yesterdayStart));
		reports.add(parameters);
		ArrayList<HashMap<String, Object>> unProcessedReports = ConnectionUtils.getUnprocessedMetrics();
		HashMap<Long,ArrayList<HashMap<String, Object>> > middle = new HashMap<>();
		for (HashMap<String, Object> metric : unProcessedReports) {
			String endTime = (String)metric.get("ended_on");
			long startDayTimeStamp = getCurrentDayStartingDateFrom(Long.parseLong(endTime));
			ArrayList<HashMap<String, Object>> middleReports = null;
			if(middle.get(startDayTimeStamp) != null){
				middleReports = middle.get(startDayTimeStamp);
			}
			else{
				middleReports = new ArrayList<>();
			}

			HashMap<String, Object> hashMap = new HashMap<>();
			hashMap.put("majorSoftware", Integer.parseInt((String)metric.get("software_id")));
			hashMap.put("usageCount", 1);
			Long startedOn = Long.parseLong((String)metric.get("started_on"));
			if(startDayTimeStamp > startedOn){
				startedOn = startDayTimeStamp;
			}
			Long endedOn = Long.parseLong((String)metric.get("ended_on"));
			Long totalUsedTime = endedOn - startedOn;
			hashMap.put("totalUsedTime",(totalUsedTime > 86400000) ? 86400000 :totalUsedTime);
			hashMap.put("totalElapsedTime", 86400000);
			middleReports.add(hashMap);
			middle.put(startDayTimeStamp,middleReports);
		}
		ConnectionUtils.deleteUnprocessedMetrics();
		Set<Long> startOfDays = middle.keySet();
		for(Long startOfDay : startOfDays){
			ArrayList<HashMap<String, Object>> listMetrics = middle.get(startOfDay);
			HashMap<String, Object> finalReport = new HashMap<>();
			finalReport.put("softwareMetrics", listMetrics);
			finalReport.put("reportTime", String.valueOf(startOfDay));
			finalReport.put("agentId", DiscoveryClient.agentId);
			HashMap<String, String> parameters1 = new HashMap<>();
			parameters1.put("agentId", DiscoveryClient.agentId);
			parameters1.put("output", new Gson().toJson(finalReport));
			parameters1.put("ipAddress",  DiscoveryClient.ipAddress);
			parameters1.put("reportTime", String.valueOf(startOfDay));

			reports.add(parameters1);
		}

			return reports;
	}
	/**
	 * One collection run edits and deletes rows in the local database, just as a scheduled run
	 * does; it then prints the current time in milliseconds.
	 */
	public static void main(String[] args){
		collectSoftwareMetricsData();
		System.out.println(System.currentTimeMillis());
	}
}
