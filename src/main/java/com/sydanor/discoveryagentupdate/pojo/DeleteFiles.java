/*
 * JAXB root element holding folder and file lists.
 */
package com.sydanor.discoveryagentupdate.pojo;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DeleteFiles {

	/**
	 * Unannotated lists, so JAXB's default mapping writes each item as a repeated element named
	 * folderPojo or filePojo.
	 */
	private ArrayList<FolderPojo> folderPojo;
	private ArrayList<FilePojo> filePojo;

	public ArrayList<FolderPojo> getFolderPojo() {
		return folderPojo;
	}

	public void setFolderPojo(ArrayList<FolderPojo> folderPojo) {
		this.folderPojo = folderPojo;
	}

	public ArrayList<FilePojo> getFilePojo() {
		return filePojo;
	}

	public void setFilePojo(ArrayList<FilePojo> filePojo) {
		this.filePojo = filePojo;
	}

}
