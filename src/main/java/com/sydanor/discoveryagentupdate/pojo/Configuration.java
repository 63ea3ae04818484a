/*
 * JAXB root element holding one tag name and its value; the setter annotations map both as XML
 * attributes rather than child elements.
 */
package com.sydanor.discoveryagentupdate.pojo;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Configuration {
	private String tagname;
	private String value;

	public String getTagname() {
		return tagname;
	}
	@XmlAttribute
	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getValue() {
		return value;
	}
	@XmlAttribute
	public void setValue(String value) {
		this.value = value;
	}

}
