/*
 * Provides the static helpers an agent update run relies on: downloading an update archive,
 * optionally through a proxy read from the client's config.properties, mapping extracted files and
 * the update's delete lists onto the install home, editing XML and properties files in place,
 * stopping and starting the agent service on Windows or Linux, and turning many date text formats
 * into epoch milliseconds. State is shared through static fields of UpdateConstant: DownloadFile
 * sets tempFolder and extractFolder, which findAllFileAndFoldersToAdd later walks to fill
 * foldersToAdd and filesToAdd, so the download must run first. Every path taken from an update
 * description passes isWithinInstalledHome before it is joined to installedHome. Most methods
 * report failure by logging or printing and returning false, null, 0 or an empty list rather than
 * throwing.
 */
package com.sydanor.discoveryagentupdate;

import com.sydanor.discoveryagentupdate.pojo.AddConfiguration;
import com.sydanor.discoveryagentupdate.pojo.AddProperties;
import com.sydanor.discoveryagentupdate.pojo.Configuration;
import com.sydanor.discoveryagentupdate.pojo.ConfigurationFiles;
import com.sydanor.discoveryagentupdate.pojo.Configurations;
import com.sydanor.discoveryagentupdate.pojo.DeleteConfiguration;
import com.sydanor.discoveryagentupdate.pojo.DeleteFiles;
import com.sydanor.discoveryagentupdate.pojo.DeleteProperties;
import com.sydanor.discoveryagentupdate.pojo.FilePojo;
import com.sydanor.discoveryagentupdate.pojo.FolderPojo;
import com.sydanor.discoveryagentupdate.pojo.PropertiesPojo;
import com.sydanor.discoveryagentupdate.pojo.Property;
import com.sydanor.discoveryagentupdate.pojo.PropertyFiles;
import com.sydanor.discoveryagentupdate.pojo.Update;
import com.sydanor.discoveryagentupdate.pojo.UpdateFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Utils {
	/**
	 * Tag passed as the first argument of every log call in this class.
	 */
	private static final String CLASSNAME = Utils.class.getSimpleName();
	public static LoggerUtilsForUpdates _log = LoggerUtilsForUpdates
			.getLoggerInstance();
	/**
	 * Cached home directory of the discovery client, filled lazily by getDiscoveryClientHome; a
	 * value assigned here beforehand is used without any lookup.
	 */
	public static String DISCOVERY_CLIENT_HOME;

	/**
	 * Reads the whole file at the given path into memory and wraps it in a StringReader. Each line
	 * is re-terminated with \n, so CRLF endings come back as LF and a last line without a
	 * terminator gains one. On an IOException the stack trace is printed and the reader holds
	 * whatever was read before the failure, which is empty when the file cannot be opened.
	 */
	public static StringReader readAFileToString(String str) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			br = new BufferedReader(new FileReader(str));
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		StringReader reader = new StringReader(sb.toString());
		return reader;
	}

	/**
	 * Parses a WMI datetime that carries a real offset, e.g. 20240115103045.123456+060, which is
	 * rebuilt as 20240115103045.123+0100 and parsed with the Z pattern. Callers must pass a string
	 * matching the pattern: with no match, group() throws IllegalStateException. dateParser checks
	 * the same shape before calling.
	 */
	public static long convertWMICTimezoneDateToTimestamp(String wmicDate)
			throws ParseException {
		Pattern pattern = Pattern
				.compile("^([0123456789]{14})[.]([0123456789]{6})([+-][0123456789]{3,4})$");
		Matcher matcher = pattern.matcher(wmicDate);
		matcher.find();
		String datePart = matcher.group(1);
		String microSecondPart = matcher.group(2);
		String timeZone = matcher.group(3);

		StringBuilder builder = new StringBuilder();
		builder.append(datePart);
		builder.append(".");
		// Only the first three of the six fraction digits are kept, so microseconds are truncated
		// to milliseconds, not rounded.
		String milliSecond = microSecondPart.substring(0, 3);
		builder.append(milliSecond);
		// a three-digit offset counts minutes: "+330" becomes "+0530"
		if (timeZone.length() == 4) {
			int minutes = Integer.parseInt(timeZone.substring(1));
			timeZone = timeZone.substring(0, 1)
					+ String.format("%02d%02d", minutes / 60, minutes % 60);
		}
		builder.append(timeZone);
		String newDate = builder.toString();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss.SSSZ");
		Date parsedDate = dateFormat.parse(newDate);
		return parsedDate.getTime();
	}

	/**
	 * Handles WMI datetimes whose fraction and offset are masked with asterisks, e.g.
	 * 20240115103045.******+***. Only the 14-digit date and time is parsed, in the JVM's default
	 * time zone, since no offset is available.
	 */
	public static long convertWMICDateToTimestamp(String wmicDate)
			throws ParseException {

		Pattern pattern = Pattern
				.compile("^([0123456789]{14})[.]([*]{6})([+-][*]{3,4})$");
		Matcher matcher = pattern.matcher(wmicDate);
		matcher.find();
		String datePart = matcher.group(1);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date parsedDate = dateFormat.parse(datePart);
		return parsedDate.getTime();
	}

	/**
	 * Turns a date string of unknown format into epoch milliseconds, returning 0 for null or for
	 * text no branch accepts. The two WMI shapes are checked first by regex; then the
	 * SimpleDateFormat patterns are tried in the order written, and the first whose parse succeeds
	 * wins. Parsing is lenient and reads from the start of the text, so order decides which
	 * pattern handles an input: 01/15/2024 10:30:00 PM is taken by the first pattern, while
	 * 01/15/2024 fails the first two and is taken by the third.
	 */
	public static Long dateParser(String input) {

		if (input == null) {
			return 0L;
		}

		// A failure here is swallowed and falls through to the later checks, so a WMI-shaped
		// string that does not parse still reaches the pattern chain.
		if (input.matches("^[\\d]{14}[.][\\d]{6}[+-][\\d]{3,4}$")) {
			try {
				return convertWMICTimezoneDateToTimestamp(input);
			} catch (Exception e) {
			}

		}

		// Masked WMI form; unlike the branch above, a parse failure here is printed before falling
		// through.
		if (input.matches("^[\\d]{14}[.][*]{6}[+-][*]{3,4}$")) {
			try {
				return convertWMICDateToTimestamp(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy hh:mm:ss a");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();
		} catch (Exception e1) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"MM/dd/yyyy HH:mm:ss");
				Date parsedDate = dateFormat.parse(input);
				return parsedDate.getTime();
			} catch (Exception e2) {
				try {

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"MM/dd/yyyy");
					Date parsedDate = dateFormat.parse(input);
					return parsedDate.getTime();
				} catch (Exception e3) {
					try {
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd-MM-yyyy hh:mm:ss a");
						Date parsedDate = dateFormat.parse(input);
						return parsedDate.getTime();
					} catch (Exception e4) {
						try {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"dd-MM-yyyy HH:mm:ss");
							Date parsedDate = dateFormat.parse(input);
							return parsedDate.getTime();
						} catch (Exception e5) {

							try {
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"dd-MM-yyyy");
								Date parsedDate = dateFormat.parse(input);
								return parsedDate.getTime();
							} catch (Exception e6) {
								try {
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"yyyyMMddHHmmss");
									Date parsedDate = dateFormat
											.parse(input);
									return parsedDate.getTime();
								} catch (Exception e7) {
									try {
										SimpleDateFormat dateFormat = new SimpleDateFormat(
												"yyyyMMdd");
										Date parsedDate = dateFormat
												.parse(input);
										return parsedDate.getTime();
									} catch (Exception e8) {
										try {
											SimpleDateFormat dateFormat = new SimpleDateFormat(
													"EEE MMM dd HH:mm:ss z yyyy");
											Date parsedDate = dateFormat
													.parse(input);
											return parsedDate.getTime();
										} catch (Exception e9) {
											try {
												SimpleDateFormat dateFormat = new SimpleDateFormat(
														"yyyy.MM.dd-HH.mm");
												Date parsedDate = dateFormat
														.parse(input);
												return parsedDate.getTime();
											} catch (Exception e10) {
												try {
													SimpleDateFormat dateFormat = new SimpleDateFormat(
															"dd-MMM-yy HH:mm:ss");
													Date parsedDate = dateFormat
															.parse(input);
													return parsedDate.getTime();
												} catch (Exception e11) {
													try {
														SimpleDateFormat dateFormat = new SimpleDateFormat(
																"dd-MMM-yy");
														Date parsedDate = dateFormat
																.parse(input);
														return parsedDate
																.getTime();
													} catch (Exception e12) {
														try {
															SimpleDateFormat dateFormat = new SimpleDateFormat(
																	"MM\\dd\\yyyy");
															Date parsedDate = dateFormat
																	.parse(input);
															return parsedDate
																	.getTime();
														} catch (Exception e13) {
															try {
																SimpleDateFormat dateFormat = new SimpleDateFormat(
																		"dd.MM.yyyy");
																Date parsedDate = dateFormat
																		.parse(input);
																return parsedDate
																		.getTime();
															} catch (Exception e14) {
																try {
																	SimpleDateFormat dateFormat = new SimpleDateFormat(
																			"MMM dd HH:mm:ss yyyy z");
																	Date parsedDate = dateFormat
																			.parse(input);
																	return parsedDate
																			.getTime();
																} catch (Exception e15) {
																	// Hex forms are tried only after every text pattern
																	// has failed. Sixteen lowercase hex digits are read
																	// as a FILETIME value, and eight or eleven
																	// colon-separated byte pairs go to
																	// convertGroupedHexToTimestamp. Uppercase hex
																	// matches neither pattern and ends in 0.
																	if (input
																			.matches("^[0123456789abcdef]{16}$")) {
																		try {
																			return convertHexDateToTimestamp(input);
																		} catch (Exception ex) {
																		}
																	}
																	if ((input
																			.matches("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}$"))
																			|| (input
																					.matches("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}$"))) {
																		try {
																			return convertGroupedHexToTimestamp(input);
																		} catch (Exception ex) {
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Reached when no branch returned, including when a regex-selected converter threw.
		return 0L;
	}

	/**
	 * Decodes a colon-separated hex byte list such as 07:e8:01:0f:0a:1e:2d:00. The first two bytes
	 * together form the year (0x07e8 = 2024), and the next five single bytes are month, day, hour,
	 * minute and second (1, 15, 10, 30, 45). Each field is pulled by its own anchored regex, where
	 * (.+?) stops at the next colon. The seconds field needs a colon after it, so at least eight
	 * groups are required, and bytes after the seventh are ignored. The result is parsed in the
	 * default time zone.
	 */
	public static long convertGroupedHexToTimestamp(String hDate)
			throws Exception {
		Pattern pattern = Pattern.compile("^[0-9a-f]{2}:[0-9a-f]{2}");
		Matcher matcher = pattern.matcher(hDate);
		matcher.find();

		Integer year = Integer.parseInt(matcher.group(0).replace(":", ""), 16);

		pattern = Pattern.compile("^[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();

		Integer month = Integer.parseInt(matcher.group(1), 16);

		pattern = Pattern
				.compile("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();

		Integer date = Integer.parseInt(matcher.group(1), 16);

		pattern = Pattern
				.compile("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();

		Integer hour = Integer.parseInt(matcher.group(1), 16);

		pattern = Pattern
				.compile("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();

		Integer minute = Integer.parseInt(matcher.group(1), 16);

		pattern = Pattern
				.compile("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();

		Integer second = Integer.parseInt(matcher.group(1), 16);

		// Numbers are joined without padding, e.g. 15-1-2024 10:30:45, which the dd-MM-yyyy
		// HH:mm:ss pattern still parses because numeric fields accept fewer digits when parsing.
		String finalDate = date + "-" + month + "-" + year + " " + hour + ":"
				+ minute + ":" + second;

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd-MM-yyyy HH:mm:ss");
		Date parsedDate = dateFormat.parse(finalDate);
		return parsedDate.getTime();
	}

	// Interprets the hex value as a Windows FILETIME (100-nanosecond intervals since 01/01/1601)
	public static Long convertHexDateToTimestamp(String hDate) throws Exception {
		// The 16 hex digits are split into high and low 32-bit words and recombined below as high
		// × 2^32 + low.
		String hPart = hDate.substring(0, 8);
		String lPart = hDate.substring(8, hDate.length());

		Long highPart = Long.parseLong(hPart, 16);
		Long lowPart = Long.parseLong(lPart, 16);

		Double intInstalledOn = Double.valueOf(highPart.longValue()
				* Math.pow(2.0D, 32.0D) + lowPart.longValue());
		// Dividing by 6.0E8, then by 1440, then multiplying by 24·60·60·1000 nets to dividing the
		// 100-nanosecond count by 10,000, which gives milliseconds.
		intInstalledOn = Double.valueOf(intInstalledOn.doubleValue() / 6.0E8D);
		intInstalledOn = Double.valueOf(intInstalledOn.doubleValue() / 1440.0D);
		long elapsed = (long) (intInstalledOn.doubleValue() * 24.0D * 60.0D
				* 60.0D * 1000.0D);

		// The 1601 start date is parsed in the default time zone, so the elapsed time is added to
		// local midnight of that day.
		String d = "01/01/1601";
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

		Date parsedDate = dateFormat.parse(d);
		return Long.valueOf(parsedDate.getTime() + elapsed);
	}

	/**
	 * Deletes a directory recursively through Commons IO, or a single file through File.delete. A
	 * directory returns true once deleteDirectory finishes. A file returns File.delete's own
	 * result, which is false for a missing path. Any exception is printed and yields false.
	 */
	public static boolean deleteFileOrFolder(String location) {
		try {
			File f = new File(location);
			if (f.isDirectory()) {
				FileUtils.deleteDirectory(f);
				return true;
			} else
				return f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies from to to, overwriting an existing target; the source stays in place. Returns false
	 * after printing the stack trace when the copy fails, for example when the target's parent
	 * directory does not exist.
	 */
	public static boolean moveFile(String from, String to) {
		Path source = Paths.get(from);
		Path target = Paths.get(to);
		try {
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Creates the directory along with any missing parents. mkdirs also returns false when the
	 * directory already exists, so false does not always mean failure.
	 */
	public static boolean createNewDirectory(String location) {
		File file = new File(location);
		boolean success = file.mkdirs();
		return success;
	}

	/**
	 * Appends data as a new line to the given file, echoing it to standard output first. The
	 * newline goes before the text, so each entry starts on its own line and a newly created file
	 * begins with an empty line. Commons IO writes in append mode using the platform default
	 * charset.
	 */
	public static boolean appendToFile(String logFileName, String data) {
		try {
			System.out.println(data);
			data = "\n" + data;
			File logfile = new File(logFileName);
			if (!logfile.exists()) {
				logfile.createNewFile();
			}
			FileUtils.writeStringToFile(logfile, data, true);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Starts the Windows service named by UpdateConstant.SERVICE through SC.exe START and logs the
	 * PID and STATE lines from its output, falling back to 0 and UNKNOWN when a line is absent.
	 * MULTILINE lets ^ and $ match each output line. The result is true whenever the command runs
	 * without an exception, whatever state the service reports.
	 */
	public static boolean startDiscoveryAgent() {
		try {
			String[] scStartCommand = new String[] { "SC.exe", "START",
					UpdateConstant.SERVICE };
			final String output = UpdateCommandRunner.runCommand(scStartCommand);
			System.out.println(output);
			Pattern pattern = Pattern.compile("^\\s+PID\\s+[:]\\s+(.+?)$", Pattern.MULTILINE);
			Matcher matcher = pattern.matcher(output);
			String pid = matcher.find() ? matcher.group(1) : "0";

			pattern = Pattern.compile("^\\s+STATE\\s+[:]\\s+(.+?)$", Pattern.MULTILINE);
			matcher = pattern.matcher(output);
			String state = matcher.find() ? matcher.group(1) : "UNKNOWN";
			_log.info(CLASSNAME, "Service start command ran successfully");
			_log.info(CLASSNAME,
					"SydanorDiscoveryApplication should be start with " + pid
							+ " PID and current service state is " + state);
			return true;
		} catch (Exception e) {
			_log.error(CLASSNAME,
					"Could not stop Sydanor Discovery Application service. Exception : "
							+ e.getMessage());
		}
		return false;
	}

	/**
	 * Walks every path under UpdateConstant.extractFolder, including the folder itself, and queues
	 * matching targets under installedHome: directories into foldersToAdd, and files into
	 * filesToAdd as source/target pairs. The relative part is found by removing the extractFolder
	 * text from the absolute path, so extractFolder must be absolute and in the same form
	 * Files.walk produces. The remainder keeps its leading separator, which is why no separator is
	 * inserted before it.
	 */
	public static void findAllFileAndFoldersToAdd() throws IOException {
		try (Stream<Path> paths = Files.walk(Paths
				.get(UpdateConstant.extractFolder))) {
			paths.forEach(filePath -> {
				String relativePath = filePath.toAbsolutePath().toString()
						.replace(UpdateConstant.extractFolder, "");
				if (Files.isDirectory(filePath)) {
					// The walk's root reduces to an empty string and is skipped, so the install
					// home itself is never queued.
					if (relativePath.trim().equals(""))
						return;
					String targetDir = UpdateConstant.installedHome
							+ relativePath;
					_log.info(CLASSNAME, "targetDir : " + targetDir);
					UpdateConstant.foldersToAdd.add(targetDir);
				}
				if (Files.isRegularFile(filePath)) {
					String targetFile = UpdateConstant.installedHome
							+ relativePath;
					String sourceFile = filePath.toString();
					_log.info(CLASSNAME, " UpdateConstant.filesToAdd : "
							+ UpdateConstant.filesToAdd);
					UpdateConstant.filesToAdd.add(new FilePojo(sourceFile,
							targetFile));
				}
			});
		}
	}

	/**
	 * Turns the update's folder delete list into absolute paths under installedHome, skipping any
	 * name that resolves outside it. A missing UpdateFiles, DeleteFiles or folder list gives an
	 * empty list, never null.
	 */
	public static ArrayList<String> extractFoldersToDeleteFromUpdatePojo(
			Update update) {
		UpdateFiles updateFiles = update.getUpdateFiles();
		if (updateFiles == null) {
			_log.info(CLASSNAME, "No folder for delete");
			return new ArrayList<String>();
		}

		DeleteFiles deleteFiles = updateFiles.getDeleteFiles();
		if (deleteFiles == null) {
			_log.info(CLASSNAME, "No folder for delete");
			return new ArrayList<String>();
		}

		ArrayList<FolderPojo> folderPojos = deleteFiles.getFolderPojo();

		ArrayList<String> foldersToDelete = new ArrayList<String>();
		if (folderPojos != null)
			for (FolderPojo folderPojo : folderPojos) {
				if (!isWithinInstalledHome(folderPojo.getName())) {
					_log.info(CLASSNAME, "Skipping folder outside install home : "
							+ folderPojo.getName());
					continue;
				}
				String absPath = UpdateConstant.installedHome + File.separator
						+ folderPojo.getName();
				foldersToDelete.add(absPath);
			}
		return foldersToDelete;
	}

	/**
	 * Works like the folder variant above, applied to the file entries of DeleteFiles.
	 */
	public static ArrayList<String> extractFilesToDeleteFromUpdatePojo(
			Update update) {
		UpdateFiles updateFiles = update.getUpdateFiles();
		if (updateFiles == null) {
			_log.info(CLASSNAME, "No file for delete");
			return new ArrayList<String>();
		}

		DeleteFiles deleteFiles = updateFiles.getDeleteFiles();
		if (deleteFiles == null) {
			_log.info(CLASSNAME, "No file for delete");
			return new ArrayList<String>();
		}

		ArrayList<FilePojo> filePojos = deleteFiles.getFilePojo();

		ArrayList<String> filesToDelete = new ArrayList<String>();
		if (filePojos != null)
			for (FilePojo filePojo : filePojos) {
				if (!isWithinInstalledHome(filePojo.getName())) {
					_log.info(CLASSNAME, "Skipping file outside install home : "
							+ filePojo.getName());
					continue;
				}
				String absPath = UpdateConstant.installedHome + File.separator
						+ filePojo.getName();
				filesToDelete.add(absPath);
			}
		return filesToDelete;
	}

	/**
	 * Resolves relPath against installedHome, normalizes away . and .. segments, and accepts it
	 * only if the result still lies under the normalized home. Path.startsWith compares whole name
	 * elements, so with home /opt/app the name ../app2/x gives /opt/app2/x and is rejected, while
	 * sub/../x gives /opt/app/x and is accepted. A null relPath or installedHome, or an illegal
	 * path string, yields false.
	 */
	private static boolean isWithinInstalledHome(String relPath) {
		try {
			Path base = Paths.get(UpdateConstant.installedHome)
					.toAbsolutePath().normalize();
			Path target = Paths.get(UpdateConstant.installedHome, relPath)
					.toAbsolutePath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException | NullPointerException e) {
			return false;
		}
	}

	/**
	 * Edits each XML file listed in the update. The file is parsed with JDOM, named children of
	 * the root element are removed, new children are appended, and the whole document is written
	 * back over the file. Deletions run before additions, so for a tag listed in both, its first
	 * old occurrence is removed and the new one is appended at the end of the root. A file outside
	 * the install home, or one that fails to parse, is skipped and the rest continue.
	 */
	public static void alterConfigurationFiles(Update update) {
		ConfigurationFiles configurationFiles = update.getConfigurationFiles();
		if (configurationFiles == null) {
			_log.info(CLASSNAME, "No configuration file to edit");
			return;
		}

		ArrayList<Configurations> configurations = configurationFiles
				.getConfigurations();
		if (configurations != null)
			for (Configurations configuration : configurations) {
				String relPath = configuration.getFilePath();
				if (!isWithinInstalledHome(relPath)) {
					_log.error(CLASSNAME, "Skipping configuration file outside install home : "
							+ relPath);
					continue;
				}
				String absPath = UpdateConstant.installedHome + File.separator
						+ relPath;
				File structureXml = new File(absPath);

				SAXBuilder saxb = new SAXBuilder();
				Document document = null;
				Element rootElement = null;
				try {
					document = saxb.build(structureXml);
					rootElement = document.getRootElement();
				} catch (JDOMException | IOException e) {
					e.printStackTrace();
					continue;
				}

				DeleteConfiguration deleteConfiguration = configuration
						.getDeleteConfiguration();

				if (deleteConfiguration != null) {
					ArrayList<Configuration> deleteConfigurations = deleteConfiguration
							.getConfiguration();
					for (Configuration conf : deleteConfigurations) {
						String tagName = conf.getTagname();
						// JDOM's removeChild(String) removes only the first direct child of the
						// root with that name and no namespace; deeper or repeated tags stay.
						boolean removed = rootElement.removeChild(tagName);
						if (removed)
							_log.info(CLASSNAME, tagName
									+ " tag removed successfully from "
									+ absPath);
						else
							_log.info(CLASSNAME, tagName
									+ " tag could not remove or may not be present in "
									+ absPath);
					}
				}

				AddConfiguration addConfiguration = configuration
						.getAddConfiguration();

				if (addConfiguration != null) {
					ArrayList<Configuration> addConfigurations = addConfiguration
							.getConfiguration();
					for (Configuration conf : addConfigurations) {
						String tagName = conf.getTagname();
						String content = conf.getValue();

						// Each added tag becomes a new element holding the value as text, appended
						// after the root's existing content even when a tag of that name is
						// already present.
						Element element = new Element(tagName);
						element.addContent(content);

						rootElement.addContent(element);
						_log.info(CLASSNAME, tagName + " tag with value "
								+ content + " added to " + absPath);
					}
				}

				// The file is rewritten even when the update listed no changes for it.
				try {
					XMLOutputter xmlOutput = new XMLOutputter();
					FileOutputStream file = new FileOutputStream(absPath);

					xmlOutput.output(document, file);
					file.close();
					_log.info(CLASSNAME, absPath + " altered successfully.");
				} catch (Exception e) {
					e.printStackTrace();
					_log.error(CLASSNAME, "No luck. " + absPath
							+ " altering failed.");
				}
			}
	}

	/**
	 * Edits each listed properties file. The file is loaded into a Properties object, listed keys
	 * are removed, listed key/value pairs are set, and the result is stored back over the file.
	 * Because the rewrite goes through Properties.store, the file's original comments and key
	 * order are not kept, and a date comment line is written at the top. Files outside the install
	 * home, or that fail to load, are skipped.
	 */
	public static void alterPropertiesFiles(Update update) {
		PropertyFiles propertyFiles = update.getPropertyFiles();
		if (propertyFiles == null) {
			_log.info(CLASSNAME, "No properties file to edit");
			return;
		}

		ArrayList<PropertiesPojo> propertiesPojos = propertyFiles
				.getPropertiesPojo();
		_log.info(CLASSNAME,
				"propertyFiles.getPropertiesPojo():"
						+ propertyFiles.getPropertiesPojo());
		if (propertiesPojos != null)
			for (PropertiesPojo propertiesPojo : propertiesPojos) {
				String relPath = propertiesPojo.getFilePath();
				_log.info(CLASSNAME, "relPath:" + relPath);
				if (!isWithinInstalledHome(relPath)) {
					_log.error(CLASSNAME, "Skipping properties file outside install home : "
							+ relPath);
					continue;
				}
				String absPath = UpdateConstant.installedHome + File.separator
						+ relPath;

				Properties props = new Properties();
				FileInputStream in;

				try {
					in = new FileInputStream(absPath);
					props.load(in);

					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

				DeleteProperties deleteProperties = propertiesPojo
						.getDeleteProperties();

				if (deleteProperties != null) {
					ArrayList<Property> properties = deleteProperties
							.getProperty();
					for (Property property : properties) {
						Object removedObject = props.remove(property.getName());
						if (removedObject != null)
							_log.info(CLASSNAME, property.getName()
									+ " property removed successfully from "
									+ absPath);
						else {
							_log.info(CLASSNAME, property.getName()
									+ " property could not remove or may not be present in "
									+ absPath);
						}
					}
				}

				AddProperties addProperties = propertiesPojo
						.getAddProperties();

				if (addProperties != null) {
					ArrayList<Property> properties = addProperties
							.getProperty();
					for (Property property : properties) {
						// setProperty returns the key's previous value, so the first branch runs
						// when an existing key was overwritten and the else branch runs when the
						// key is new.
						Object addedObject = props.setProperty(
								property.getName(), property.getValue());
						if (addedObject != null)
							_log.info(CLASSNAME, property.getName()
									+ " property added with value "
									+ property.getValue() + " in " + absPath);
						else
							_log.info(CLASSNAME, property.getName()
									+ " property could not add in " + absPath);
					}
				}

				try {
					FileOutputStream out = new FileOutputStream(absPath);
					props.store(out, null);
					out.close();
					_log.info(CLASSNAME, absPath + " altered successfully.");
				} catch (IOException e) {
					e.printStackTrace();
					_log.error(CLASSNAME, "No luck. " + absPath
							+ " altering failed.");
				}
			}
	}

	/**
	 * Logs the sample path without its first character, the leading backslash.
	 */
	public static void main(String[] args) throws JDOMException, IOException {
		String path = "\\discoveryclient.jar";

		_log.info(CLASSNAME, path.substring(1, path.length()));

	}

	/**
	 * Finds the service's PID with SC.exe QUERYEX and force-kills it with TASKKILL /F; a PID of 0
	 * is logged as the agent not running. TASKKILL's output is checked only for a leading SUCCESS,
	 * to log it. The result is true unless running a command throws, including when no PID line is
	 * found or the kill does not succeed.
	 */
	public static boolean stopDiscoveryAgentWindows() {
		try {
			String[] scQueryCommand = new String[] { "SC.exe", "QUERYEX",
					UpdateConstant.SERVICE };
			String output = UpdateCommandRunner.runCommand(scQueryCommand);

			Pattern pattern = Pattern.compile("^\\s+PID\\s+[:]\\s+(.+?)$", Pattern.MULTILINE);
			Matcher matcher = pattern.matcher(output);
			if (matcher.find()) {
				String pid = matcher.group(1);
				_log.info(CLASSNAME,
						"Found out PID of SydanorDiscoveryAgent, PID : " + pid);
				if (!pid.trim().equals("0")) {
					String[] killCommand = new String[] { "TASKKILL.exe", "/F",
							"/PID", pid };
					output = UpdateCommandRunner.runCommand(killCommand);
					_log.info(CLASSNAME, "output" + output);
					if (output.startsWith("SUCCESS"))
						_log.info(CLASSNAME,
								"SydanorDiscoveryAgent service terminated successfully.");
				} else {
					_log.info(CLASSNAME,
							"SydanorDiscoveryAgent is already NOT running");
				}
			}
			return true;
		} catch (Exception e) {
			_log.error(CLASSNAME,
					"Could not stop SydanorDiscoveryAgent service. Exception : "
							+ e.getMessage());
		}
		return false;
	}

	/**
	 * Tries the stop commands in order from index i, recursing with i + 1 after each one whether
	 * it ran or threw. Every command from i to the last is attempted, and recursion ends once i
	 * reaches the array length of 3. Starting at 0 tries systemctl, then the service script, then
	 * killing any process whose ps line mentions discoveryclient.jar.
	 */
	public static void stopDiscoveryAgentLinux(int i) {

		try {
			_log.info(CLASSNAME, "Stopping Linux Agent");
			String[] stopLinuxAgentCmd = new String[] {
					"systemctl stop sydanor-agent",
					"service sydanor-agent stop",
					"kill -9 $(ps auwx | grep discoveryclient.jar | grep -v grep | awk '{print $2}')" };

			if (i >= stopLinuxAgentCmd.length) {
				return;
			}
			_log.info(CLASSNAME,
					"Executing stop command : " + stopLinuxAgentCmd[i]);
			UpdateCommandRunner.runCommand(stopLinuxAgentCmd[i]);
			i++;
			stopDiscoveryAgentLinux(i);

		} catch (Exception e) {
			i++;
			stopDiscoveryAgentLinux(i);
		}

	}

	/**
	 * Restarts the agent through bash: systemctl when the systemd unit file exists, otherwise the
	 * init.d script; if neither exists, the script exits with code 1. Output and the exit code are
	 * printed to standard output, and exceptions are printed, not rethrown.
	 */
	public static void startDiscoveryAgentLinux() {

		String command = "if [ -f /etc/systemd/system/sydanor-agent.service ]; then echo 'Found /etc/systemd/system/sydanor-agent.service'; echo 'Restarting sydanor-agent using systemctl'; systemctl restart sydanor-agent; elif [ -f /etc/init.d/sydanor-agent ]; then echo 'Found /etc/init.d/sydanor-agent'; echo 'Restarting sydanor-agent using service'; service sydanor-agent restart; else echo 'Neither /etc/systemd/system/sydanor-agent.service nor /etc/init.d/sydanor-agent exists'; exit 1; fi";

		ProcessBuilder processBuilder = new ProcessBuilder("bash", "-c",
				command);
		// Merges the script's stderr into its stdout so one reader sees both; reading the output
		// fully before waitFor keeps the script from blocking on a full pipe.
		processBuilder.redirectErrorStream(true);

		try {
			Process process = processBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
			}

			// Print any error output or logs
			BufferedReader errorReader = new BufferedReader(
					new InputStreamReader(process.getErrorStream()));
			while ((line = errorReader.readLine()) != null) {
				System.err.println(line);
			}

			int exitCode = process.waitFor();
			if (exitCode == 0) {
				System.out.println("Utils: Script executed successfully.");
			} else {
				System.out.println("Utils: Script failed with exit code: "
						+ exitCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloads the update archive from updateURL into
	 * <home>/temp/DiscoveryAgentUpdate/VDA<millis>.zip and returns that path, or null on failure.
	 * When getProxyCredentials returns entries, Apache HttpClient fetches through that proxy, with
	 * username/password credentials if proxyEnabledWithAuth is true, and only a 200 response is
	 * saved. Otherwise java.net.URL opens the stream directly. Both paths set
	 * UpdateConstant.tempFolder and UpdateConstant.extractFolder, the latter named after the
	 * archive without .zip, and later steps rely on these.
	 */
	public static String DownloadFile(String updateURL) {
		try {
			Map<String, String> proxyConfig = getProxyCredentials();
			// Mask the proxy password before logging the configuration
			Map<String, String> loggedProxyConfig = new HashMap<String, String>(proxyConfig);
			if (loggedProxyConfig.containsKey("proxyPassword")) {
				loggedProxyConfig.put("proxyPassword", "****");
			}
			_log.info(CLASSNAME, "proxyConfig:::::::" + loggedProxyConfig);
			if (!proxyConfig.isEmpty()) {
				CloseableHttpClient httpClient = null;
				try {
					HttpGet httpGet = new HttpGet(updateURL);
					HttpHost proxy = new HttpHost(proxyConfig.get("proxyHost"),
							Integer.parseInt(proxyConfig.get("proxyPort")));
					// Every non-empty map built by getProxyCredentials contains
					// proxyEnabledWithAuth, so this lookup has a value here.
					if (proxyConfig.get("proxyEnabledWithAuth").equalsIgnoreCase("true")) {
						CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
						Credentials proxyCredentials = new UsernamePasswordCredentials(
								proxyConfig.get("proxyUsername"),
								proxyConfig.get("proxyPassword"));
						credentialsProvider
								.setCredentials(
										new AuthScope(
												proxyConfig.get("proxyHost"),
												Integer.parseInt(proxyConfig
														.get("proxyPort"))),
										proxyCredentials);
						httpClient = HttpClients.custom().setProxy(proxy)
								.setDefaultCredentialsProvider(credentialsProvider).build();
					} else {
						httpClient = HttpClients.custom().setProxy(proxy).build();
					}

					CloseableHttpResponse response = httpClient.execute(httpGet);
					_log.info(CLASSNAME, "response:::::::" + response);
					_log.info(CLASSNAME, "response:::::::" + response.getStatusLine().getStatusCode());
					if (response.getStatusLine().getStatusCode() == 200) {
						_log.info(CLASSNAME, "response.getEntity().getContent():::::::" + response.getEntity().getContent());
						// download file
						InputStream is = response.getEntity().getContent();
						URL website = new URL(updateURL);
						_log.info(CLASSNAME, "Fetching from URL : " + updateURL);
						String tempDirectory = UpdateMainProgram.home;
						_log.info(CLASSNAME, "tempDirectory:" + tempDirectory);
						// The current time in milliseconds names both the archive and its extract
						// folder, e.g. VDA1705314645000.zip and
						// .../DiscoveryAgentUpdate/VDA1705314645000.
						String FileName = "VDA" + System.currentTimeMillis();
						String FileNameWithExt = FileName + ".zip";
						File tempFolder = new File(tempDirectory + File.separator + "temp");
						if (!tempFolder.exists()) {
							tempFolder.mkdirs();
						}
						UpdateConstant.tempFolder = tempDirectory + File.separator + "temp" + File.separator
								+ "DiscoveryAgentUpdate";
						UpdateConstant.extractFolder = tempDirectory + File.separator + "temp" + File.separator
								+ "DiscoveryAgentUpdate" + File.separator + FileName;
						String destination = UpdateConstant.tempFolder + File.separator + FileNameWithExt;
						File file = new File(UpdateConstant.tempFolder);
						if (!file.exists()) {
							// mkdir creates only one level, which is enough because the temp
							// parent was made with mkdirs just above.
							if (file.mkdir()) {
								_log.info(CLASSNAME, "Temporary directory is created !");
							} else {
								_log.info(CLASSNAME, "Failed to create temporary directory!");
							}
						}
						long t = System.currentTimeMillis();
						try (FileOutputStream fos = new FileOutputStream(destination); InputStream in = is) {
							// transferFrom with Long.MAX_VALUE copies until the blocking source
							// reaches end of stream; try-with-resources closes both the file and
							// the response stream.
							fos.getChannel().transferFrom(Channels.newChannel(in), 0, Long.MAX_VALUE);
						}
						t = System.currentTimeMillis() - t;
						int unit = (int) t;
						// Times above 1000 ms are reported in whole seconds, truncated, so 2500 ms
						// is logged as 2 seconds; shorter times are reported in milliseconds.
						if (unit > 1000) {
							unit = (int) (t / 1000);
							_log.info(CLASSNAME, "Downloaded updates in " + unit +
									" seconds from location " + updateURL);
						} else {
							_log.info(CLASSNAME, "Downloaded updates in " + unit +
									" milliseconds from location " + updateURL);
						}
						return destination;
					} else {
						// A non-200 response is only logged; after the finally block closes the
						// client, the method falls through to return null.
						_log.info(CLASSNAME, "Error downloading file: " + response.getStatusLine().toString());
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				} finally {
					if (httpClient != null) {
						try {
							httpClient.close();
						} catch (IOException e) {
							_log.info(CLASSNAME, "Error closing HttpClient: " + e.getMessage());
						}
					}
				}

			} else {
				// Without proxy settings, the URL's own stream is used. An HTTP error from
				// openStream surfaces as an IOException, which the outer handler logs before
				// returning null.
				URL website = new URL(updateURL);
				_log.info(CLASSNAME, "Fetching from URL : " + updateURL);
				ReadableByteChannel rbc = Channels.newChannel(website
						.openStream());
				String tempDirectory = UpdateMainProgram.home;
				_log.info(CLASSNAME, "tempDirectory:" + tempDirectory);
				String FileName = "VDA" + System.currentTimeMillis();
				String FileNameWithExt = FileName + ".zip";
				File tempFolder = new File(tempDirectory + File.separator + "temp");
				if (!tempFolder.exists()) {
					tempFolder.mkdirs();
				}
				UpdateConstant.tempFolder = tempDirectory + File.separator + "temp"
						+ File.separator + "DiscoveryAgentUpdate";
				UpdateConstant.extractFolder = tempDirectory + File.separator + "temp"
						+ File.separator + "DiscoveryAgentUpdate" + File.separator + FileName;
				String destination = UpdateConstant.tempFolder + File.separator + FileNameWithExt;
				File file = new File(UpdateConstant.tempFolder);
				if (!file.exists()) {
					if (file.mkdir()) {
						_log.info(CLASSNAME, "Temporary directory is created !");
					} else {
						_log.info(CLASSNAME, "Failed to create temporary directory!");
					}
				}
				long t = System.currentTimeMillis();
				FileOutputStream fos = new FileOutputStream(destination);
				fos.getChannel()
						.transferFrom(rbc, 0,
								Long.MAX_VALUE);
				fos.close();
				rbc.close();
				t = System.currentTimeMillis() - t;
				int unit = (int) t;
				if (unit > 1000) {
					unit = (int) (t / 1000);
					_log.info(CLASSNAME, "Downloaded updates in " + unit
							+ " seconds from location " + updateURL);
				} else {
					_log.info(CLASSNAME, "Downloaded updates in " + unit
							+ " milliseconds from location " + updateURL);
				}
				return destination;
			}
		} catch (IOException e) {
			e.printStackTrace();
			_log.info(CLASSNAME, "Error Message : " + e.getClass() + " -> " +
					e.getMessage());
		}
		return null;
	}

	/**
	 * Builds the proxy settings for DownloadFile from the ProxyHost, ProxyPort, ProxyUserName and
	 * ProxyPassWord keys, using the status strings returned by checkKeyInProperties. An absent or
	 * commented ProxyHost gives an empty map, meaning a direct connection. A host and port with
	 * ProxyUserName absent or commented give a map without authentication. A user name also
	 * requires a password and gives a map with proxyEnabledWithAuth true. Settings such as a host
	 * without a port, or an empty password, throw inside the try; the catch prints the error and
	 * ends the JVM with System.exit(1).
	 */
	public static Map<String, String> getProxyCredentials() {
		Map<String, String> proxyCredentials = new HashMap<String, String>();
		String keyToCheck = "ProxyHost";
		// proxyEnabled holds a status string such as FOUND:<host>, not a boolean.
		String proxyEnabled = getCommonPropertyForProxy("ProxyHost").trim();
		_log.info(CLASSNAME, "proxyEnabled:::::::::::" + proxyEnabled);
		if ((!proxyEnabled.equals("NOT_FOUND")) && (!proxyEnabled.equals("COMMENTED"))) {
		try {
			if (proxyEnabled.equals("EMPTY"))
			{
				String errorMsg = "key is present in the properties file without a value. Unable to connect to the server via proxy.";
				_log.info(CLASSNAME, keyToCheck + errorMsg);
				throw new RuntimeException(keyToCheck + errorMsg);
			}
			if (proxyEnabled.startsWith("ERROR:"))
			{
				String errorMessage = proxyEnabled.substring("ERROR:".length());
				_log.info(CLASSNAME, keyToCheck + "An error occurred while reading the properties file:" + errorMessage);

				throw new RuntimeException(errorMessage);
			}
			if (proxyEnabled.startsWith("FOUND:")) {
				String proxyHostVal = proxyEnabled.substring("FOUND:".length());
				if ((proxyHostVal != null) && (!proxyHostVal.isEmpty()))
				{
					_log.info(CLASSNAME, "Proxy enabled with host: " + proxyHostVal);
							// The port is kept as text here; DownloadFile parses it to an int when
							// building the proxy host.
							String proxyPort = getCommonPropertyForProxy("ProxyPort").trim();
							if ((proxyPort.equals("NOT_FOUND")) || (proxyPort.equals("COMMENTED")) || (proxyPort.equals("EMPTY"))) {
								String errorMsg = "Proxy port is missing. Unable to connect to the server via proxy.";
								_log.info(CLASSNAME, errorMsg);
								throw new RuntimeException(errorMsg);
							}
							if (proxyPort.startsWith("FOUND:")) {
								String proxyPortVal = proxyPort.substring("FOUND:".length());
								_log.info(CLASSNAME, "Proxy Port: " + proxyPortVal);
								String proxyUserName = getCommonPropertyForProxy("ProxyUserName").trim();

								// A missing or commented user name means an unauthenticated proxy,
								// while an EMPTY user name is treated as an error.
								if ((proxyUserName.equals("NOT_FOUND")) || (proxyUserName.equals("COMMENTED"))) {
									proxyCredentials.put("proxyEnabledWithAuth", "false");
									proxyCredentials.put("proxyHost", proxyHostVal);
									proxyCredentials.put("proxyPort", proxyPortVal);
								} else if (proxyUserName.equals("EMPTY")) {
									String errorMsg = "Proxy User Name key is present in the properties file without a value. Unable to connect to the server via proxy.";

									_log.info(CLASSNAME, errorMsg);
									throw new RuntimeException(errorMsg);
								}
								if (proxyUserName.startsWith("FOUND:")) {
									String proxyUserNameVal = proxyUserName.substring("FOUND:".length());
									if ((proxyUserNameVal != null) && (!proxyUserNameVal.isEmpty())){
										_log.info(CLASSNAME, "Proxy UserName: " + proxyUserNameVal);
												String proxyPassword = getCommonPropertyForProxy("ProxyPassWord").trim();
												if (proxyPassword.equals("NOT_FOUND")) {
													String errorMsg = "Proxy Password key is not present in properties file. Unable to connect to the server via proxy.";

													_log.info(CLASSNAME, errorMsg);
													throw new RuntimeException(errorMsg);
												}
												if (proxyPassword.equals("COMMENTED"))
												{
													String errorMsg = "Proxy Password key is present in properties file, but it is commented (missing). Unable to connect to the server via proxy.";

													_log.info(CLASSNAME, errorMsg);
													throw new RuntimeException(errorMsg);
												}
												if (proxyPassword.equals("EMPTY"))
												{
													String errorMsg = "Proxy Password key is present in the properties file without a value.Unable to connect to the server via proxy.";

													_log.info(CLASSNAME, errorMsg);
													throw new RuntimeException(errorMsg);
												}
												if (proxyPassword.startsWith("ERROR:"))
												{
													String errorMessage = proxyPassword.substring("ERROR:".length());
													_log.info(CLASSNAME, "An error occurred while reading the properties file for proxy password:" + errorMessage);

													throw new RuntimeException(errorMessage);
												}
												if (proxyPassword.startsWith("FOUND:"))
												{
													String proxyPasswordVal = proxyPassword.substring("FOUND:".length());
													proxyCredentials.put("proxyEnabledWithAuth", "true");
													proxyCredentials.put("proxyHost", proxyHostVal);
													proxyCredentials.put("proxyPort", proxyPortVal);
													proxyCredentials.put("proxyUsername", proxyUserNameVal);
													proxyCredentials.put("proxyPassword", proxyPasswordVal);
												}
									}
								}
							}

				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			System.exit(1);
		}

	}
		else
		{
			_log.info(CLASSNAME, "Proxy configuration is not enabled.");
		}
		return proxyCredentials;
	}
/**
 * Returns one key's status from <client home>/config/config.properties. A null home is
 * concatenated as the text null, so the read fails and an ERROR: status comes back.
 */
public static String getCommonPropertyForProxy(String keyToCheck) {

	_log.info(CLASSNAME, " getDCTHome()::::::::::::::::" + getDiscoveryClientHome());
	String filePath = getDiscoveryClientHome() + File.separator + "config" + File.separator + "config.properties";
		return checkKeyInProperties(filePath, keyToCheck);
}
/**
 * Resolves the client home once and caches it in DISCOVERY_CLIENT_HOME, checking the environment
 * variable of that name first and then the system property. A null result is not cached, so later
 * calls look again.
 */
public static String getDiscoveryClientHome() {

		if (DISCOVERY_CLIENT_HOME == null) {
			DISCOVERY_CLIENT_HOME = System.getenv("DISCOVERY_CLIENT_HOME");
			if (DISCOVERY_CLIENT_HOME == null) {
				DISCOVERY_CLIENT_HOME = System.getProperty("DISCOVERY_CLIENT_HOME");
			}
		}
		return DISCOVERY_CLIENT_HOME;
}
// Returns NOT_FOUND, COMMENTED (only commented lines hold the key), EMPTY, FOUND:<value> or ERROR:<message>
public static String checkKeyInProperties(String filePath, String keyToCheck)
{
	// The file is scanned line by line after trimming, and a line counts when it contains key=
	// anywhere: a key written with spaces before = is not matched, and a longer key ending in the
	// same text is. The first uncommented matching line decides the result, while commented ones
	// only mark the key as seen. For example, #ProxyHost=a followed by ProxyHost=b gives FOUND:b,
	// and #ProxyHost=a alone gives COMMENTED.
	try (BufferedReader reader = new BufferedReader(new FileReader(filePath)))
	{
		boolean keyFound = false;
		String line;
		while ((line = reader.readLine()) != null)
		{
			line = line.trim();
			if (line.contains(keyToCheck + "="))
			{
				keyFound = true;
				if (!line.startsWith("#")) {
					// The value is everything after the line's first '=', with trailing spaces
					// already removed by trim; an empty remainder gives EMPTY.
					if (line.substring(line.indexOf('=') + 1).isEmpty()) {
						return "EMPTY";
					}
					return "FOUND:" + line.substring(line.indexOf('=') + 1);
				}
			}
		}
		if (!keyFound) {
			return "NOT_FOUND";
		}
		return "COMMENTED";
	}
	catch (IOException e)
	{
		// A missing or unreadable file becomes an ERROR: status carrying the exception message,
		// instead of an exception.
		e.printStackTrace();
		return "ERROR:" + e.getMessage();
	}
}

}
