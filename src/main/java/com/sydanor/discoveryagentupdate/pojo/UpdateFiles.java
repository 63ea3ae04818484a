/*
 * JAXB root element whose one child, deleteFiles, carries the folder and file lists held by
 * DeleteFiles.
 */
package com.sydanor.discoveryagentupdate.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UpdateFiles {

	private DeleteFiles deleteFiles;

	public DeleteFiles getDeleteFiles() {
		return deleteFiles;
	}

	public void setDeleteFiles(DeleteFiles deletefiles) {
		this.deleteFiles = deletefiles;
	}

}
