/*
 * JAXB root element wrapping one FolderPojo, which the setter annotation maps as a child element.
 */
package com.sydanor.discoveryagentupdate.pojo;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Add {
	public Add(FolderPojo folderPojo) {
		this.folder=folderPojo;
	}

	private FolderPojo folder;

	public FolderPojo getFolder() {
		return folder;
	}
	@XmlElement
	public void setFolder(FolderPojo folder) {
		this.folder = folder;
	}

	/**
	 * Needed by JAXB when unmarshalling.
	 */
	public Add() {
	}
}
