/*
 * Plain carrier with no logic: built whole by the three-argument constructor, or filled through
 * setters after the no-argument one.
 */
package com.sydanor.discoveryclient.HttpConnector;

/**
 * What HttpConnector got back: the body, the HTTP status code, and whether the call succeeded.
 */
public class HttpResponsePojo {

	private String response;
	private int statusCode;
	/**
	 * Starts false, so an instance from the no-argument constructor reports failure until
	 * setStatus(true) is called.
	 */
	private boolean status = false;

	public HttpResponsePojo() {

	}

	public HttpResponsePojo(String response, int statusCode, boolean status) {
		this.response = response;
		this.statusCode = statusCode;
		this.status = status;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
