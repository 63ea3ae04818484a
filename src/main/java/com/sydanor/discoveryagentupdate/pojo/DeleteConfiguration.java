package com.sydanor.discoveryagentupdate.pojo;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Tags to delete from one XML file. The list stays null until it is set.
 */
@XmlRootElement
public class DeleteConfiguration {

	private ArrayList<Configuration> configuration;

	public ArrayList<Configuration> getConfiguration() {
		return configuration;
	}

	public void setConfiguration(ArrayList<Configuration> configuration) {
		this.configuration = configuration;
	}

}
