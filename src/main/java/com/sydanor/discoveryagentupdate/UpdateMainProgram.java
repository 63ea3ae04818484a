/*
 * Entry point: takes the working directory as the install home and passes the command line and
 * os.name to UpdateAgent.beginAgentUpdate. On Windows it requests a service start in the finally
 * block. Static fields initialize in textual order: the DISCOVERY_CLIENT_HOME property, then the
 * logger, then home, then agentVersion. getAgentVersion reads home, so if agentVersion were
 * declared above home it would be built from a null home.
 */
package com.sydanor.discoveryagentupdate;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

public class UpdateMainProgram {

	private static final String CLASSNAME = "DiscoveryUpdateMain";

	// must be set before the logger is initialized
	static {
		System.setProperty("DISCOVERY_CLIENT_HOME", new File("").getAbsolutePath());
	}

	public static LoggerUtilsForUpdates _log = LoggerUtilsForUpdates.getLoggerInstance();
	public static String home = new File("").getAbsolutePath();
	public static String agentVersion = getAgentVersion();

	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException, JAXBException {

		// For example "Linux" or "Windows 10"; the value decides the update path.
		String OSType = java.lang.System.getProperty("os.name");

		try {

			// UpdateLogger builds its log directory from this value.
			UpdateConstant.installedHome = new File("").getAbsolutePath();

			UpdateAgent.beginAgentUpdate(args, OSType);

		} catch (Exception e) {
			e.printStackTrace();
			_log.info(CLASSNAME, "Error Message : " + e.getClass() + " -> " + e.getMessage());
				_log.info(CLASSNAME, "Quitting update program due to above error");
		} finally {
			
			if (OSType.contains("Windows") || OSType.contains("windows")) {
				boolean startServiceStatus = Utils.startDiscoveryAgent();
				if (startServiceStatus) {
					_log.info(CLASSNAME, "Start service request to SC.exe done successfully");
				} else {
					_log.info(CLASSNAME, "Failed to start service SydanorDiscoveryApplication");
				}
			}
		}
	}

	public static String getAgentVersion() {

		try {
			String versionFile = home + File.separator + "version.txt";
			String out = FileUtils.readFileToString(new File(versionFile));
			// CRLF becomes LF, and a trailing newline is kept; a missing file gives an empty
			// string.
			out = out.replaceAll("\r\n", "\n");

			return out;
		} catch (IOException e) {
			return "";
		}

	}

}
