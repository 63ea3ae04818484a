/*
 * Builds paths to probe scripts under the discovery client home's scripts folder and runs them
 * through CommandRunner: cscript for VBScript, PowerShell with a bypassed execution policy, plain
 * batch files, or bash on Linux and Mac. Each String-returning method catches any exception and
 * returns a failed CommandResult with exit code -1 rendered by toString, so callers get text back
 * rather than an exception. The MSSQL path works differently. runMSSqlProbe takes the parsed
 * output of a Windows process probe, keeps the listening sqlservr.exe processes, and calls
 * getDbArray for each one to list the database files beside the executable. getDbArray relies on
 * changeDirectory, which only rewrites the user.dir system property; all members are static and
 * share one logger.
 */
package com.sydanor.discoveryclient.JSAPI;

import com.sydanor.discoveryclient.CommandRunner.CommandResult;
import com.sydanor.discoveryclient.CommandRunner.CommandRunner;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSAPI {
    /**
     * Tag passed as the first argument of every log call here, so entries from these methods can
     * be grouped by class.
     */
    private static final String CLASSNAME =  "JSAPI";
    /**
     * Shared by every method below; being public and non-final, other code can read or reassign
     * it.
     */
    public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

    /**
     * Only sets the user.dir system property and never checks that the path exists. It returns
     * true whenever setProperty does not throw, and false after printing the stack trace if it
     * does, for example the NullPointerException that setProperty raises for a null value.
     */
    private static Boolean changeDirectory(String path)
    {
        try {
            System.setProperty("user.dir",path);
            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs the VBScript system information probe with cscript, where //NoLogo suppresses the
     * script host banner so the captured output holds only the script's own text. The path is
     * wrapped in double quotes so that a client home containing spaces stays one argument.
     */
    public static String runWindowsSystemInformationProbe(){
        try{
            String vbsPath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "WindowsSystemInformation.vbs";
            vbsPath = '"' + vbsPath + '"';
            String command = "cscript //NoLogo "+ vbsPath;
            System.out.println("Command is : "+command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            // Callers receive the toString form of the result, the same form the catch below
            // returns on failure.
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runWindowsSystemInformationProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * Standalone entry point that runs the Linux extended host discovery workflow script, calling
     * its extendedDiscoveryScan function with the current value of DiscoveryClient.ipAddress.
     */
    public static void main(String[] args) {
        String jsPath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "workflow" + File.separator + "HostDiscoveryExtendedForLinux.js";
        System.out.println("Calling "+jsPath );
        JSExecuter.executeExternalJSWithFunction(jsPath, "extendedDiscoveryScan", DiscoveryClient.ipAddress);
    }
    /**
     * Lists the database files of one SQL Server instance, starting from the executable path in
     * the Command field of procesobj. The array holds one object per remaining file, with its base
     * name, its size in bytes and its creation time in epoch milliseconds. The method returns null
     * when anything throws, including a missing Command or a failed attribute read for a single
     * file, and that discards entries already collected.
     */
    public static JSONArray getDbArray(JSONObject procesobj){
        JSONArray MSSqlDatabaseArray = new JSONArray();
        try {
            // Rebuilds the executable's folder from the text before the first colon plus
            // FilenameUtils.getPath, which drops the prefix and the file name and keeps a trailing
            // separator. For C:\Program Files\Microsoft SQL
            // Server\MSSQL15.MSSQLSERVER\MSSQL\Binn\sqlservr.exe this gives C:\Program
            // Files\Microsoft SQL Server\MSSQL15.MSSQLSERVER\MSSQL\Binn\. Templates then resolves
            // to Binn\Templates, and ..\DATA resolves to MSSQL\DATA.
            String exePath = procesobj.get("Command").toString().split(":")[0]+":"+"\\"+FilenameUtils.getPath(procesobj.get("Command").toString());
            // changeDirectory reports true whenever user.dir could be set, so this flag is true
            // for paths that do not exist; the File.exists checks below do the real existence
            // test.
            Boolean doesDirExists = changeDirectory(exePath);
            // Both sets start empty, so a missing Templates or DATA folder means nothing is
            // ignored or nothing is reported, rather than a null.
            Set<File> ignoredbFiles = new HashSet<>();
            Set<File> dbDirectoryFiles =new HashSet<>();
            //COLLECT TEMPLATE FILES TO IGNORE

            if(doesDirExists) {
                // The return value is ignored here. The File below is built from the full exePath,
                // so the listing does not depend on this call.
                changeDirectory(exePath + "Templates");
                File ignoredbDirectory = new File(exePath + "Templates");

                if (ignoredbDirectory.exists() && ignoredbDirectory.isDirectory()) {
                    // Template file names are collected so that DATA files with the same names can
                    // be removed later. listFiles can return null on an I/O error even for an
                    // existing directory, and requireNonNull turns that into an exception that
                    // makes the method return null.
                    ignoredbFiles = Arrays.stream(Objects.requireNonNull(ignoredbDirectory.listFiles())).collect(Collectors.toSet());
                } else {
                    //ADD A HANDLER TO SEARCH FOR MICROSOFT SQLSERVER AND REPLACE WITH "MICROSOFT SQL SERVER"
                    //EX - C:\Program Files\Microsoft SQLServer\ WILL BE MODIFIED TO C:\Program Files\Microsoft SQL Server
                    if (exePath.contains("Microsoft SQLServer")){
                        String modifiedPathForTemp = exePath.replace("Microsoft SQLServer","Microsoft SQL Server");
                        ignoredbDirectory = new File(modifiedPathForTemp + "Templates");
                        if(ignoredbDirectory.exists() && ignoredbDirectory.isDirectory()) {
                            ignoredbFiles = Arrays.stream(Objects.requireNonNull(ignoredbDirectory.listFiles())).collect(Collectors.toSet());
                        }
                    }
                }

            }
            // Like the Templates step, this branch runs whenever setProperty succeeds. Because
            // exePath ends in a separator, ..\DATA names the DATA folder that sits beside the
            // executable's folder.
            Boolean checkifDbDirExists = changeDirectory(exePath+"..\\DATA");
            if (checkifDbDirExists) {
                File dbDirectory = new File(exePath + "..\\DATA");
                if (dbDirectory.exists() && dbDirectory.isDirectory()) {
                    // Every entry in DATA is taken, subdirectories included, because listFiles
                    // does not filter by type; the name filters below are the only selection.
                    dbDirectoryFiles = Arrays.stream(Objects.requireNonNull(dbDirectory.listFiles())).collect(Collectors.toSet());
                }
                //ADD A HANDLER TO SEARCH FOR MICROSOFT SQLSERVER AND REPLACE WITH "MICROSOFT SQL SERVER"
                //EX - C:\Program Files\Microsoft SQLServer\ WILL BE MODIFIED TO C:\Program Files\Microsoft SQL Server
                else
                {
                    if (exePath.contains("Microsoft SQLServer")){
                        String modifiedPathForData = exePath.replace("Microsoft SQLServer","Microsoft SQL Server");
                        dbDirectory = new File(modifiedPathForData+"..\\DATA");
                        if(dbDirectory.exists() && dbDirectory.isDirectory()){
                            dbDirectoryFiles = Arrays.stream(Objects.requireNonNull(dbDirectory.listFiles())).collect(Collectors.toSet());
                        }
                    }
                }
            }
            //FILTER OUT TEMP AND LOG FILES, TEMPLATE FILES AND MSDB DATA.
            //FILES ARE REMOVED ONE BY ONE, SO IT IS NOT OBVIOUS WHICH DB FILES WERE FILTERED OUT.
            HashSet<File> dbFilesSetCopy = new HashSet<>(dbDirectoryFiles);

            // The copy is filtered, not the listing itself. Each test is a case-insensitive
            // substring match, so tempdb.mdf and templog.ldf are removed here, and mastlog.ldf or
            // any name containing log is removed on the next line.
            dbFilesSetCopy.removeIf(file -> file.getName().toLowerCase().contains("temp"));
            dbFilesSetCopy.removeIf(file -> file.getName().toLowerCase().contains("log"));
            // Template names are compared exactly and case-sensitively, unlike the other filters,
            // and each template name removes any DATA file of the same name.
            ignoredbFiles.forEach(ignoreFile -> dbFilesSetCopy.removeIf(file -> file.getName().equals(ignoreFile.getName())));
            // The msdb data file is dropped by name; its log file, for example MSDBLog.ldf, has
            // already gone through the log filter.
            dbFilesSetCopy.removeIf(file -> file.getName().equalsIgnoreCase("MSDBData.mdf"));

            //GRAB ALL DB FILES WHICH MATCHED (DB FILES - TEMP FILES)
            dbFilesSetCopy.forEach(dbfile -> {

                        JSONObject dbObject = new JSONObject();
                BasicFileAttributes attr = null;
                try {
                    // The lambda cannot throw IOException, so an unreadable file is rethrown
                    // unchecked. The outer catch then logs it, and the whole method returns null.
                    attr = Files.readAttributes(dbfile.toPath(), BasicFileAttributes.class);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
                // Creation time as milliseconds since the epoch, the value stored under
                // create_date.
                long milliseconds = attr.creationTime()
                        .to(TimeUnit.MILLISECONDS);
                        // The name is cut at the last dot, so "master.mdf" becomes "master" and
                        // "my.db.mdf" becomes "my.db"; a name without a dot stays whole.
                        dbObject.put("Database Name", FilenameUtils.getBaseName(dbfile.getName()));
                        // File.length gives the size in bytes; for a directory entry the File API
                        // leaves the value unspecified.
                        dbObject.put("Total disk space", dbfile.length());
                        dbObject.put("create_date", milliseconds);
                        // The set being iterated is a HashSet, so the array's order follows
                        // neither the directory listing nor the file names.
                        MSSqlDatabaseArray.add(dbObject);

                    }
                    );

        }catch (Exception e){
        // The message text names runWindowsSystemInformationProbe even here, so a log search for
        // this method's failures has to use that text.
        _log.error(CLASSNAME, "Exception happened while running runWindowsSystemInformationProbe , exception : " + e.getMessage());
        e.printStackTrace();
        // Null, not an empty array, marks failure; runMSSqlProbe stores it unchanged as the
        // instance's Database value.
        return null;
    }
        return MSSqlDatabaseArray;
    }





    /**
     * Takes the parsed output of a Windows process probe, expected to hold a Process map and a
     * Listening Process map of JSON objects, and returns one MSSQL Instance object per listening
     * sqlservr.exe process. On any exception it returns the array built so far, which is empty if
     * the failure happened before the per-process loop.
     */
    public static JSONArray runMSSqlProbe(JSONObject windowsInfoJSON){
        JSONArray DatabaseArray = new JSONArray();
        try {
            JSONParser parser= new JSONParser();
            String windowsInfoJSONS = windowsInfoJSON.toString();
            // Serializing and reparsing gives a fresh tree of parser-built JSONObject values,
            // which the casts below rely on.
            JSONObject json1 = (JSONObject) parser.parse(windowsInfoJSONS);
            // A missing Process or Listening Process key gives null here and a
            // NullPointerException at keySet below, which the catch turns into an empty result.
            JSONObject jsonProcess = (JSONObject) json1.get("Process");
            JSONObject jsonListeningProcess = (JSONObject) json1.get("Listening Process");
            // Collect the values of jsonProcess into a list

            List<JSONObject> processlist = new ArrayList<>();
            // Only the values are kept and the map keys are ignored; a value that is not a JSON
            // object fails the cast and ends the probe.
            jsonProcess.keySet().forEach(keyStr ->
            {
                Object keyvalue = jsonProcess.get(keyStr);
                JSONObject mJSONObject = (JSONObject) keyvalue;
                processlist.add(mJSONObject);
            });

            // The two maps name the id differently: Process entries use PID and Listening Process
            // entries use Process id, as the match below shows.
            List<JSONObject> listeningprocesslist = new ArrayList<>();
            jsonListeningProcess.keySet().forEach(keyStr ->
            {
                Object keyvalue = jsonListeningProcess.get(keyStr);
                JSONObject mJSONObject = (JSONObject) keyvalue;
                listeningprocesslist.add(mJSONObject);
            });

// Keep the processes that also appear in the listening process list, matched on PID and process name
            List<JSONObject> processListeningprocessList = processlist.parallelStream()
                    .filter(searchData -> listeningprocesslist.parallelStream()
                            .anyMatch(inputMap -> searchData.get("Process Name").equals(inputMap.get("Process Name"))
                                    && searchData.get("PID").equals(inputMap.get("Process id"))))
                    .collect(Collectors.toList());


// process the filtered List where process name is equal to sqlservr.exe
           processListeningprocessList.forEach(listeningProcess ->{
               // The entries kept by the filter come from the Process map, so Command, Process
               // Arguments and Port are read from there. A process that matches several listening
               // entries still appears only once, because anyMatch keeps or drops each process a
               // single time.
               JSONObject processObj = new JSONObject();
               JSONObject mssqlInstanceObj = new JSONObject();
               // only process when process is sqlservr.exe
               if (listeningProcess.get("Process Name").equals("sqlservr.exe")) {
                   processObj.put("Process Name", listeningProcess.get("Process Name"));
                   processObj.put("PID", listeningProcess.get("PID"));
                   processObj.put("Command", listeningProcess.get("Command"));
                   processObj.put("Process Arguments", listeningProcess.get("Process Arguments"));
                   // An absent Port falls back to the string 1433, while a present one keeps
                   // whatever type the parser gave it; the toString call on the Port line below
                   // turns both into text.
                   processObj.put("Port",  listeningProcess.get("Port")!=null?listeningProcess.get("Port"):"1433");
                   // getDbArray reads only the Command field of processObj, and a null return is
                   // stored as it is.
                   JSONArray MSSqlDatabaseArray = getDbArray(processObj);
                   mssqlInstanceObj.put("blueprint", "MSSQL Instance");
                   mssqlInstanceObj.put("Type", "Microsoft SQL Server");
                   mssqlInstanceObj.put("Database", MSSqlDatabaseArray);
                   //SOME OTHER VARIATION OF SQLSERVR.EXE EXISTS, IT MIGHT BE CASE THERE IS ONLY ONE ARGUMENT FOR THE -S BUT SOMETIMES IT IS USED MULTIPLE
                   //TIME WITH IT'S SIBLINGS. WITHOUT -s IT IS THE DEFAULT INSTANCE, MSSQLSERVER
                  String[] instanceArgs = String.valueOf(processObj.get("Process Arguments")).split("-s");
                  // split takes a regular expression and is case-sensitive. For the arguments
                  // -sSQLEXPRESS the parts are an empty string and SQLEXPRESS, so the name is
                  // SQLEXPRESS. For -sA -sB the name is A with its trailing space. With no -s, or
                  // with null arguments rendered as the text null, there is one part and
                  // MSSQLSERVER is used.
                  mssqlInstanceObj.put("Asset Name", instanceArgs.length > 1 ? instanceArgs[1] : "MSSQLSERVER");
                   mssqlInstanceObj.put("Port",processObj.get("Port").toString());
               }
                 // The object stays empty only when the process was not sqlservr.exe, so such
                 // matches add nothing to the result.
                 if(!mssqlInstanceObj.isEmpty()){DatabaseArray.add(mssqlInstanceObj);
                 }
           }
           );

        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running fetchProcessListfoMSSqlProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return DatabaseArray;
        }
        return DatabaseArray;
    }





    /**
     * Picks the installed-software script by operating system text. When the text contains
     * Windows, a PowerShell script runs; otherwise a shell script under scripts/Linux runs through
     * bash, and that includes Mac.
     */
    public static String runInstalledSoftwareProbe(){
        try{
            String osOfAgent = DiscoveryUtils.getOSInfo();
            if(osOfAgent.contains("Windows")) {
                String installedSoftwarePath =  DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator  + "InstalledSoftware.ps1";
                String command = '"' + installedSoftwarePath + '"';
                String systemDrive = System.getenv("SystemDrive");
                String powerShellPath = "";
                // A null PROCESSOR_ARCHITECTURE makes equals throw and ends in the failed result.
                // AMD64 selects System32, and any other value, for example x86, selects SysWOW64.
                if(System.getenv("PROCESSOR_ARCHITECTURE").equals("AMD64")) {
                    powerShellPath = systemDrive+"\\Windows\\System32\\WindowsPowerShell\\v1.0\\powershell.exe";
                }else {
                    powerShellPath = systemDrive+"\\Windows\\SysWOW64\\WindowsPowerShell\\v1.0\\powershell.exe";
                }
                // Quotes the PowerShell executable and the script separately so that spaces in
                // either survive. -NoProfile keeps user profile scripts from running before the
                // probe.
                command = "\"" + powerShellPath+"\" -NoProfile -ExecutionPolicy Bypass -File \""+installedSoftwarePath+"\"";
                _log.info(CLASSNAME, "Command is : " + command);
                CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
                return result.toString();
            }else{
                String installedSoftwarePath =  DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "Linux" + File.separator + "probe" + File.separator  + "PackageDetailForSW.sh";
                String command = '"' + installedSoftwarePath + '"';
                _log.info(CLASSNAME, "Command is : " + command);
                // The array form hands the script path to bash -c as a single element; the quoted
                // command string built above is what gets logged.
                CommandResult result = CommandRunner.runCommandAndGetOutput(new String[]{"bash","-c",installedSoftwarePath}, null, null, 2000);
                return result.toString();
            }
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running installed software probe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * Runs the MMC certificate batch script by its quoted path with no interpreter prefix, then
     * returns the CommandResult text.
     */
    public static String runMMCCertificateInfoProbe()
    {
        try{
            String mmcProbePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "MMCCertificateInfo.bat";
            String command = '"' + mmcProbePath + '"';
            System.out.println("Command is : "+command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            return result.toString();

        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runWindowsProcessProbeListeningProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * Converts the PowerShell invocation into batch text with
     * DiscoveryUtils.changePowershellIntoBatch, writes it to a .bat file under the client's temp
     * folder, runs that file and deletes it. Unlike the other probes, it returns only the command
     * output on success, while a failure still returns the full CommandResult text, so callers can
     * receive either shape.
     */
    public static String runPeripheralDeviceInfoProbe(){
        try {
            String powershellPath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "GetPeripheralDeviceWindows.ps1";
            String command = '"' + powershellPath + '"';
            System.out.println("Command is : " + command);
            command = DiscoveryUtils.changePowershellIntoBatch(command);
            // A new UUID for each call keeps concurrent calls from writing the same batch file.
            String batpath = DiscoveryUtils.getDiscoveryClientHome()+File.separator+"temp"+File.separator+DiscoveryUtils.generateNewUUID()+".bat";
            FileWriter writer = new FileWriter(batpath);
            writer.write(command);
            // The writer is closed before the file runs, so the full batch text is on disk when
            // the command starts.
            writer.close();
            String datapath = '"' + batpath + '"';
            CommandResult result = CommandRunner.runCommandAndGetOutput(datapath , null, 2000);
            new File(batpath).delete();
            return result.getOutput();

        } catch (Exception e) {
            _log.error(CLASSNAME, "Exception happened while running runPeripheralDeviceInfoProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * Same cscript pattern as the system information probe, applied to the Hyper-V host script.
     */
    public static String runHyperVHostInformationProbe(){
        try{
            String vbsPath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "HyperVHostInformation.vbs";
            vbsPath = '"' + vbsPath + '"';
            String command = "cscript //NoLogo "+ vbsPath;
            System.out.println("Command is : "+command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runHyperVHostInformationProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * Runs the listening-process PowerShell script and logs the exit code and output before
     * returning the result text.
     */
    public static String runWindowsProcessProbeListeningProbe() {
        try {
            String probePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "WindowsProcessProbeListening.ps1";
            String command = "powershell.exe -ExecutionPolicy Bypass -File " + '"' + probePath + '"';
            _log.info(CLASSNAME, "Command is : " + command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            _log.info(CLASSNAME, "Result Exit code : " + result.getExitCode() + " output : " + result.getOutput());
            return result.toString();
        } catch (Exception e) {
            _log.error(CLASSNAME, "Exception happened while running runWindowsProcessProbeListeningProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }

    /**
     * Runs the IP connection batch script by its quoted path and returns the CommandResult text.
     */
    public static String runIPConnectionWindowsProbe(){
        try{
            String probePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "IPConnectionWindows.bat";
            String command = '"' + probePath + '"';
            System.out.println("Command is : "+command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runIPConnectionWindowsProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * Runs the physical disk PowerShell script. The result text is printed to standard output and
     * the exit code and output are logged, in addition to being returned.
     */
    public static String runPhysicalDiskDriveProbe()
    {
        try {
            String path = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "PhysicalDiskDriveInfo.ps1";
            String command = "powershell.exe -ExecutionPolicy Bypass -File " + '"' + path + '"';
            _log.info(CLASSNAME, "Command is : " + command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            System.out.println("result.toString():"+result.toString());
            _log.info(CLASSNAME, "Result Exit code : " + result.getExitCode() + " output : " + result.getOutput());
            return result.toString();
        } catch (Exception e) {
            _log.error(CLASSNAME, "Exception happened while running PhysicalDiskDriveInfo , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }

    /**
     * Same cscript pattern as the system information probe, applied to the IIS script.
     */
    public static String runIISInformationProbe(){
        try{
            String vbsPath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "IISInformation.vbs";
            vbsPath = '"' + vbsPath + '"';
            String command = "cscript //NoLogo "+ vbsPath;
            System.out.println("Command is : "+command);

            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runIISInformationProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }

    /**
     * Same cscript pattern, applied to the NLB script; runNLBInfoProbeAgent runs the PowerShell
     * version.
     */
    public static String runNLBInformationProbe() {
        try{
            String vbsPath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "NLBInformation.vbs";
            vbsPath = '"' + vbsPath + '"';
            String command = "cscript //NoLogo "+ vbsPath;
            System.out.println("Command is : "+command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runNLBInformationProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * Runs the given batch text by writing it to a UUID-named .bat file in the temp folder,
     * executing that file and then deleting it. The text therefore follows batch-file rules rather
     * than command-line quoting, and, unlike the probe paths, tempPath is passed without quotes.
     */
    public static String runCommand(String command){
        try{
            String tempPath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "temp" + File.separator + DiscoveryUtils.generateNewUUID()+".bat";
            DiscoveryUtils.writeFile(tempPath, command);
            System.out.println("Command is : "+ tempPath);
            CommandResult result = CommandRunner.runCommandAndGetOutput(tempPath, null, 2000);
            new File(tempPath).delete();
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running bat file , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * Chooses the Mac script when the OS text contains Mac OS and the Linux script otherwise, then
     * runs it through bash -c. The OS lookup sits before the try, so an exception there propagates
     * instead of becoming a failed result.
     */
    public  static String runLinuxMACSystemInfoProbe(){
        String osName = DiscoveryUtils.getOSInfo();
        String probePath = "";
        System.out.println("runLinuxSystemInfoProbe");
        try {
            if (osName.contains("Mac OS")) {
                probePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "mac" + File.separator + "probe" + File.separator + "MACSystemInfo.sh";
            } else {
                probePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "Linux" + File.separator + "probe" + File.separator + "LinuxSystemInfo.sh";
            }
            System.out.println("path of liux sh file : " + probePath);
            String command = '"' + probePath + '"';
            System.out.println("Command is : " + command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(new String[] {"bash", "-c", probePath}, null, null,2000);
            System.out.println("result of linux: " + result.getOutput());
            System.out.println("ll:-" + result.getOutput());
            return result.toString();
        } catch (Exception e) {
            _log.error(CLASSNAME, "Exception happened while running runWindowsSystemInformationProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }

    /**
     * Same Mac or Linux choice for the package script, and here too the OS lookup runs outside the
     * try.
     */
    public  static String runPackageInformationProbe(){
        String packageProbePath = "";
        String osName = DiscoveryUtils.getOSInfo();
        try {
            if (osName.contains("Mac OS")) {
                packageProbePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "mac" + File.separator + "probe" + File.separator + "PackagesInformation.sh";
            } else {
                packageProbePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "Linux" + File.separator + "probe" + File.separator + "PackagesInformation.sh";
            }
            System.out.println("path of package sh file : " + packageProbePath);
            System.out.println("Command is : " + packageProbePath);
            CommandResult result = CommandRunner.runCommandAndGetOutput(new String[] {"bash", "-c", packageProbePath}, null, null,2000);
            System.out.println("result of package: " + result.getOutput());
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runWindowsSystemInformationProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * Same Mac or Linux choice for the IP connection script; here the OS lookup is inside the try,
     * so its failure also becomes a failed result.
     */
    public static String runIPConnectionLinuxMACProbe(){
        try {
            String osName = DiscoveryUtils.getOSInfo();
            String ipConnectionProbePath = "";
            if (osName.contains("Mac OS")) {
                ipConnectionProbePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "mac" + File.separator + "probe" + File.separator + "IPconnectionMAC.sh";
            } else {
                ipConnectionProbePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "Linux" + File.separator + "probe" + File.separator + "IPconnectionUnix.sh";
            }
            System.out.println("path of ipconnection sh file : " + ipConnectionProbePath);
            String command = '"' + ipConnectionProbePath + '"';
            System.out.println("Command is : " + command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(new String[] {"bash", "-c", ipConnectionProbePath}, null, null,2000);
            System.out.println("result of ipconnection: " + result.getOutput());
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runWindowsSystemInformationProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * PowerShell counterpart of runNLBInformationProbe; it logs the exit code and output before
     * returning the result text.
     */
    public static String runNLBInfoProbeAgent() {
        try{
            String filePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "NLBInformation.ps1";
            String command = "powershell.exe -ExecutionPolicy Bypass -File "+'"' + filePath + '"';
            _log.info(CLASSNAME,"Command is : "+ command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            _log.info(CLASSNAME,"Result Exit code : " + result.getExitCode() + " output : "+result.getOutput());
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runIPConnectionWindowsProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
    /**
     * PowerShell counterpart of runWindowsSystemInformationProbe, and the only method here that
     * passes 3000 rather than 2000 as the CommandRunner limit.
     */
    public static String runWindowsSystemInformationProbeAgent() {
        _log.info(CLASSNAME,"runWindowsSystemInformationProbeAgent: ");
        try{
            String filePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "WindowsSystemInformation.ps1";
            String command = "powershell.exe -ExecutionPolicy Bypass -File "+'"' + filePath + '"';
            _log.info(CLASSNAME,"Command is : "+ command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 3000);
            _log.info(CLASSNAME,"Result Exit code : " + result.getExitCode() + " output : "+result.getOutput());
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runIPConnectionWindowsProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }

    /**
     * PowerShell counterpart of runIISInformationProbe, logging the exit code and output before
     * returning the result text.
     */
    public static String runIISInformationProbeAgent() {
        try{
            String filePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "IISInformation.ps1";
            String command = "powershell.exe -ExecutionPolicy Bypass -File "+'"' + filePath + '"';
            _log.info(CLASSNAME,"Command is : "+ command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            _log.info(CLASSNAME,"Result Exit code : " + result.getExitCode() + " output : "+result.getOutput());
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runIPConnectionWindowsProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }

    /**
     * PowerShell counterpart of runHyperVHostInformationProbe, following the same run, log and
     * return steps as the other agent variants.
     */
    public static String runHyperVHostInformationProbeAgent() {
        try{
            String filePath = DiscoveryUtils.getDiscoveryClientHome() + File.separator + "scripts" + File.separator + "windows" + File.separator + "probe" + File.separator + "HyperVHostInformation.ps1";
            String command = "powershell.exe -ExecutionPolicy Bypass -File "+'"' + filePath + '"';
            _log.info(CLASSNAME,"Command is : "+ command);
            CommandResult result = CommandRunner.runCommandAndGetOutput(command, null, 2000);
            _log.info(CLASSNAME,"Result Exit code : " + result.getExitCode() + " output : "+result.getOutput());
            return result.toString();
        }catch (Exception e){
            _log.error(CLASSNAME, "Exception happened while running runIPConnectionWindowsProbe , exception : " + e.getMessage());
            e.printStackTrace();
            return new CommandResult(false, -1, "Exception occured, exception : " + e.getMessage()).toString();
        }
    }
}
