/*
 * Each getConnection call opens a new SQLite connection to data/agent.db under the current client
 * home, creating the folder and, the first time a path is seen, the four tables. Callers own the
 * connection and release it through closeConnection.
 */
package com.sydanor.discoveryclient.SqlLiteDB;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens the agent's SQLite database, data/agent.db under the client home. The times are epoch
 * milliseconds in INTEGER columns, so ConnectionUtils' comparisons with bound strings or longs are
 * numeric.
 */
public class ConnectionManager {

	/**
	 * IF NOT EXISTS makes rerunning these harmless, but an existing table keeps its old columns if
	 * a statement here changes.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE IF NOT EXISTS process_actions (id INTEGER PRIMARY KEY AUTOINCREMENT, software_id INTEGER, time INTEGER, action TEXT, pid INTEGER, user TEXT)",
			"CREATE TABLE IF NOT EXISTS process_metrics (id INTEGER PRIMARY KEY AUTOINCREMENT, software_id INTEGER, started_on INTEGER, ended_on INTEGER, total_time INTEGER, user TEXT, pid INTEGER)",
			"CREATE TABLE IF NOT EXISTS process_to_software_relation (software_id INTEGER, process_name TEXT, software_name TEXT, version TEXT, is_monitor BOOLEAN, installed_path TEXT)",
			"CREATE TABLE IF NOT EXISTS t_agent_updates (version INTEGER, url TEXT, added_on TEXT)" };

	/**
	 * The database file the schema was last made in.
	 */
	private static String schemaMadeIn = null;

	public static synchronized Connection getConnection() throws SQLException {
		File dataFolder = new File(DiscoveryUtils.getDiscoveryClientHome() + File.separator + "data");
		dataFolder.mkdirs();
		String dbPath = dataFolder.getAbsolutePath() + File.separator + "agent.db";
		Connection con = DriverManager.getConnection("jdbc:sqlite:" + dbPath);
		// The schema runs once per database path: if the client home moves from /a to /b, the new
		// path differs and the tables are made in /b too. synchronized keeps two threads from
		// running it at once.
		if (!dbPath.equals(schemaMadeIn)) {
			try (Statement statement = con.createStatement()) {
				for (String table : SCHEMA) {
					statement.executeUpdate(table);
				}
			}
			schemaMadeIn = dbPath;
		}
		return con;
	}

	/**
	 * Closes in reverse order of opening; null arguments are skipped so a caller can pass only
	 * what it had opened.
	 */
	public static void closeConnection(Connection con, PreparedStatement ps, ResultSet rs) throws SQLException {
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
		if (con != null) {
			con.close();
		}
	}
}
