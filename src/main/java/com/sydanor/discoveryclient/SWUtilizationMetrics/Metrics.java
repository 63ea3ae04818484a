/*
 * Runs as a standalone program. It collects the same metrics reports as the scheduled job and
 * writes each report with a non-empty "softwareMetrics" array into a PendingSoftwareMatrixData.txt
 * file under a fixed folder, without sending anything. Collecting has the collector's side effects
 * on the local database.
 */
package com.sydanor.discoveryclient.SWUtilizationMetrics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Metrics {

	@SuppressWarnings({ "unchecked" })
	public static void main(String[] args) {
		// The home property is set for this JVM before the collector runs.
		System.setProperty("DISCOVERY_CLIENT_HOME", "/Users/exampleuser/workspace/DiscoveryClient");
		
		ArrayList<HashMap<String, String>> metricsData = MetricsDataCollector.collectSoftwareMetricsData();
		System.out.println("metricsData "+metricsData);
		for (HashMap<String, String> parameters : metricsData) {
			// Any exception while handling one report is swallowed by the empty catch below, and
			// the loop continues.
			try {
				String output = parameters.get("output") != null ? parameters.get("output"): null; 
				if (output != null) {
					
					JSONObject jsonOut = (JSONObject)JSONValue.parse(output);
					
					if (jsonOut != null && jsonOut.get("softwareMetrics") != null) {
						JSONArray jsonArr = (JSONArray)JSONValue.parse(jsonOut.get("softwareMetrics").toString());
						if (jsonArr != null && jsonArr.size() > 0) {
							
							String filePath = "/Users/exampleuser/Desktop/";
							File baseDir = new File(filePath);
							if (!baseDir.exists()) {
								// mkdir creates only the last folder level, so the parent folder
								// must already exist.
								baseDir.mkdir();
							}
							filePath = filePath+"SoftwareMatrixData";
							File directory = new File(filePath);
							if(!directory.exists()){
								directory.mkdir();
							}
							File file = new File(filePath+"/PendingSoftwareMatrixData.txt");
							System.out.println("file "+file.getAbsolutePath());
							try {
								// A new file gets the first report. After that, a report is
								// appended only if its map text is not already in the file.
								if (file.createNewFile()) {
									FileWriter writer = new FileWriter(file);
									writer.write(parameters.toString()+"\n ----------------- \n");
									writer.close();
								} else {
								   byte[] bytes = Files.readAllBytes(Paths.get(filePath+"/PendingSoftwareMatrixData.txt"));
								   String fileStr = new String(bytes, "UTF-8");

								   if (!fileStr.contains(parameters.toString())) {
									   FileWriter writer = new FileWriter(file, true);
									   writer.write(parameters.toString()+"\n ----------------- \n");
									   writer.close();
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}	
			} catch (Exception e) {
				
			}
			
			try {
				// There is a 5000 ms pause after each report, matching the scheduled job.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
}
