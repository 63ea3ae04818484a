/*
 * Top-level JAXB root element of an update description, grouping UpdateFiles, PropertyFiles and
 * ConfigurationFiles; none of the three accessors is annotated, so JAXB's default mapping binds
 * each as a child element named after the property.
 */
package com.sydanor.discoveryagentupdate.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Update {
	
	public UpdateFiles getUpdateFiles() {
		return updateFiles;
	}
	public void setUpdateFiles(UpdateFiles updatefiles) {
		this.updateFiles = updatefiles;
	}
	private UpdateFiles updateFiles;
	
	private PropertyFiles propertyFiles;
	private ConfigurationFiles configurationFiles;
	public PropertyFiles getPropertyFiles() {
		return propertyFiles;
	}
	public void setPropertyFiles(PropertyFiles propertyFiles) {
		this.propertyFiles = propertyFiles;
	}
	public ConfigurationFiles getConfigurationFiles() {
		return configurationFiles;
	}
	public void setConfigurationFiles(ConfigurationFiles configurationFiles) {
		this.configurationFiles = configurationFiles;
	}
}
