package com.sydanor.discoveryclient.CommandRunner;

import org.json.simple.JSONObject;

/**
 * Result of a command run through CommandRunner. toString gives it as a JSON object with status,
 * exitCode and output, the form the JSAPI probes return.
 */
public class CommandResult {

	private boolean status;
	private int exitCode;
	private String output;

	public CommandResult(boolean status, int exitCode, String output) {
		this.status = status;
		this.exitCode = exitCode;
		this.output = output;
	}

	public int getExitCode() {
		return exitCode;
	}

	public String getOutput() {
		return output;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("exitCode", exitCode);
		json.put("output", output);
		return json.toJSONString();
	}
}
