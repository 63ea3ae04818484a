/*
 * Holds the list of Configurations entries reached through Update; it lacks the root-element
 * annotation its sibling classes carry.
 */
package com.sydanor.discoveryagentupdate.pojo;

import java.util.ArrayList;

public class ConfigurationFiles {
	
   private ArrayList<Configurations> configurations;
	
	public ArrayList<Configurations> getConfigurations() {
		return configurations;
	}

	public void setConfigurations(ArrayList<Configurations> configurations) {
		this.configurations = configurations;
	}
	  
	

  
  
}
