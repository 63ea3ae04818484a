/*
 * Applies a series of versioned update packages to the installed agent. beginAgentUpdate stops the
 * service on Windows and sorts the version arguments. For each version in ascending order it
 * unzips temp/DiscoveryAgentUpdate/update-<ver>.zip under the working directory and reads
 * update_prototype.xml through JAXB into an Update. It then deletes files and folders, creates
 * folders, alters configuration and property files, moves new files in and removes the zip. The
 * paths and lists for the version being applied are kept in UpdateConstant's static fields, and
 * the finally block restarts the agent whatever happened.
 */
package com.sydanor.discoveryagentupdate;

import com.sydanor.discoveryagentupdate.pojo.FilePojo;
import com.sydanor.discoveryagentupdate.pojo.Update;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;

import java.io.File;
import java.io.StringReader;
import java.lang.module.ModuleDescriptor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class UpdateAgent {

	private static final String CLASSNAME = "UpdateAgent";
	/**
	 * Reading this field triggers LoggerUtilsForUpdates' static block if it has not run yet.
	 */
	public static LoggerUtilsForUpdates _log = LoggerUtilsForUpdates.getLoggerInstance();
	public static String url = "";


	public static void main(String[] args) {

		DiscoveryClient.properties = DiscoveryUtils.loadConfigFile();
		DiscoveryClient.agentVersion = DiscoveryUtils.getAgentVersion();

	}

	public static void beginAgentUpdate(String[] arguments, String osType) {
			_log.info(CLASSNAME, "OS Type : " + osType);

		try {

			// The match is a substring test on two spellings, so "LINUX" reaches the unknown
			// branch and returns before any update.
			if (osType.contains("Linux") || osType.contains("linux")) {
				_log.info(CLASSNAME, "Linux Update");
			} else if (osType.contains("Windows") || osType.contains("windows")) {
				Utils.stopDiscoveryAgentWindows();
				_log.info(CLASSNAME, "Sleeping for 2 seconds, after stopping the service");
				// Gives the stopped service time to exit before its files are changed.
				Thread.sleep(2000);
				_log.info(CLASSNAME, "Stopped Agent");
			} else {
					_log.info(CLASSNAME, "Unknown Platform type" + " : " + osType + " so quitting updates");
				
				return;
			}
				_log.info(CLASSNAME, "Started Agent Update");

			int index = 0;

			// on Windows the first argument is skipped
			if (osType.contains("Linux") || osType.contains("linux")) {
				index = 0;
			} else {
				// Any platform that is not Linux skips arguments[0].
				index = 1;
			}

			// Get different versions from argument and sort them
			Set<String> versions = new HashSet<String>();

			// The HashSet drops repeated versions, so "1.0.2 1.0.2" applies 1.0.2 once.
			for (int i = index; i < arguments.length; i++) {
				versions.add(arguments[i]);
				_log.info(CLASSNAME, arguments[i]);
			}
			// Versions are compared part by part as numbers, so "1.0.9" comes before "1.0.10". The
			// LinkedHashSet keeps that order for the loop.
			Set<String> versionsorted = versions.stream().sorted(Comparator.comparing(ModuleDescriptor.Version::parse))
					.collect(Collectors.toCollection(LinkedHashSet::new));
			_log.info(CLASSNAME, versions.toString());

			// Each version is applied in full before the next. A break ends all remaining
			// versions, but the finally block still restarts the agent.
			for (String ver : versionsorted) {

				_log.info(CLASSNAME, "Started with the Update : " + ver);

				// UpdateMainProgram.home is the working directory.
				String folderName = UpdateMainProgram.home + File.separator + "temp" + File.separator + "DiscoveryAgentUpdate";

				String zipFileName = "update-" + ver + ".zip";

				String fileName = "update-" + ver;

				_log.info(CLASSNAME, " File selected to update" + folderName + "/" + zipFileName);

				// For ver "1.2.3" the zip is .../temp/DiscoveryAgentUpdate/update-1.2.3.zip and it
				// is extracted to .../temp/DiscoveryAgentUpdate/update-1.2.3.
				UpdateConstant.zipFileLocation = folderName + File.separator + zipFileName;

				UpdateConstant.extractFolder = folderName + File.separator + fileName;

				if (UpdateConstant.zipFileLocation == null) {

					_log.error(CLASSNAME, "Downloaded ZIP location is not available, can not proceed further");
					break;
				}

				try {
					ZipFile zipFile = new ZipFile(UpdateConstant.zipFileLocation);
						_log.info(CLASSNAME, "Extract Folder : " + UpdateConstant.extractFolder);
					// A ZipException here stops this version and every later one.
					zipFile.extractAll(UpdateConstant.extractFolder);
				} catch (ZipException e) {

					_log.error(CLASSNAME, "Error Message : " + e.getClass() + " -> " + e.getMessage());
					_log.error(CLASSNAME, "ZIP is corrupted");
					_log.error(CLASSNAME, "Updates are terminated");
					break;
				}

				String updateFileLocation = UpdateConstant.extractFolder + File.separator + "update_prototype.xml";
				_log.info(CLASSNAME, "updateFileLocation:" + updateFileLocation);

				StringReader reader = Utils.readAFileToString(updateFileLocation);

				JAXBContext jaxbContext = JAXBContext.newInstance(Update.class);

				Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

				Update update = (Update) jaxbUnmarshaller.unmarshal(reader);

				// New lists for each version, so entries from one package never carry over into
				// the next.
				UpdateConstant.foldersToAdd = new ArrayList<String>();
				UpdateConstant.filesToAdd = new ArrayList<FilePojo>();

				Utils.findAllFileAndFoldersToAdd();
				// extract files/folders to delete
				UpdateConstant.foldersToDelete = Utils.extractFoldersToDeleteFromUpdatePojo(update);
				// Deletions run first, then folder creation, configuration changes and file moves.
				// A failed step is only logged, and the rest of the version still runs.
				UpdateConstant.filesToDelete = Utils.extractFilesToDeleteFromUpdatePojo(update);
				// delete specific files
				for (String f : UpdateConstant.filesToDelete) {
					boolean flag = Utils.deleteFileOrFolder(f);
					if (flag) {
						_log.info(CLASSNAME, "File " + f + " deleted.");
					} else {
						_log.error(CLASSNAME, "Error in deleting file " + f);
					}
				}
				// delete folders
				for (String f : UpdateConstant.foldersToDelete) {
					boolean flag = Utils.deleteFileOrFolder(f);
					if(flag){
						_log.info(CLASSNAME, "Folder " + f + " deleted.");
					}else{
						_log.error(CLASSNAME, "Error in deleting folder " + f);
					}
				}

				// create Folders
				for (String f : UpdateConstant.foldersToAdd) {
					boolean flag = Utils.createNewDirectory(f);
					if(flag){
						_log.info(CLASSNAME, "Folder " + f + " added.");
					}else{
						_log.error(CLASSNAME, "Error in adding folder " + f + ". (may be already present)");
					}
				}

				// alter configurations
				Utils.alterConfigurationFiles(update);
				Utils.alterPropertiesFiles(update);

				// move files
				for (FilePojo f : UpdateConstant.filesToAdd) {
					// Moves run after the folders are created, so targets placed in new folders
					// have a parent.
					boolean flag = Utils.moveFile(f.getSource(),f.getTarget());
					if(flag){
						_log.info(CLASSNAME, "File " + f.getTarget() + " added.");
					}else{
						_log.error(CLASSNAME, "Error in adding file " + f.getTarget());
					}
				}

				_log.info(CLASSNAME, "Sleeping for 2 seconds, after one set of updates");
				Thread.sleep(2000);

				// deleting ZIP files
						_log.info(CLASSNAME, " Delete Update Zip Files from Directory \n" + UpdateConstant.zipFileLocation);
						// The zip is removed only after its version has been applied; on an
						// exception it stays in place.
						File zipFile = new File(UpdateConstant.zipFileLocation);
						if (zipFile.exists()) {
							zipFile.delete();
						}
			}
		} catch (Exception e) {
			// Any exception other than a ZipException ends the whole loop, so later versions are
			// skipped.
			_log.error(CLASSNAME, e.getMessage());
				_log.info(CLASSNAME, "Error Message : " + e.getClass() + " -> " + e.getMessage());
				_log.info(CLASSNAME, "Quitting update program due to above error");
		} finally {
			// Linux restarts here even though it was never stopped above.
			if (osType.contains("Linux") || osType.contains("linux")) {
				Utils.startDiscoveryAgentLinux();
			} else if (osType.contains("Windows") || osType.contains("windows")) {
				boolean startServiceStatus = Utils.startDiscoveryAgent();
				if (startServiceStatus) {
					_log.info(CLASSNAME, "Start service request to SC.exe done successfully");
				} else {
					_log.error(CLASSNAME, "Failed to start service SydanorDiscoveryApplication");
				}
			}
		}

	}
	
	/**
	 * "5.1.23" and "12.1.23" give 23. "42" falls through and gives 42. "5.1.2a" reaches parseInt on
	 * the full string and throws NumberFormatException.
	 */
	public static Integer getRevisionFromVersion(String version) {
		
		String revison = "0";
		
		Pattern pattern = Pattern.compile("^[0-9]+[.][0-9]+[.](.+?)$");
		Matcher matcher = pattern.matcher(version);

		if (matcher.find()) {
			revison = matcher.group(1);
			if(revison.matches("^(\\d+?)$")) {
				pattern = Pattern.compile("^(\\d+?)$");
				matcher = pattern.matcher(revison);
				matcher.find();
				return Integer.parseInt(matcher.group(1));
			}
		}
		// Also reached when the version lacks two leading numeric parts, as with "42".
		return Integer.parseInt(version);
	}
}
