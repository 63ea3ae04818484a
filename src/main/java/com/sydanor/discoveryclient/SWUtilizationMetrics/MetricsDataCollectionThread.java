/*
 * Runs an endless polling loop that notes when registered software is running and writes usage
 * periods to the local database through ConnectionUtils. Each pass loads per-software lookup maps,
 * lists the running processes and matches their names against each software id. A matching pid
 * with no stored action row is recorded as OPENED once it passes a check: either against the
 * installed-software map shared with the constructor's caller, or against a software name inferred
 * from its command line by extractArgumentFromCommandLine and the ordered regex table in
 * findOutSoftwareNameFromCmdAndArgs. Stored action rows whose pids have stopped running are
 * deleted and rewritten as metrics rows holding start, end and total time.
 */
package com.sydanor.discoveryclient.SWUtilizationMetrics;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.SqlLiteDB.ConnectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Polls running processes once a minute on its own thread, until the JVM exits, and records
 * software open and close events.
 */
public class MetricsDataCollectionThread extends Thread {

	/**
	 * Installed software keyed as "name--version", with the installed path as the value; the
	 * lookup at run reads both halves of the key and the path.
	 */
	ConcurrentHashMap<String, String> installedSoftwareMap = new ConcurrentHashMap<String, String>();

	/**
	 * Keeps the caller's map by reference, so entries the caller adds or removes later are seen on
	 * the next pass.
	 */
	public MetricsDataCollectionThread(ConcurrentHashMap<String, String> installedSoftwareMap) {
		this.installedSoftwareMap = installedSoftwareMap;
	}

	@Override
	public void run() {
		// One pass per iteration; an exception is printed and the loop goes on, but the sleep
		// inside the try is skipped for that pass.
		while (true) {
			try {
				// Keyed by software id; the value is the process name that each running process
				// name is tested against. The three maps below share the same software-id keys.
				HashMap<Integer, String> processToSoftwareIdMap = ConnectionUtils.getAllProcessSoftwareRelation();
				HashMap<Integer, String> softwareIdToVersionMap = ConnectionUtils
						.getAllProcessSoftwareRelationWithVersion();
				HashMap<Integer, String> softwareIdToSoftwareName = ConnectionUtils
						.getAllProcessSoftwareRelationWithSoftwareName();
				HashMap<Integer, String> softwareIdToInstalledPath = ConnectionUtils
						.getAllProcessSoftwareRelationWithInstalledPath();
				Set<Integer> processKeys = processToSoftwareIdMap.keySet();

				// With no registered software, the OS process scan is skipped and the thread only
				// sleeps.
				if (!processKeys.isEmpty()) {
					String osOfAgent = DiscoveryUtils.getOSInfo();
					String processes = MetricsDataCollector.getRunningProcesses();

					HashMap<Integer, String> pidToProcessNameMapping = new HashMap<Integer, String>();
					HashMap<Integer, String> pidToUserMapping = new HashMap<Integer, String>();
					// Parses the raw process listing for this OS and fills both empty maps passed
					// in, so they are output parameters.
					ConnectionUtils.getPidToProcessNameAndPidToUserMapping(processes, osOfAgent,
							pidToProcessNameMapping, pidToUserMapping);

					for (Integer softwareId : processKeys) {

						String softwareName = softwareIdToSoftwareName.get(softwareId);

						List<Integer> pidList = new ArrayList<Integer>();
						Integer key = null;
						// PID , PROCESSNAME
						for (Map.Entry<Integer, String> entry : pidToProcessNameMapping.entrySet()) {
							String processNameFromTasklist = entry.getValue();
							// Every running pid whose name matches the software's process name is
							// collected, so one software id can own several pids.
							if (MetricsDataCollector.existanceOfProcess(processNameFromTasklist,
									processToSoftwareIdMap.get(softwareId))) {
								key = entry.getKey();
								pidList.add(key);
							}
						}
						if (!pidList.isEmpty()) {
							// Stored action rows for this software whose pids are no longer in
							// pidList; each process that ended since the last pass is closed into
							// a metrics row.
							List<HashMap<String, String>> processRowList = ConnectionUtils
									.getProcessActionWithoutMatchingPids(softwareId, pidList);
							if (!processRowList.isEmpty()) {
								for (HashMap<String, String> processRow : processRowList) {
									DeleteAndAddMetrics(processRow, softwareId, processToSoftwareIdMap);
								}
							}

							for (Integer pid : pidList) {

								// A pid that already has an action row is skipped, so each running
								// process is recorded as OPENED only once and keeps its first-seen
								// start time.
								HashMap<String, String> processRow = ConnectionUtils
										.getProcessActionByPidAndProcessName(softwareId, pid);
								if (processRow != null) {
									continue;
								}

								// check for installed software

								String installedPath = (softwareIdToInstalledPath.get(softwareId) != null)
										? softwareIdToInstalledPath.get(softwareId).trim()
										: "";
								// Missing path or version become "", so the comparisons below
								// never see null.
								String version = (softwareIdToVersionMap.get(softwareId) != null)
										? softwareIdToVersionMap.get(softwareId).trim()
										: "";

								// Stays true when no installed entry matches; false means an entry
								// was found whose version and path still need checking.
								boolean isValidated = true;
								String nameAndVersion = "";
								// First key whose name part contains softwareName wins, in the
								// map's iteration order. Example: softwareName "Foo" matches key
								// "Foo Suite--2.1".
								for (String keys : installedSoftwareMap.keySet()) {
									String[] split = keys.split("--");
									if (split[0].contains(softwareName)) {
										nameAndVersion = keys;
										isValidated = false;
										break;
									}
								}

								if (!isValidated) {
									// The key must hold "--"; the part after it is the installed
									// version. Example: "Foo Suite--2.1" gives "2.1", and a stored
									// version of "2.0" leaves the pid unrecorded.
									String splitVersion = nameAndVersion.split("--", -1)[1].trim();
									if (version.equals(splitVersion))
										isValidated = true;
									// With a stored path, the paths must contain one another in
									// either direction. Example: stored "C:\Apps\Foo\bin" contains
									// installed "C:\Apps\Foo", so OPENED is written.
									if (isValidated && !installedPath.isEmpty()) {
										String softwarePath = installedSoftwareMap.get(nameAndVersion);
										if (!softwarePath.isEmpty() && (installedPath.contains(softwarePath)
												|| softwarePath.contains(installedPath))) {
											ConnectionUtils.addProcessActions(softwareId, "OPENED", pid,
													pidToUserMapping.get(pid));
										}
									} else if (isValidated) {
										// Version matched and no stored path, so the pid is
										// recorded without a path check.
										ConnectionUtils.addProcessActions(softwareId, "OPENED", pid,
												pidToUserMapping.get(pid));
									}

								} else {

									// No installed-software entry matched, so the pid's own
									// details are fetched and the name is inferred from its
									// command line.
									String result = MetricsDataCollector.getProcessDetails(pid);

									Map<String, String> process = new HashMap<String, String>();
									List<Map<String, String>> processArray = new ArrayList<Map<String, String>>();

									if (result != null) {
										String[] input = result.split("\n");
										if (input.length > 0) {

											boolean start = false;
											// Fills process and processArray from the detail
											// lines; only the first entry's CommandLine is used
											// below.
											ConnectionUtils.getProcessArray(pid, input, osOfAgent, start, process,
													processArray);

											if (!processArray.isEmpty()) {
												// Windows and other systems apply the same test
												// here: the inferred name must equal softwareName,
												// ignoring case.
												if (osOfAgent.contains("Windows")) {
													String softwareNameFromSoftwareInstance = extractArgumentFromCommandLine(
															processArray.get(0));
													if (softwareNameFromSoftwareInstance != null
															&& softwareNameFromSoftwareInstance
																	.equalsIgnoreCase(softwareName)) {

														ConnectionUtils.addProcessActions(softwareId, "OPENED", pid,
																pidToUserMapping.get(pid));
													}
												} else {
													String softwareNameFromSoftwareInstance = extractArgumentFromCommandLine(
															processArray.get(0));
													if (softwareNameFromSoftwareInstance != null
															&& softwareNameFromSoftwareInstance
																	.equalsIgnoreCase(softwareName)) {

														ConnectionUtils.addProcessActions(softwareId, "OPENED", pid,
																pidToUserMapping.get(pid));
													}

												}
											}
										}
									}

								}

							}

						} else {
							// No matching pid is running, so every stored action row for this
							// software is closed into a metrics row.
							List<HashMap<String, String>> processRowList = ConnectionUtils
									.getProcessActionBySoftwareId(softwareId); // If all instances of processes for
																				// given software ID are no more
																				// running,but present in DB

							if (processRowList != null && processRowList.size() > 0) {
								for (int i = 0; i < processRowList.size(); i++) {
									HashMap<String, String> processRow = processRowList.get(i);
									DeleteAndAddMetrics(processRow, softwareId, processToSoftwareIdMap);
								}
							}
						}
					}
				}

				// 60000 ms, one minute between passes.
				Thread.sleep(60000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits a CommandLine value into executable and arguments, then maps them to a software name.
	 * Returns null if the key is absent, the value is empty, or no quoted segment is found.
	 */
	public String extractArgumentFromCommandLine(Map<String, String> process) {

		if (!process.containsKey("CommandLine"))
			return null;

		String newLine = process.get("CommandLine");
		if (newLine == null || newLine.isEmpty())
			return null;

		String cmd;
		String args;
		// A Tomcat launcher is spotted by three case-sensitive substrings before the general
		// parse, since its quoted java.exe path alone would not give the Tomcat name.
		if (newLine.startsWith("\"")) {
			// check tomcat
			if (newLine.contains("catalina") && newLine.contains("tomcat") && newLine.contains("java.exe")) {
				return "Apache Tomcat Application Server";
			}
			// line start with quote
			Matcher m = Pattern.compile("\"[^\"]*\"").matcher(newLine);
			if (!m.find())
				return null;

			// The first quoted segment is the executable. Example: "\"C:\\Program
			// Files\\App\\app.exe\" -x 1" gives cmd C:\Program Files\App\app.exe and args "-x 1".
			String cmdWithQuote = m.group(0);
			cmd = cmdWithQuote.replace("\"", "");
			// replace removes every copy of the quoted segment. Splitting on single spaces and
			// joining again gives back the same trimmed text, inner spacing included.
			String[] newLineSpl = newLine.replace(cmdWithQuote, "").trim().split(" ");
			args = String.join(" ", newLineSpl).trim();

		} else {
			// Without quotes the cmd runs up to the first space. Example: "/usr/bin/java -jar
			// x.jar" gives cmd /usr/bin/java and args "-jar x.jar".
			String[] lineSplit = newLine.split(" ", 2);
			cmd = lineSplit[0];
			args = "";
			if (lineSplit.length > 1) {
				args = lineSplit[1].trim();
			}
		}

		return findOutSoftwareNameFromCmdAndArgs(cmd, args);
	}

	/**
	 * Builds a string from code points; Character.toChars yields a surrogate pair for any above
	 * U+FFFF. Example: fromCharCode(72, 105) returns "Hi".
	 */
	public static String fromCharCode(int... codePoints) {
		StringBuilder builder = new StringBuilder(codePoints.length);
		for (int codePoint : codePoints) {
			builder.append(Character.toChars(codePoint));
		}
		return builder.toString();
	}

	/**
	 * Closes one action row: deletes it by id, then writes a metrics row. If the insert fails, the
	 * row is already gone.
	 */
	private void DeleteAndAddMetrics(HashMap<String, String> processRow, Integer softwareId,
			HashMap<Integer, String> processToSoftwareIdMap) {
		String time = processRow.get("time");
		// The row's time is read as epoch milliseconds; "id" and "time" must parse as numbers,
		// while a missing user becomes "" and a missing pid becomes 0.
		Long startTime = Long.parseLong(time);
		Long endTime = System.currentTimeMillis();
		// Total is taken from the unclamped start. Example: start 23:00 yesterday and end 01:00
		// today store a total of two hours, while the start saved below is today's start.
		Long totalTime = endTime - startTime;
		String user = (processRow.get("user") != null) ? processRow.get("user") : "";
		Integer pid = (processRow.get("pid") != null) ? Integer.parseInt(processRow.get("pid")) : 0;
		Integer id = Integer.parseInt(processRow.get("id"));
		// Process closed.

		// delete the action row by its id
		ConnectionUtils.removeProcessActionById(id);

		System.out.println("Process removed from DB. processId:" + softwareId);
		/*
		 * Clamp the start time to the start of the current day before adding it to metrics.
		 */

		long todayStart = MetricsDataCollector.getCurrentDayStartingDateFrom(System.currentTimeMillis());
		System.out.println("todayStart " + todayStart);
		System.out.println("startTime " + startTime);
		// Clamps a start from before today up to today's start, so the stored start falls within
		// the current day.
		startTime = (startTime < todayStart) ? todayStart : startTime;
		System.out.println("Updated time :::" + startTime);
		ConnectionUtils.addProcessMetrics(softwareId, startTime.toString(), endTime.toString(), totalTime.toString(),
				user, pid);
		System.out.println("Process metrics added to DB. processId:" + softwareId);
	}

	/**
	 * True if the pattern is found anywhere in text; it is not anchored unless the pattern says
	 * so. CASE_INSENSITIVE makes every pattern here ignore case, even without (?i). Example:
	 * "java" matches "C:\jdk\bin\javaw.exe".
	 */
	public static Boolean matches(String text, String patterns) {
		boolean flag = false;
		Pattern pattern = Pattern.compile(patterns, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns its argument unchanged, as do windows_cmd and unix_cmd below, so wrapping a pattern
	 * in any of them does not change what it matches.
	 */
	public static String regexString(String value) {
		return value;
	}

	public static String windows_cmd(String value) {
		return value;
	}

	public static String unix_cmd(String value) {
		return value;
	}

	/**
	 * Tests cmd and args against an ordered chain of patterns and returns the label of the first
	 * match, or null when none match. Order decides overlaps: the Tomcat test needs a java cmd
	 * together with a catalina startup class in args and comes before the plain Java Virtual
	 * Machine test, which a bare java cmd would match. A new entry must go above any broader
	 * pattern it overlaps.
	 */
	public static String findOutSoftwareNameFromCmdAndArgs(String cmd, String args) {

		// "httpd\\d?" has no anchors, so any cmd containing httpd, in any case, is labelled Apache
		// Webserver before the later CERN httpd entry is tried.
		if (matches(cmd, "httpd\\d?")
				|| matches(cmd, "(?i)\\bhttpd\\d?[-_\\.](?:prefork|worker)$")
				|| matches(cmd, "(?i)\\bapache\\d?(?:\\.exe)?$"))
			return "Apache Webserver";
		else if ((matches(cmd, windows_cmd("java")) || matches(cmd, unix_cmd("java"))
				|| matches(cmd, unix_cmd("jsvc")))
				&& matches(args, regexString("org\\.apache\\.catalina\\.startup\\.(?:Bootstrap|Tomcat|Main)")))
			return "Apache Tomcat Application Server";
		else if (matches(cmd, regexString("(?i)\\btomcat[1-9]?\\.exe$"))
				|| matches(cmd, regexString("(?i)\\btomcatservice\\.exe$"))
				|| matches(cmd, regexString("(?i)\\bjk_nt_service\\.exe$")))
			return "Apache Tomcat Application Server";
		else if (matches(cmd, unix_cmd("java")) && matches(args, regexString("weblogic\\.Server$")))
			return "BEA WebLogic Application Server";
		else if (matches(cmd, regexString("(?i)\\bjava(?:\\.exe)?$"))
				&& matches(args, regexString("(?i)com\\.ibm\\.ws\\.runtime\\.WsServer")))
			return "IBM WebSphere Application Server";
		else if (matches(cmd, regexString("(?i)\\bingres.*\\biidbms(?:\\.exe)?$"))
				&& matches(args, regexString("(?i)dbms")))
			return "Ingres Database Server";
		else if (matches(cmd, regexString("(?i)\\bjavaw?(\\.exe)?$")))
			return "Java Virtual Machine";
		else if (matches(cmd, regexString("(?i)\\bjre(\\.exe)?$")))
			return "Java Virtual Machine";
		else if (matches(cmd, windows_cmd("lighttpd")) || matches(cmd, unix_cmd("lighttpd")))
			return "Lighttpd Web Server";
		else if (matches(cmd, regexString("(?i)\\bvstskmgr\\.exe$"))
				|| matches(cmd, regexString("(?i)\\bVirusScan[^\\\\]*\\\\scan32\\.exe$"))
				|| matches(cmd, regexString("(?i)\\bmcshield\\.exe$")))
			return "McAfee VirusScan";
		else if (matches(cmd, windows_cmd("inetinfo")))
			return "Microsoft IIS Service";
		else if (matches(cmd, regexString("(?i)(\\\\(?:MSSQL\\.\\d+)\\\\.*|)\\bsqlservr\\.exe$")))
			return "Microsoft SQL Server";
		else if (matches(cmd, regexString("\\bmysqld(?:-max)?$"))
				|| matches(cmd, regexString("(?i)\\bmysqld\\S*\\.exe$")))
			return "MySQL Database Server";
		else if (matches(cmd, regexString("ora_smon_.+$")) || matches(cmd, regexString("(?i)\\boracle\\d*\\.exe$")))
			return "Oracle Database Server";
		else if (matches(cmd, unix_cmd("postmaster")) || matches(cmd, unix_cmd("postgres"))
				|| matches(cmd, windows_cmd("pg_ctl")))
			return "PostgreSQL Database Server";
		else if ((matches(cmd, windows_cmd("java")) || matches(cmd, regexString("\\bjava(?:\\.\\S+)?$")))
				&& matches(args, regexString("org\\.jboss\\.(?:Main|as\\.(?:standalone|server))")))
			return "RedHat JBoss Application Server";
		else if (matches(cmd, windows_cmd("SavService")))
			return "Sophos Anti-Virus";
		else if ((matches(cmd, unix_cmd("java")) || matches(cmd, windows_cmd("javaw?")))
				&& (matches(args, regexString("-Dcom\\.sun\\.appserv\\.(?:[^ =]+)="))
						|| matches(args, regexString("-Dcom\\.sun\\.enterprise\\.(?:[^ =]+)=")))
				|| matches(cmd, regexString("(?i)\\bappserv(?:DAS)?\\.exe$")))
			return "Sun GlassFish Enterprise Server";
		else if (matches(cmd, windows_cmd("sqlsrvr")) || (matches(cmd, unix_cmd("dataserver"))
				&& (matches(args, regexString("(?:^|\\s)-s\\s*(?:\\S+)"))
						|| matches(args, regexString("(?:^|\\s)-e(?:\\S+)")))))
			return "Sybase ASE Database Server";
		else if (matches(cmd, windows_cmd("Rtvscan")))
			return "Symantec AntiVirus";
		else if (matches(cmd, unix_cmd("xenbus")))
			return "XenSource XenServer Domain";
		else if (matches(cmd, "(?i)\\bcvslock\\.exe$"))
			return "CVS NT";
		else if (matches(cmd, "\\beclipse$") || matches(cmd, "\\beclipse.exe$"))
			return "Eclipse IDE";
		else if (matches(cmd, "\\bwish$") && matches(args, "^.*tkcvs"))
			return "Tk CVS";
		else if (matches(cmd, "(?i)\\bwincvs\\.exe$"))
			return "WinCVS";
		else if (matches(cmd, "\\bomniNames$") || (matches(cmd, "\\b(java|jre)$")
				&& matches(args, "^.*CosNaming.NS")))
			return "CORBA naming service";
		else if (matches(cmd, "\\borbixd.*$"))
			return "Orbix Daemon";
		else if (matches(cmd, "(?i)\\bisqlplussvc\\.exe$"))
			return "Oracle ISQLPlus Application Server";
		else if (matches(cmd, "(?i)\\bifweb[69]0\\.exe$") || matches(cmd, "(?i)\\bfrmweb\\.exe$")
				|| matches(cmd, "\\bf[69]0webm$") || matches(cmd, "\\bfrmweb$"))
			return "Oracle Forms Runtime Process";
		else if (matches(cmd, "(?i)\\bifsrv\\d\\d\\.exe$") || matches(cmd, "\\bf\\d\\dsrvm$"))
			return "Oracle Forms Server";
		else if (matches(cmd, "\\bTicketServerd$") || matches(cmd, "(?i)\\bTicketServer\\.exe$"))
			return "Cognos Ticket Server";
		else if (matches(cmd, "(?i)\\bdis[0-9][0-9]?pr\\.exe$") || matches(cmd, "\\bdis[0-9][0-9]?pr$"))
			return "Oracle Discoverer Preference Manager";
		else if (matches(cmd, "\\bDiscSrvcStat$"))
			return "Oracle Discoverer Service Status";
		else if ((matches(cmd, "(?i)\\bora[^ ]*\\bdis[0-9][0-9]?ws\\.exe$")) || matches(cmd, "\\bdis[0-9][0-9]?ws$"))
			return "Oracle Discoverer Session Process";
		else if (matches(cmd, "\\brmiregistry$"))
			return "Java Remote Method Invocation Registry";
		else if (matches(cmd, "\\bncserver$"))
			return "Cognos NoticeCast Data Store";
		else if (matches(cmd, "\\bncserver$") || matches(cmd, "(?i)\\bncserver\\.exe$"))
			return "Cognos NoticeCast Dispatcher";
		else if (matches(cmd, "(?i)\\bsymapisrv\\.exe$"))
			return "EMC Symmetrix API Server";
		else if (matches(cmd, "\\bcern_httpd/bin/httpd$"))
			return "CERN Webserver";
		else if (matches(cmd, "\\bjava$")
				&& matches(args, "^.*?-Djrun.rootdir=.*?coldfusion/JRun.*\\WJRun\\W-start"))
			return "ColdFusion JRunStart";
		else if (matches(cmd, "\\bactivator$") && matches(args, "^.*imagine"))
			return "Imagine Activator";
		else if (matches(cmd, "\\bimagine.*compute_server$"))
			return "Imagine ComputeServer";
		else if (matches(cmd, "\\bImagine_Fx_Supplier$"))
			return "Imagine Fx Supplier";
		else if (matches(cmd, "\\bhts$") && matches(args, "^.*imagine"))
			return "Imagine Hts";
		else if (matches(cmd, "\\bimagine\\.lm$"))
			return "Imagine License Daemon";
		else if (matches(cmd, "\\bsendx$") && matches(args, "^.*imagine"))
			return "Imagine SendX";
		else if (matches(cmd, "\\bImagineYCService$"))
			return "Imagine YC Service";
		else if (matches(cmd, "\\bdacs.snkd$"))
			return "Reuters DACS";
		else if (matches(cmd, "\\bjdistServer$"))
			return "Reuters JDIST";
		else if (matches(cmd, "rrcpd"))
			return "Reuters RMDS Reliable Control Protocol daemon";
		else if (matches(cmd, "\\bFire.app/Contents/MacOS/Fire$"))
			return "Fire IM Client";
		else if (matches(cmd, "(?i)\\bmsmsgs\\.exe$") || matches(cmd, "(?i)\\bmsnmsgr\\.exe$"))
			return "MSN Messenger";
		else if (matches(cmd, "(?i)\\btrillian\\.exe$"))
			return "Trillian IM Client";
		else if (matches(cmd, "(?i)\\bymsgr_tray\\.exe$"))
			return "Yahoo Messenger IM Client";
		else if (matches(cmd, "(?i)\\bwincinemamgr\\.exe$"))
			return "InterVideo Cinema Manager";
		else if (matches(cmd, "(?i)\\bqttask\\.exe$") || (matches(cmd, "\\bQuickTime$") && matches(args, "^Player")))
			return "QuickTime";
		else if (matches(cmd, "(?i)\\brealplay\\.exe$"))
			return "Real Player";
		else if (matches(cmd, "(?i)\\brealsched\\.exe$"))
			return "Real Scheduler";
		else if (matches(cmd, "(?i)\\bwmplayer\\.exe$") || matches(cmd, "\\bWindowsMediaPlayer$"))
			return "Windows Media Player";
		else if (matches(cmd, "(?i)\\bipodservice\\.exe$"))
			return "iPod Service";
		else if (matches(cmd, "(?i)\\bmsaccess\\.exe$"))
			return "Microsoft Access";
		else if (matches(cmd, "(?i)\\bacrord32\\.exe$"))
			return "Adobe Acrobat Reader";
		else if (matches(cmd, "(?i)\\bacrotray\\.exe$"))
			return "Adobe Acrobat Tray";
		else if (matches(cmd, "(?i)\\bexcel\\.exe$"))
			return "Microsoft Excel";
		else if (matches(cmd, "(?i)\\bframemaker\\.exe$"))
			return "FrameMaker";
		else if (matches(cmd, "(?i)\\bpowerpnt\\.exe$") || (matches(cmd, "\\bMicrosoft$") && matches(args, "^PowerPoint")))
			return "Microsoft PowerPoint";
		else if (matches(cmd, "(?i)\\bvisio\\.exe$"))
			return "Microsoft Visio";
		else if (matches(cmd, "(?i)\\bwinzip32\\.exe$"))
			return "WinZip";
		else if (matches(cmd, "(?i)\\bwzqkpick.exe$"))
			return "WinZip QuickPick";
		else if (matches(cmd, "(?i)\\bwinword\\.exe$") || (matches(cmd, "\\bMicrosoft$") && matches(args, "^Word")))
			return "Microsoft Word";
		else if (matches(cmd, "(?i)\\bwcescomm\\.exe$"))
			return "ActiveSync";
		else if (matches(cmd, "(?i)\\beudora\\.exe$"))
			return "Eudora";
		else if (matches(cmd, "\\bevolution-alarm-notify$"))
			return "Evolution Alarm Notify";
		else if (matches(cmd, "\\bevolution-data-server-[0-9]-[0-9]$"))
			return "Evolution Data Server";
		else if (matches(cmd, "\\bevolution-exchange-storage$"))
			return "Evolution Exchange Storage";
		else if (matches(cmd, "(?i)\\bgnotify\\.exe$"))
			return "Gmail Notifier";
		else if (matches(cmd, "(?i)\\bhotsync\\.exe$"))
			return "HotSync";
		else if (matches(cmd, "(?i)\\bpcsync2\\.exe$"))
			return "Nokia PC Suite";
		else if (matches(cmd, "(?i)\\bwilog\\.exe$"))
			return "Orange Mobile Office";
		else if (matches(cmd, "(?i)\\boutlook\\.exe$"))
			return "Microsoft Outlook";
		else if (matches(cmd, "(?i)\\binstallstub\\.exe$"))
			return "Plaxo AutoUpdater";
		else if (matches(cmd, "(?i)\\bplaxohelper\\.exe$"))
			return "Plaxo Helper";
		else if (matches(cmd, "\\bfirefox-bin$") || matches(cmd, "(?i)\\bfirefox\\.exe$"))
			return "Firefox";
		else if (matches(cmd, "(?i)\\biexplore\\.exe$") || (matches(cmd, "\\bInternet$") && matches(args, "^Explorer")))
			return "Microsoft Internet Explorer";
		else if (matches(cmd, "(?i)\\bmozilla.*$"))
			return "Mozilla";
		else if (matches(cmd, "(?i)\\bnetscape\\.exe$") || matches(cmd, "\\bnetscape$")
				|| matches(cmd, "\\bnetscape-communicator$"))
			return "Netscape Navigator";
		else if (matches(cmd, "(?i)\\bopera\\.exe$") || matches(cmd, "\\bOpera$") || matches(cmd, "\\bopera$"))
			return "Opera Internet Browser";
		else if (matches(cmd, "\\bSafari$"))
			return "Safari Browser";
		else if (matches(cmd, "(?i)itunes\\.exe$") || matches(cmd, "(?i)ituneshelper\\.exe$")
				|| matches(cmd, "(?i)ipodservice\\.exe$") || matches(cmd, "\\biTunes$")
				|| matches(cmd, "\\biTunesHelper$"))
			return "Apple iTunes";
		else if (matches(cmd, "(?i)\\bnsum\\.exe$"))
			return "Windows Media Unicast server";
		else if (matches(cmd, "(?i)\\bgoogletalk\\.exe$"))
			return "Google Talk";
		else if (matches(cmd, "(?i)\\bgoogledesktop\\.exe$") || matches(cmd, "(?i)\\bgoogledesktopcrawl\\.exe$")
				|| matches(cmd, "(?i)\\bgoogledesktopdisplay\\.exe$")
				|| matches(cmd, "(?i)\\bgoogledesktopindex\\.exe$")
				|| matches(cmd, "(?i)\\bgoogledesktopmail\\.exe$"))
			return "Google Desktop Search";
		else
			return null;
	}

	/**
	 * Runs the pid and user extraction on one sample process-list line and prints the captured
	 * fields.
	 */
	public static void main(String[] args) {
		String s = "System Idle Process              0 Services                   0         20 K Unknown         NT AUTHORITY\\SYSTEM                                     0:03:41 N/A ";
		s = "dllhost.exe                   9712 Console                    1      8,412 K Running         EXAMPLEDC\\jdoe                                          0:00:00 OleMainThreadWndName  ";
		// Fields in order: lazy name, pid digits, session name, one-digit session number, then
		// group 4 for memory with its unit ("8,412 K" in the sample), group 6 for a status of one
		// or two words, group 7 for the user column and group 8 for the rest.
		Pattern p = Pattern.compile(
				"^(.*?)\\s+(\\d+)\\s(.*?)\\s+\\d\\s+(\\d+(.*?)\\d+\\s\\w+)\\s(\\w+\\s?\\w+)\\s+(.+?\\s+)\\s+(.*$)");
		Matcher m = p.matcher(s);
		// The ^ anchor without MULTILINE allows at most one match, so this loop body runs once or
		// not at all.
		while (m.find()) {
			// 1 == processName, 2== pid , 5==memory, 6==status , 7== userName, 8== cpu time
			String processName = m.group(1) != null ? m.group(1) : "";
			String pid = m.group(2) != null ? m.group(2) : "";
			String user = m.group(7) != null ? m.group(7) : "";
			System.out.println("processName " + processName);
			System.out.println("pid " + pid);
			System.out.println("user " + user);

		}

	}

}
