/*
 * Holds the PropertiesPojo list reached through Update; like ConfigurationFiles it carries no
 * root-element annotation.
 */
package com.sydanor.discoveryagentupdate.pojo;

import java.util.ArrayList;

public class PropertyFiles {
	
private ArrayList<PropertiesPojo> propertiesPojo;
	
	public ArrayList<PropertiesPojo> getPropertiesPojo() {
		return propertiesPojo;
	}

	public void setPropertiesPojo(ArrayList<PropertiesPojo> propertiesPojo) {
		this.propertiesPojo = propertiesPojo;
	}
	
}
