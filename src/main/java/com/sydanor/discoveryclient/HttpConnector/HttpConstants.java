/*
 * Holds the User-Agent header value that HttpConnector sets on every request it builds.
 */
package com.sydanor.discoveryclient.HttpConnector;

public class HttpConstants 
{
	public static final String USER_AGENT = "DiscoveryApplication/1.0 (Java;Java VM 1.8)";
}
