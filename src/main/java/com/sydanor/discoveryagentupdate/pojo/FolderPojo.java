/*
 * JAXB element describing one folder by source, target, delete and name strings, each mapped as an
 * XML attribute; Add and Delete wrap one, DeleteFiles holds a list.
 */
package com.sydanor.discoveryagentupdate.pojo;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolderPojo {
	
	/**
	 * Used by JAXB, which then fills the fields through the annotated setters.
	 */
	public FolderPojo()
	{
		
	}
	public FolderPojo(String source, String target, String deleteFolder,ArrayList<FilePojo> file,ArrayList<FolderPojo> folder) {
		super();
		this.source = source;
		this.target = target;
		// The deleteFolder argument lands in the field read by getDelete; name is left null.
		this.delete = deleteFolder;
		
		
	}

	private String source;
	private String target;
	private String delete;
	private String name;

	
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

	public String getDelete() {
		return delete;
	}
	@XmlAttribute
	public void setDelete(String deleteFolder) {
		this.delete = deleteFolder;
	}
	
	public String getName() {
		return name;
	}
	@XmlAttribute
	public void setName(String name) {
		this.name = name;
	}
	

}
