/*
 * Turns a JSON host report plus netstat output in XML into a JSON summary of processes and host
 * details. Both public builders read the report's "Process" array and OS fields and skip entries
 * whose PID is missing, empty or "0". For each process they look up a listening port through
 * getPortFromNetstatResult, which reparses the whole XML through getDocumentFromString on every
 * call. parseWindowsListenerProfile keeps only processes with a port and uses readable labels.
 * getWindowsProcessDetailForSystemPattern keeps every process, adds parent ids and a host record,
 * and serializes with Gson. Both return "" when the report is null or empty.
 */
package com.sydanor.discoveryclient.DiscoveryClient;

import com.google.gson.Gson;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DiscoveryDataProcessor {

	/*
	 * Method to process windows listening entries
	 */
	public static String parseWindowsListenerProfile(String ipAddress, String hostResponse, String netstatXML) {

		// Removes U+FEFF byte-order marks, which the XML parser would reject as content before the
		// prolog. netstatXML must be non-null here, since replaceAll runs before any check.
		netstatXML = netstatXML.replaceAll("\uFEFF", "");

		ArrayList<HashMap<String, String>> processArray = new ArrayList<HashMap<String, String>>();

		JSONObject finalJSON = new JSONObject();

		if (hostResponse != null && !hostResponse.equals("")) {
			// parse the hostlogin result

			JSONObject jObject = null;
			JSONObject processJson = null;
			Object processObject = null;
			JSONArray processJsonArray = null;
			try {
				// JSONValue.parse yields null for text it cannot parse, and that null then fails
				// at jObject.get below. A non-object result fails the cast here instead, so both
				// cases end in an empty return.
				jObject = (JSONObject) JSONValue.parse(hostResponse);
			} catch (Exception e) {
				return "";
			}

			try {
				processObject = jObject.get("Process");
				if (processObject != null)
					processJsonArray = (JSONArray) processObject;
			} catch (Exception e) {
				return "";
			}

			// get each of the process details and check if the process has
			// port; a response without "Process" lists none
			for (int i = 0; processJsonArray != null && i < processJsonArray.size(); i++) {
				try {
					// A non-object entry, or a non-string PID or field, throws in this block, and
					// the catch skips just that entry.
					processJson = (JSONObject) processJsonArray.get(i);

					if (processJson.get("PID") == null || processJson.get("PID").toString().equals("")
							|| processJson.get("PID").toString().equals("0"))
						continue;

					HashMap<String, String> instance = new HashMap<String, String>();

					instance.put("Process Arguments", (String) processJson.get("Process Arguments"));

					instance.put("Command", (String) processJson.get("Command"));

					instance.put("Process id", (String) processJson.get("PID"));

					instance.put("Process Name", (String) processJson.get("Process Name"));

					// A process with no listening entry gets "" and is left out, so the list holds
					// only listeners.
					String port = getPortFromNetstatResult(netstatXML, (String) processJson.get("PID"));
					if (!port.equals("")) {
						instance.put("Port", port);
						processArray.add(instance);
					}

				} catch (Exception e) {
					continue;
				}

			}
			finalJSON.put("Listening Process", processArray);
			try {
				String architecture = "";
				// Missing OS keys become empty strings instead of being omitted from the output.
				if (jObject.containsKey("OS Architecture"))
					architecture = jObject.get("OS Architecture").toString();
				String version = "";
				if (jObject.containsKey("OS Version"))
					version = jObject.get("OS Version").toString();
				String serial = "";
				if (jObject.containsKey("Bios Serial Number"))
					serial = jObject.get("Bios Serial Number").toString();
				finalJSON.put("IP Address", ipAddress);
				finalJSON.put("OS Architecture", architecture);
				finalJSON.put("Serial Number", serial);
				finalJSON.put("OS Version", version);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return finalJSON.toJSONString();
		}

		return "";
	}

	public static String getWindowsProcessDetailForSystemPattern(String host, String hostResponse, String netStatXML) {
		ArrayList<HashMap<String, String>> processArray = new ArrayList<HashMap<String, String>>();
		JSONObject finalJSON = new JSONObject();

		if (hostResponse != null && !hostResponse.equals("")) {
			// parse the hostlogin result

			JSONObject jObject = null;
			JSONObject processJson = null;
			JSONArray processJsonArray = null;
			// Unlike parseWindowsListenerProfile, only a null parse result is handled here; a
			// response that parses to a JSON array throws ClassCastException to the caller.
			jObject = (JSONObject) JSONValue.parse(hostResponse);
			if (jObject == null)
				return "";
			processJsonArray = (JSONArray) jObject.get("Process");
			// get each of the process details along with the port it
			// listens on, matched by process id; a response without "Process" lists none.

			for (int i = 0; processJsonArray != null && i < processJsonArray.size(); i++) {
				try {
					processJson = (JSONObject) processJsonArray.get(i);

					if (processJson.get("PID") == null || processJson.get("PID").toString().equals("")
							|| processJson.get("PID").toString().equals("0"))
						continue;

					HashMap<String, String> instance = new HashMap<String, String>();
					// These short lowercase keys differ from the labels used by
					// parseWindowsListenerProfile, so consumers of the two outputs read different
					// field names.
					instance.put("args", (String) processJson.get("Process Arguments"));
					instance.put("cmd", (String) processJson.get("Command"));
					instance.put("ppid", (String) processJson.get("PPID"));
					instance.put("id", (String) processJson.get("PID"));

					String port = getPortFromNetstatResult(netStatXML, (String) processJson.get("PID"));
					// The port is stored even when empty, so every process with a usable PID is
					// kept.
					instance.put("port", port);
					processArray.add(instance);

				} catch (Exception e) {

					continue;
				}

			}
			finalJSON.put("Processes", processArray);

			HashMap<String, String> hostDetail = new HashMap<String, String>();
			try {
				String architecture = "";
				if (jObject.containsKey("OS Architecture"))
					architecture = jObject.get("OS Architecture").toString();
				String version = "";
				if (jObject.containsKey("OS Version"))
					version = jObject.get("OS Version").toString();
				String serial = "";
				if (jObject.containsKey("Bios Serial Number"))
					serial = jObject.get("Bios Serial Number").toString();
				hostDetail.put("os_class", "Windows");
				hostDetail.put("os_type", "Windows");
				hostDetail.put("key", host);
				hostDetail.put("hostname", host);
				hostDetail.put("os_arch", architecture);
				hostDetail.put("serial", serial);
				hostDetail.put("os_version", version);
				// The virtual flag depends only on whether the BIOS serial contains the vendor
				// string tested here; any other serial yields "false".
				if (serial.contains("VMware"))
					hostDetail.put("virtual", "true");
				else
					hostDetail.put("virtual", "false");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The XML is parsed again here; if it fails to parse, the host record simply lacks
			// "fqdn" and "name".
			Document doc = getDocumentFromString(netStatXML);
			if (doc != null) {
				NodeList hostNameList = doc.getElementsByTagName("NAME");
				if (hostNameList.getLength() > 0) {
					Node hostNameNode = hostNameList.item(0);
					Element hostNameElement = (Element) hostNameNode;
					// Both "fqdn" and "name" take the text of the last child of the first NAME
					// element in the document.
					hostDetail.put("fqdn",
							hostNameElement.getLastChild() != null ? hostNameElement.getLastChild().getTextContent()
									: "");
					hostDetail.put("name",
							hostNameElement.getLastChild() != null ? hostNameElement.getLastChild().getTextContent()
									: "");
				}
			}

			finalJSON.put("host", hostDetail);

			// Gson serializes the JSONObject as the HashMap it extends, where the other builder
			// uses json-simple's toJSONString.
			return new Gson().toJson(finalJSON);

		}
		return "";
	}

	/**
	 * Walks each PROCESSDETAILS element, reads the text of its first PROCESSID and compares it
	 * case-insensitively with pid. The first match decides the result, even when its port is
	 * empty, so later entries for the same process are not consulted. Returns "" for an
	 * unparseable document or when nothing matches.
	 */
	private static String getPortFromNetstatResult(String netStatXML, String pid) {

		Document doc = getDocumentFromString(netStatXML);
		String port = "";
		if (doc != null) {
			NodeList processDetailsList = doc.getElementsByTagName("PROCESSDETAILS");

			for (int j = 0; j < processDetailsList.getLength(); j++) {
				Node processDetailsNode = processDetailsList.item(j);
				Element processDetailsElement = (Element) processDetailsNode;
				if (processDetailsElement.getElementsByTagName("PROCESSID") != null) {
					Node processNode = processDetailsElement.getElementsByTagName("PROCESSID").item(0);
					Element processElement = (Element) processNode;
					String processString = processElement.getLastChild() != null
							? processElement.getLastChild().getTextContent() : "";

					if (!processString.equals("") && pid.equalsIgnoreCase(processString)) {
						if (processDetailsElement.getElementsByTagName("LISTENERPORT") != null) {
							Node listenPort = processDetailsElement.getElementsByTagName("LISTENERPORT").item(0);
							Element listenElement = (Element) listenPort;
							String listenPortString = listenElement.getLastChild() != null
									? listenElement.getLastChild().getTextContent() : "";
							if (!listenPortString.equals("")) {
								// the port is the last part of "address:port"
								String[] portSpl = listenPortString.split(":");
								port = portSpl[portSpl.length - 1];
								return port;
							} else
								return "";

						}
					}
				}
			}
		}

		return port;
	}

	/**
	 * Returns null instead of throwing when the text cannot be parsed, and null input is treated
	 * as "", which also yields null. Whitespace is trimmed first because the parser rejects
	 * content before the XML declaration.
	 */
	public static Document getDocumentFromString(String docString) {
		docString = docString != null ? docString.trim() : "";

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document doc = null;
		try {
			// keep external entities and DTDs out of the parse
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new InputSource(new StringReader(docString)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;

	}

}
