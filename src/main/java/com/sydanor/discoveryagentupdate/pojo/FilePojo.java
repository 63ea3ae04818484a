package com.sydanor.discoveryagentupdate.pojo;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * File entry, mapped like FolderPojo to XML attributes. name is the path, relative to the install
 * home, of a file to delete; source and target are the paths of a packaged file to copy.
 */
@XmlRootElement
public class FilePojo {

	/**
	 * JAXB needs this no-argument constructor.
	 */
	public FilePojo() {

	}

	public FilePojo(String source, String target) {
		this.source = source;
		this.target = target;
	}

	private String name;
	private String source;
	private String target;

	public String getName() {
		return name;
	}
	@XmlAttribute
	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}
	@XmlAttribute
	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}
	@XmlAttribute
	public void setTarget(String target) {
		this.target = target;
	}

}
