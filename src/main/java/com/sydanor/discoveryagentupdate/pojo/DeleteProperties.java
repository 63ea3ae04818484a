package com.sydanor.discoveryagentupdate.pojo;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Keys to delete from one properties file. The list stays null until it is set.
 */
@XmlRootElement
public class DeleteProperties {

	private ArrayList<Property> property;

	public ArrayList<Property> getProperty() {
		return property;
	}

	public void setProperty(ArrayList<Property> property) {
		this.property = property;
	}

}
