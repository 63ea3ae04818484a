/*
 * Static helpers store and read process-monitoring records in a local SQL database: process
 * actions, process metrics, process-to-software relations and agent update entries. Two parsers
 * also turn process-listing text into pid-keyed maps. Every method that touches the database gets
 * a fresh connection from ConnectionManager and runs one prepared statement. It then releases the
 * statement and connection, either through closeConnection in a finally block or through
 * try-with-resources, so calls share no state besides the database itself. Failures are printed,
 * not thrown, and become default results: 0, false, null, or an empty or partly filled collection.
 * addUpdatesIntoDB runs checkIfUpdatesAlreadyExistsInDB, and through it getAllUpdates, before
 * inserting, so one version is stored once.
 */
package com.sydanor.discoveryclient.SqlLiteDB;

import com.sydanor.discoveryclient.Logger.LoggerUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionUtils {
	/**
	 * Logger instance obtained once when the class loads and shared by all static methods.
	 */
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();

	/**
	 * Inserts one action row stamped with the current time and returns the update count, which is
	 * 1 on success. It returns 0 when no connection is obtained or anything fails, including a
	 * null software_id or pid, whose unboxing throws inside the caught block.
	 */
	public static int addProcessActions(Integer software_id, String action,
			Integer pid, String user) {
		int result = 0;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "INSERT INTO `process_actions` "
							+ "(`software_id`,`time`,`action`,`pid`,`user`)"
							+ " VALUES (?,?,?,?,?)";
					// The time is stored as the decimal text of epoch milliseconds, the same form
					// that editProcessActionDay writes and that getAllProcessActionBasedOnDate
					// binds for its comparison.
					String currentTimeStamp = String.valueOf(System
							.currentTimeMillis());
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					ps.setString(2, currentTimeStamp);
					ps.setString(3, action);
					ps.setInt(4, pid);
					ps.setString(5, user);
					result = ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs the given statement text as-is, with no bound parameters, and returns its update count.
	 * It returns 0 when there is no connection, or when the text fails to prepare or execute.
	 */
	public static int addPatch(String patch) {
		int result = 0;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = patch;
					ps = con.prepareStatement(query);
					result = ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Inserts one metrics row from caller-supplied text values. getMetricsForAllSoftware later
	 * runs Long.parseLong on started_on and ended_on, so these should be decimal integer text.
	 */
	public static int addProcessMetrics(Integer software_id, String started_on,
			String ended_on, String total_time, String user, Integer pid) {
		int result = 0;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "INSERT INTO `process_metrics` "
							+ "(`software_id`,`started_on`,`ended_on`,`total_time`,`user`,`pid`)"
							+ " VALUES (?,?,?,?,?,?)";
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					ps.setString(2, started_on);
					ps.setString(3, ended_on);
					ps.setString(4, total_time);
					ps.setString(5, user);
					ps.setInt(6, pid);
					result = ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when no row matches or on any failure. Otherwise it returns a two-entry map
	 * holding the time and action of the first row the database yields; with no ORDER BY, which
	 * row comes first is up to the database.
	 */
	public static HashMap<String, String> getProcessActionByPidAndProcessName(
			Integer software_id, Integer pid) {
		HashMap<String, String> result = null;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "SELECT * FROM process_actions WHERE software_id = ? and pid = ?";
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					ps.setInt(2, pid);
					rs = ps.executeQuery();
					// The break ends the loop after one row, so at most one map is ever built.
					while (rs.next()) {
						result = new HashMap<String, String>();
						result.put("time", rs.getString("time"));
						result.put("action", rs.getString("action"));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns one map per action row of the software, keyed time, action, pid, user and id, with
	 * every value as text. The list is empty when there are no rows or no connection. If an
	 * exception is thrown partway through, the rows read before it are still returned.
	 */
	public static List<HashMap<String, String>> getProcessActionBySoftwareId(
			Integer software_id) {
		List<HashMap<String, String>> output = new ArrayList<HashMap<String, String>>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "SELECT * FROM process_actions WHERE software_id = ?";
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					rs = ps.executeQuery();
					while (rs.next()) {
						HashMap<String, String> result = new HashMap<String, String>();
						result.put("time", rs.getString("time"));
						result.put("action", rs.getString("action"));
						result.put("pid", rs.getString("pid"));
						// A null user column reads as "".
						result.put("user", Objects.toString(rs.getString("user"), "").trim());
						result.put("id", rs.getString("id"));
						output.add(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Lists the actions of one software whose pid matches none in pidList, each row mapped as in
	 * getProcessActionBySoftwareId. A null pidList throws inside the caught block and yields an
	 * empty list.
	 */
	public static List<HashMap<String, String>> getProcessActionWithoutMatchingPids(
			Integer software_id, List<Integer> pidList) {
		List<HashMap<String, String>> output = new ArrayList<HashMap<String, String>>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					// One placeholder per pid follows software_id, so list element i binds at
					// index i + 2. For pids [10, 20, 30] the text ends "software_id = ? and pid <>
					// ? and pid <> ? and pid <> ?", with four parameters in all; no pids give
					// every action of the software.
					String query = "SELECT * FROM process_actions WHERE software_id = ?";
					for (int i = 0; i < pidList.size(); i++) {
						query += " and pid <> ?";
					}
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					for (int i = 0; i < pidList.size(); i++) {
						// Each pid is bound with setInt, so a null element throws on unboxing, and
						// the result is whatever rows were collected before the failure, here
						// none.
						ps.setInt(i + 2, pidList.get(i));
					}
					rs = ps.executeQuery();

					while (rs.next()) {
						HashMap<String, String> result = new HashMap<String, String>();
						result.put("time", rs.getString("time"));
						result.put("action", rs.getString("action"));
						result.put("pid", rs.getString("pid"));
						result.put("user", Objects.toString(rs.getString("user"), "").trim());
						result.put("id", rs.getString("id"));
						output.add(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Overwrites the time of the action with this id with the decimal text of day. It returns the
	 * update count, which is 0 when no row has the id, when day is null, or on failure.
	 */
	public static int editProcessActionDay(Long day, int id) {
		int result = 0;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "UPDATE `process_actions` SET `time` = ?  WHERE `id` = ?";
					ps = con.prepareStatement(query);
					ps.setString(1, day.toString());
					ps.setInt(2, id);
					result = ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns every action whose time sorts below the given stamp, each as a map of time,
	 * software_id, pid, user and id. Unlike the per-software queries, these maps carry no action
	 * entry.
	 */
	public static ArrayList<HashMap<String, String>> getAllProcessActionBasedOnDate(
			Long timeStamp) {
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "SELECT * FROM process_actions WHERE time < ?";
					ps = con.prepareStatement(query);
					// The stamp is bound as text, matching the text form that addProcessActions
					// and editProcessActionDay write into the time column.
					ps.setString(1, timeStamp.toString());
					rs = ps.executeQuery();

					while (rs.next()) {
						HashMap<String, String> result = new HashMap<String, String>();

						result.put("time", rs.getString("time"));
						result.put("software_id", rs.getString("software_id"));
						result.put("pid", rs.getString("pid"));
						result.put("user", Objects.toString(rs.getString("user"), "").trim());
						result.put("id", rs.getString("id"));
						results.add(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Returns every action row with the same five keys as getAllProcessActionBasedOnDate; the list
	 * is empty on no connection or failure.
	 */
	public static ArrayList<HashMap<String, String>> getAllProcessAction() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "SELECT * FROM process_actions";
					ps = con.prepareStatement(query);
					rs = ps.executeQuery();
					while (rs.next()) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("time", rs.getString("time"));
						hashMap.put("software_id", rs.getString("software_id"));
						hashMap.put("pid", rs.getString("pid"));
						hashMap.put("user", Objects.toString(rs.getString("user"), "").trim());
						hashMap.put("id", rs.getString("id"));
						result.add(hashMap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes every action of the software. It returns what execute() reports, or false when no
	 * connection is obtained or an exception occurs.
	 */
	public static boolean removeProcessActionBySoftwareId(Integer software_id) {
		boolean result = false;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "DELETE FROM `process_actions` WHERE software_id = ?";
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					// Returning from inside the try still runs the finally block, so
					// closeConnection happens before the value reaches the caller.
					return ps.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes the single action row with this id; the return value follows the same rule as
	 * removeProcessActionBySoftwareId.
	 */
	public static boolean removeProcessActionById(Integer id) {
		boolean result = false;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "DELETE FROM `process_actions` WHERE id = ?";
					ps = con.prepareStatement(query);
					ps.setInt(1, id);
					return ps.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes every metrics row of the software; returns execute()'s value, or false on no
	 * connection or failure.
	 */
	public static boolean removeProcessMetricsBySoftwareId(Integer software_id) {
		boolean result = false;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "DELETE FROM `process_metrics` WHERE software_id = ?";
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					return ps.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes the process-to-software relation rows of the software; returns execute()'s value, or
	 * false on no connection or failure.
	 */
	public static boolean removeSoftwareProcessRelationBySoftwareId(
			Integer software_id) {
		boolean result = false;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "DELETE FROM `process_to_software_relation` WHERE software_id = ?";
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					return ps.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Inserts a relation row with is_monitor set to true, so the new software at once appears in
	 * getAllProcessSoftwareRelation and the other is_monitor filters below. Returns the update
	 * count, or 0 on failure.
	 */
	public static int addProcessNameSoftwareRelation(Integer software_id,
			String process_name, String software_name, String version,
			String path) {
		int result = 0;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "INSERT INTO `process_to_software_relation` "
							+ "(`software_id`,`process_name`,`software_name`,`version`,`is_monitor`,`installed_path`)"
							+ " VALUES (?,?,?,?,?,?)";
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					ps.setString(2, process_name);
					ps.setString(3, software_name);
					ps.setString(4, version);
					ps.setBoolean(5, true);
					ps.setString(6, path);
					result = ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Rewrites every relation row carrying this software_id and returns how many changed. A null
	 * connection makes prepareStatement throw while the resources open; a null is_monitor throws
	 * on unboxing. Both are caught and give 0.
	 */
	public static int editProcessNameSoftwareRelation(Integer software_id,
			Boolean is_monitor, String path, String process_name,
			String software_name, String version) {
		int result = 0;
		String query = "UPDATE `process_to_software_relation` SET `is_monitor` = ?, `process_name` = ?, `software_name` = ?, `version` = ?, `installed_path` = ? "
				+ "WHERE `software_id` = ?";
		try (Connection con = ConnectionManager.getConnection();
				PreparedStatement ps = con.prepareStatement(query);) {

			ps.setBoolean(1, is_monitor);
			ps.setString(2, process_name);
			ps.setString(3, software_name);
			ps.setString(4, version);
			ps.setString(5, path);
			ps.setInt(6, software_id);
			result = ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps software_id to process_name for monitored relations only. If two rows share a
	 * software_id, the row read later overwrites the earlier one.
	 */
	public static HashMap<Integer, String> getAllProcessSoftwareRelation() {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		String query = "SELECT * FROM process_to_software_relation WHERE `is_monitor` = ?";
		try (Connection con = ConnectionManager.getConnection();
				PreparedStatement ps = con.prepareStatement(query);) {
			ps.setBoolean(1, true);
			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					result.put(rs.getInt("software_id"),
							rs.getString("process_name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same filter and keys as getAllProcessSoftwareRelation, but the value is version, so callers
	 * can join these maps by software_id.
	 */
	public static HashMap<Integer, String> getAllProcessSoftwareRelationWithVersion() {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		String query = "SELECT * FROM process_to_software_relation WHERE `is_monitor` = ?";
		try (Connection con = ConnectionManager.getConnection();
				PreparedStatement ps = con.prepareStatement(query);) {
			ps.setBoolean(1, true);
			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					result.put(rs.getInt("software_id"),
							rs.getString("version"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same filter and keys as getAllProcessSoftwareRelation, with software_name as the value.
	 */
	public static HashMap<Integer, String> getAllProcessSoftwareRelationWithSoftwareName() {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		String query = "SELECT * FROM process_to_software_relation WHERE `is_monitor` = ?";
		try (Connection con = ConnectionManager.getConnection();
				PreparedStatement ps = con.prepareStatement(query);) {
			ps.setBoolean(1, true);
			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					result.put(rs.getInt("software_id"),
							rs.getString("software_name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same filter and keys as getAllProcessSoftwareRelation, with installed_path as the value.
	 */
	public static HashMap<Integer, String> getAllProcessSoftwareRelationWithInstalledPath() {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		String query = "SELECT * FROM process_to_software_relation WHERE `is_monitor` = ?";
		try (Connection con = ConnectionManager.getConnection();
				PreparedStatement ps = con.prepareStatement(query);) {
			ps.setBoolean(1, true);
			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					result.put(rs.getInt("software_id"),
							rs.getString("installed_path"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses a newline-separated process listing and fills the two caller-owned maps with pid to
	 * process name and pid to user. The maps are changed in place and nothing is returned.
	 */
	public static void getPidToProcessNameAndPidToUserMapping(
			String processes, String os,
			HashMap<Integer, String> pidToProcessNameMapping,
			HashMap<Integer, String> pidToUserMapping) {
		// A null or empty listing leaves both maps untouched.
		if (processes != null && !processes.isEmpty()) {
			String[] processSplit = processes.split("\n");

			for (String s : processSplit) {
				if (s != null && !s.isEmpty()) {
					String processName = "";
					String pid = "";
					String user = "";
					// Any os string containing "Windows" picks the regex branch; every other value
					// uses the whitespace-split branch.
					if (os.contains("Windows")) {
						// The pattern is compiled again for every line. A line it does not match
						// leaves all three fields empty, so that line adds nothing to either map.
						Pattern pattern = Pattern
								.compile("^(.*?)\\s+(\\d+)\\s(.*?)\\s+\\d+\\s+(\\d+(.*?)\\d+\\s\\w+)\\s(\\w+\\s?\\w+)\\s+(.+?\\s+)\\s+(.*$)");
						Matcher matcher = pattern.matcher(s);
						if (matcher.find()) {
							// 1 = process name, 2 = pid, 7 = user
							processName = matcher.group(1) != null ? matcher
									.group(1) : "";
							pid = matcher.group(2) != null ? matcher.group(2)
									: "";
							user = matcher.group(7) != null ? matcher.group(7)
									: "";
						}
					} else {
						// Fields are user, pid and name in that order. For example, "root 1234
						// java" gives user root, pid 1234 and processName java; only the first
						// token after the pid is kept as the name.
						String[] parts = s.trim().split("\\s+");
						user = parts.length > 0 ? parts[0] : "";
						pid = parts.length > 1 ? parts[1] : "";
						processName = parts.length > 2 ? parts[2] : "";

					}
					// pid must be decimal text. Integer.parseInt throws NumberFormatException
					// otherwise, and nothing in this method catches it. The first line seen for a
					// pid wins, because a pid already in the name map skips both puts. A pid whose
					// line had an empty name stays open to a later line.
					if (!pid.isEmpty()
							&& pidToProcessNameMapping.get(Integer
									.parseInt(pid)) == null) {
						if (!processName.isEmpty()) {
							pidToProcessNameMapping.put(Integer.parseInt(pid),
									processName);
						}
						if (!user.isEmpty()) {
							pidToUserMapping.put(Integer.parseInt(pid), user);
						}
					}
				}
			}
		}
	}

	/**
	 * Scans listing lines for the record whose pid equals the given pid. It appends that record to
	 * processArray as a map with Process Name, CommandLine and PID, then stops. The start and
	 * process parameters are reassigned locally, so the caller sees results only through
	 * processArray.
	 */
	public static void getProcessArray(Integer pid, String[] input,
			String os, boolean start, Map<String, String> process,
			List<Map<String, String>> processArray) {
		for (String s : input) {
			if (os.contains("Windows")) {
				String temp_key = "";
				StringBuilder temp_value = new StringBuilder();
				if (!s.trim().isEmpty()) {
					// Text after the first '=' is rejoined with '=' restored, so "CommandLine=java
					// -Da=b" gives key "CommandLine" and value "java -Da=b". Since split drops
					// trailing empty strings, "Caption=" gives an empty value.
					String[] splitVal = s.split("=");
					temp_key = splitVal[0];
					for (int k = 1; k < splitVal.length; k++) {
						temp_value.append(splitVal[k]);
						if (k != (splitVal.length - 1)) {
							temp_value.append("=");
						}
					}
					// A Caption key opens a fresh map for a new record, discarding any partly
					// filled one.
					if (splitVal[0].contains("Caption")) {
						start = true;
						process = new HashMap<String, String>();
					}
					if (start) {
						if (temp_key.contains("Caption")) {
							start = true;
							process.put("Process Name", temp_value.toString());
						}
						if (temp_key.contains("CommandLine")) {
							process.put("CommandLine", temp_value.toString());
						}
						// A ProcessId key closes the record. Only a record whose value equals
						// pid's text, ignoring case, is added and ends the scan; any other record
						// is dropped when the next Caption arrives.
						if (temp_key.contains("ProcessId")) {
							process.put("PID", temp_value.toString());
							start = false;
							if (temp_value.toString().equalsIgnoreCase(
									pid.toString())) {
								processArray.add(process);
								break;
							}
						}
					}
				}
			} else {
				// Each line is read as pid, name and command. For example, "1234 java -jar" gives
				// PID 1234, Process Name java and CommandLine -jar. A line with fewer than three
				// tokens throws ArrayIndexOutOfBoundsException, which is not caught here.
				process = new HashMap<String, String>();
				String[] parts = s.trim().split("\\s+");
				if (parts[0] != null) {
					process.put("PID", parts[0]);
				}
				if (parts[1] != null) {
					process.put("Process Name", parts[1]);
				}
				if (parts[2] != null) {
					process.put("CommandLine", parts[2]);
				}
				if (parts[0] != null
						&& parts[0].equalsIgnoreCase(pid.toString())) {
					processArray.add(process);
					break;
				}
			}
		}
	}

	/**
	 * Builds the same software_id to process_name map as getAllProcessSoftwareRelation, with
	 * null-checked connection handling and closeConnection in place of try-with-resources.
	 */
	public static HashMap<Integer, String> getAllProcessSoftwareRelationMaps() {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "SELECT * FROM process_to_software_relation WHERE `is_monitor` = ?";
					ps = con.prepareStatement(query);
					ps.setBoolean(1, true);
					rs = ps.executeQuery();
					while (rs.next()) {
						result.put(rs.getInt("software_id"),
								rs.getString("process_name"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true when at least one relation row exists for the software, whether or not it is
	 * monitored; false when none exist or on failure.
	 */
	public static boolean existanceOfSoftwareMonitorProfile(Integer software_id) {
		boolean result = false;
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "SELECT * FROM process_to_software_relation WHERE software_id = ?";
					ps = con.prepareStatement(query);
					ps.setInt(1, software_id);
					rs = ps.executeQuery();
					while (rs.next()) {
						result = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the metrics rows whose ended_on lies in the inclusive range, one map per row. Here
	 * total_time is cut to the part of the run that falls after startDayTimeStamp.
	 */
	public static ArrayList<HashMap<String, String>> getMetricsForAllSoftware(
			long startDayTimeStamp, long endDayTimeStamp) {
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					// The bounds are bound as longs, so the comparison works on ended_on's numeric
					// value.
					String query = "SELECT * FROM process_metrics WHERE ended_on >= ? AND ended_on <= ?";
					ps = con.prepareStatement(query);
					ps.setLong(1, startDayTimeStamp);
					ps.setLong(2, endDayTimeStamp);
					rs = ps.executeQuery();
					while (rs.next()) {
						HashMap<String, String> result = new HashMap<String, String>();
						result.put("software_id", rs.getString("software_id"));
						result.put("started_on", rs.getString("started_on"));
						result.put("ended_on", rs.getString("ended_on"));
						result.put("pid", rs.getString("pid"));
						// A null user column makes trim throw a NullPointerException. The catch
						// below reports it, and the rows added before it are still returned.
						result.put("user", rs.getString("user").trim());
						// A run that started after the range start keeps its stored total_time.
						// Otherwise only its part from the start onward counts: with start 1000,
						// started_on 800 and ended_on 1500, total_time becomes "500".
						if (Long.parseLong(rs.getString("started_on")) > startDayTimeStamp) {
							result.put("total_time",
									rs.getString("total_time"));
						} else {
							result.put("total_time",
									String.valueOf((Long.parseLong(rs
											.getString("ended_on")) - startDayTimeStamp)));
						}
						results.add(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Returns every metrics row as software_id, started_on, ended_on, pid and user. It has no
	 * total_time or id, and stops at the first row with a null user, as getMetricsForAllSoftware
	 * does.
	 */
	public static ArrayList<HashMap<String, Object>> getUnprocessedMetrics() {
		ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "SELECT * FROM process_metrics";
					ps = con.prepareStatement(query);
					rs = ps.executeQuery();
					while (rs.next()) {
						HashMap<String, Object> result = new HashMap<String, Object>();
						result.put("software_id", rs.getString("software_id"));
						result.put("started_on", rs.getString("started_on"));
						result.put("ended_on", rs.getString("ended_on"));
						result.put("pid", rs.getString("pid"));
						result.put("user", rs.getString("user").trim());
						results.add(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Returns the metrics rows whose started_on is below the given text. The maps also carry id,
	 * which is what deleteMetricsForAllSoftwareBasedOnId takes.
	 */
	public static ArrayList<HashMap<String, Object>> getUnprocessedMetricsBasedOnTime(
			String timeStamp) {
		ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "SELECT * FROM process_metrics where started_on < ? ";
					ps = con.prepareStatement(query);
					ps.setString(1, timeStamp);
					rs = ps.executeQuery();
					while (rs.next()) {
						HashMap<String, Object> result = new HashMap<String, Object>();
						result.put("software_id", rs.getString("software_id"));
						result.put("started_on", rs.getString("started_on"));
						result.put("ended_on", rs.getString("ended_on"));
						result.put("pid", rs.getString("pid"));
						result.put("id", rs.getString("id"));
						result.put("user", rs.getString("user").trim());
						results.add(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Deletes the metrics rows in the same inclusive ended_on range that getMetricsForAllSoftware
	 * reads. The returned list is empty in every case, so the caller learns nothing about how many
	 * rows went.
	 */
	public static ArrayList<HashMap<String, String>> deleteMetricsForAllSoftware(
			long startDayTimeStamp, long endDayTimeStamp) {
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "DELETE FROM process_metrics WHERE ended_on >= ? AND ended_on <= ?";
					ps = con.prepareStatement(query);
					ps.setLong(1, startDayTimeStamp);
					ps.setLong(2, endDayTimeStamp);
					ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Deletes the metrics row with this id; the returned list is always empty.
	 */
	public static ArrayList<HashMap<String, String>> deleteMetricsForAllSoftwareBasedOnId(
			int id) {
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "DELETE FROM process_metrics WHERE id = ?";
					ps = con.prepareStatement(query);
					ps.setInt(1, id);
					ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Runs one range deletion over fixed ended_on bounds and prints the empty list it returns.
	 */
	public static void main(String[] args) {
		System.out.println(deleteMetricsForAllSoftware(1500316200000L,1500488999000L));
	}

	/**
	 * Removes every row of process_metrics; failures are only printed.
	 */
	public static void deleteUnprocessedMetrics() {
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "DELETE FROM process_metrics";
					ps = con.prepareStatement(query);
					ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the action row with this id, like removeProcessActionById, but reports no result.
	 */
	public static void processAction(int id) {
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "DELETE FROM process_actions where id = ?";
					ps = con.prepareStatement(query);
					ps.setInt(1, id);
					ps.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts an update entry unless the version is already stored. It returns 1 on insert, and 0
	 * when the version exists, no connection is obtained, or the insert fails.
	 */
	public static int addUpdatesIntoDB(String url, String version) {
		int result = 0;
		try {
			// The existence check opens its own connection through getAllUpdates before this
			// insert opens another. A non-numeric version throws NumberFormatException there,
			// which this method does not catch. If getAllUpdates fails, it returns an empty map,
			// so the insert is still attempted.
			boolean exists = checkIfUpdatesAlreadyExistsInDB(version);
			if (!exists) {
				Connection con = null;
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					con = ConnectionManager.getConnection();
					if (con != null) {
						String query = "INSERT INTO `t_agent_updates` "
								+ "(`version`,`url`,`added_on`)"
								+ " VALUES (?,?,?)";
						String currentTimeStamp = String.valueOf(System
								.currentTimeMillis());
						ps = con.prepareStatement(query);
						// The version is stored as an integer, matching the Integer keys that
						// getAllUpdates reads back.
						ps.setInt(1, Integer.parseInt(version));
						ps.setString(2, url);
						ps.setString(3, currentTimeStamp);
						result = ps.executeUpdate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ConnectionManager.closeConnection(con, ps, rs);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Loads every stored update and tests whether the version, parsed as an int, is among the
	 * keys; the same parse rule as addUpdatesIntoDB applies.
	 */
	public static boolean checkIfUpdatesAlreadyExistsInDB(String version) {
		HashMap<Integer, String> results = getAllUpdates();
		if (results.containsKey(Integer.parseInt(version))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps each stored version to its url. A repeated version keeps the url of the row read last,
	 * and failure yields an empty map.
	 */
	public static HashMap<Integer, String> getAllUpdates() {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = ConnectionManager.getConnection();
				if (con != null) {
					String query = "SELECT * FROM t_agent_updates";
					ps = con.prepareStatement(query);
					rs = ps.executeQuery();
					while (rs.next()) {
						result.put(rs.getInt("version"), rs.getString("url"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

}
