/*
 * Holds mutable static fields that the update classes share instead of passing values around.
 * UpdateMainProgram sets installedHome before the update starts, and UpdateLogger builds its log
 * path from it. For each version, beginAgentUpdate rewrites zipFileLocation, extractFolder and the
 * four add/delete lists, so they always describe the version currently being applied.
 */
package com.sydanor.discoveryagentupdate;

import com.sydanor.discoveryagentupdate.pojo.FilePojo;

import java.util.ArrayList;

/**
 * Shared static state for the update program
 * 
 * 
 */
public class UpdateConstant {

	public static String tempFolder;

	public static String extractFolder;

	public static String zipFileLocation;

	public static String AgentzipFileLocation;

	public static String installedHome;

	public static String version;

	public static String stopWebServiceURL;

	public static String logLocation;

	/**
	 * Null until beginAgentUpdate creates it for the first version.
	 */
	public static ArrayList<FilePojo> filesToAdd;

	public static ArrayList<String> filesToDelete;

	public static ArrayList<String> foldersToAdd;

	public static ArrayList<String> foldersToDelete;

	public static int ADD = 1;
	public static int DELETE = 2;
	
	public static String SERVICE="SydanorDiscoveryAgent";

}
