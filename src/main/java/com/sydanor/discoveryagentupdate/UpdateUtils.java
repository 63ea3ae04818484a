/*
 * Looks up DCT_HOME in the environment first, then as a system property, and caches the result; if
 * both are null it tries again on the next call.
 */
package com.sydanor.discoveryagentupdate;

public class UpdateUtils {
	
	private static String DCT_HOME;
	
	public static String getDCTHome() {
		
		if(DCT_HOME == null) {
			DCT_HOME = System.getenv("DCT_HOME");
			if (DCT_HOME == null)
				DCT_HOME = System.getProperty("DCT_HOME");
		}
		
		return DCT_HOME;
	}

}
