/*
 * JAXB root element tying a file path, mapped as an XML attribute, to one DeleteConfiguration and
 * one AddConfiguration.
 */
package com.sydanor.discoveryagentupdate.pojo;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Configurations {

	private String filePath;
	
	 private DeleteConfiguration deleteConfiguration;
	 private AddConfiguration addConfiguration;
	 
	 public String getFilePath() {
		return filePath;
	}

	
	@XmlAttribute
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	


	public AddConfiguration getAddConfiguration() {
		return addConfiguration;
	}

	/**
	 * Unannotated, so JAXB's default mapping binds this property and the delete one as child
	 * elements named after the property.
	 */
	public void setAddConfiguration(AddConfiguration addconfiguration) {
		this.addConfiguration = addconfiguration;
	}

	public DeleteConfiguration getDeleteConfiguration() {
		return deleteConfiguration;
	}

	public void setDeleteConfiguration(DeleteConfiguration deleteconfiguration) {
		this.deleteConfiguration = deleteconfiguration;
	}

	
	
}
