/*
 * Windows hotfix helpers used in sequence by the update thread. isWusaRunning looks for wusa.exe
 * in tasklist output. getInstalledHotfixIDs writes a temporary PowerShell script that reads the
 * Windows Update history and parses its table output into KB numbers.
 * doIHaveAnyHotfixUpdateRequest posts those numbers to the server together with the agent ID and
 * IP address.
 */
package com.sydanor.discoveryclient.HotfixUpdate;

import com.sydanor.discoveryclient.CommandRunner.CommandResult;
import com.sydanor.discoveryclient.CommandRunner.CommandRunner;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.HttpConnector.HttpConnector;
import com.sydanor.discoveryclient.HttpConnector.HttpResponsePojo;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;

public class HotfixUpdateUtils {

	private static final String CLASSNAME = "HotfixUpdateUtils";

	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	/**
	 * Returns true only when tasklist exits with 0 and some line of its output begins with
	 * wusa.exe. A non-zero exit or null output gives false.
	 */
	public static boolean isWusaRunning()
	{
		CommandResult out = CommandRunner.runCommandAndGetOutput("tasklist", null, 1000);

		if (out.getExitCode() == 0) 
		{
			String tasklists = out.getOutput();

			if (tasklists != null) 
			{
				tasklists = tasklists.trim();
				// MULTILINE lets ^ and $ match at each line, so the process name must begin one of
				// the tasklist rows; the match is case-sensitive.
				Pattern pattern = Pattern.compile("^wusa.exe.*$", Pattern.MULTILINE);
				Matcher matcher = pattern.matcher(tasklists);
				if (matcher.find()) 
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sends a form POST with agentId, ipAddress and output, where output is the JSON text of the
	 * array, for example ["KB123","KB456"]. The reply is only logged, and only on success.
	 */
	public static void doIHaveAnyHotfixUpdateRequest(JSONArray kbNumbers) 
	{
		String url = DiscoveryUtils.getCheckForHotfixUpdateURL(DiscoveryClient.applicationIPAddress,
				DiscoveryClient.applicationPort);

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("agentId", DiscoveryClient.agentId);
		parameters.put("ipAddress", DiscoveryClient.ipAddress);
		parameters.put("output", kbNumbers.toJSONString());

		// createAndSendPostRequest returns its default failure object instead of null, so resp can
		// be used without a null check.
		HttpResponsePojo resp = HttpConnector.createAndSendPostRequest(url, parameters);
		_log.info(CLASSNAME,"Connecting to url : "+url);
		if (resp.getStatus()) 
		{
			String response = resp.getResponse();
			_log.info(CLASSNAME,"Response from EM for hotfix update : " + response);
		}
	}

	/**
	 * Returns the KB numbers sorted and without duplicates, or null if the script exits with a
	 * non-zero code or any step throws. Null is what keeps the caller's flag set for a retry.
	 */
	public static JSONArray getInstalledHotfixIDs() 
	{
		// A fresh UUID file name keeps separate runs from writing over each other's script.
		String psScriptFileLocation = DiscoveryUtils.getTempFolderPath() + File.separator
				+ DiscoveryUtils.generateNewUUID() + ".ps1";
		String psScript = "";
		psScript += "$wu = new-object -com 'Microsoft.Update.Searcher'\n";
		psScript += "$totalupdates = $wu.GetTotalHistoryCount()\n";
		psScript += "$all = $wu.QueryHistory(0,$totalupdates)\n";
		psScript += "$OutputCollection=  @()\n";
		psScript += "Foreach ($update in $all){\n";
		psScript += "	$string = $update.title\n";
		// The Java literal yields the PowerShell regex KB\d*, which takes the first KB token from
		// each update title.
		psScript += "	$Regex = 'KB\\d*'\n";
		psScript += "	$KB = $string | Select-String -Pattern $regex | Select-Object { $_.Matches }\n";
		psScript += "	$output = New-Object -TypeName PSobject\n";
		psScript += "	$output | add-member NoteProperty 'HotFixID' -value $KB.' $_.Matches '.Value\n";
		psScript += "	$OutputCollection += $output\n";
		psScript += "}\n";
		// Format-Table prints header rows as well as data rows; the parser below keeps only rows
		// that start with KB.
		psScript += "$OutputCollection | Sort-Object HotFixID | Format-Table -AutoSize\n";

		try 
		{
			FileUtils.write(new File(psScriptFileLocation), psScript);

			// The doubled quotes inside the -command argument keep the script path quoted for the
			// & call operator, so a path containing spaces still works.
			String command = "powershell -ExecutionPolicy ByPass -command \"& \"\"" + psScriptFileLocation + "\"\"\"";
			System.out.println(command);

			CommandResult out = CommandRunner.runCommandAndGetOutput(command, null, 5000);
			// The script is deleted before the exit code is checked, so it is removed whether the
			// command succeeded or failed, unless writing or running it threw.
			new File(psScriptFileLocation).delete();

			if (out.getExitCode() == 0) 
			{
				String output = out.getOutput();
				TreeSet<String> kbNumbers = new TreeSet<String>();
				// Splitting on \r?\n handles Windows CRLF output. Each KB row is trimmed of table
				// padding. The TreeSet removes repeated history entries and sorts as strings, so
				// KB10 comes before KB9.
				for (String line : output.split("\r?\n")) 
				{
					if (line.startsWith("KB")) 
					{
						kbNumbers.add(line.trim());
					}
				}
				JSONArray hotfixIds = new JSONArray();
				for (String hotfixId : kbNumbers) 
				{
					hotfixIds.add(hotfixId);
				}
				return hotfixIds;
			} 
			else 
			{
				return null;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Points the DISCOVERY_CLIENT_HOME system property at the working directory, then runs the
	 * lookup once and discards the result.
	 */
	public static void main(String[] args) 
	{
		System.setProperty("DISCOVERY_CLIENT_HOME", new File("").getAbsolutePath());
		getInstalledHotfixIDs();
	}
}
