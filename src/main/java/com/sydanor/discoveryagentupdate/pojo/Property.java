package com.sydanor.discoveryagentupdate.pojo;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One properties-file key. Both fields are read from and written to XML attributes.
 */
@XmlRootElement
public class Property {
	private String name;
	private String value;

	public String getName() {
		return name;
	}
	@XmlAttribute
	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}
	@XmlAttribute
	public void setValue(String value) {
		this.value = value;
	}

}
