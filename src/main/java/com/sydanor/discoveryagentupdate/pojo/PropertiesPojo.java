/*
 * JAXB root element pairing a file path, the only XML attribute here, with one DeleteProperties
 * and one AddProperties, the same layout Configurations uses.
 */
package com.sydanor.discoveryagentupdate.pojo;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PropertiesPojo {
	
	private String filePath;
	
	 private DeleteProperties deleteProperties;
	 private AddProperties addProperties;
	 
	public AddProperties getAddProperties() {
		return addProperties;
	}
	
	/**
	 * Left unannotated, so this and the delete property map to child elements by JAXB default.
	 */
	public void setAddProperties(AddProperties addproperties) {
		this.addProperties = addproperties;
	}
	
	public DeleteProperties getDeleteProperties() {
		return deleteProperties;
	}
	
	public void setDeleteProperties(DeleteProperties deleteproperties) {
		this.deleteProperties = deleteproperties;
	}
	
	public String getFilePath() {
		return filePath;
	}
	@XmlAttribute
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}	 
}
