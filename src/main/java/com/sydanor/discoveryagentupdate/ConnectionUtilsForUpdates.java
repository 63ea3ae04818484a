/*
 * Reads and deletes rows of the t_agent_updates table using connections from ConnectionManager:
 * one method maps each row's version to its url, the other removes rows by url. Each method opens
 * its own connection and passes it, with its statement and result set, to closeConnection when
 * done.
 */
package com.sydanor.discoveryagentupdate;

import com.sydanor.discoveryclient.SqlLiteDB.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class ConnectionUtilsForUpdates {

	public static void main(String[] args) {

	
	}

	public static HashMap<Integer, String> getAllUpdates() {
		HashMap<Integer,String> result = new HashMap<Integer, String>();
		try {
			Connection con = null;
			PreparedStatement ps = null;
			String query;
			ResultSet rs = null;
			try {

				con = ConnectionManager.getConnection();
				// With no connection, or after any exception, the map built so far is returned,
				// possibly empty, and nothing is thrown to the caller.
				if (con != null) {
					query = "SELECT * FROM t_agent_updates";
					ps = con.prepareStatement(query);
					rs = ps.executeQuery();
					// Rows sharing a version overwrite each other, so the map keeps only the last
					// url read for that version.
					while (rs.next()) {
						// Retrieve by column name
						result.put(rs.getInt("version"), rs.getString("url"));
						
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally
			{
				// The outer SQLException catch exists because this call can throw it from the
				// finally block, where the inner catch does not apply.
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
public static void deleteUpdatesBasedOnURL(String updateURL) {
		
		try {
			System.out.println("deleteUpdatesBasedOnURL");
			Connection con = null;
			PreparedStatement ps = null;
			String query;
			ResultSet rs = null;
			try {
				
				con = ConnectionManager.getConnection();
				if (con != null) {
					query = "delete FROM t_agent_updates where url = ?";
					ps = con.prepareStatement(query);
					// The url is bound as a parameter, and every row matching it is deleted;
					// matching none is not an error.
					ps.setString(1, updateURL);
					ps.executeUpdate();
					
					

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally
			{
				ConnectionManager.closeConnection(con, ps, rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
