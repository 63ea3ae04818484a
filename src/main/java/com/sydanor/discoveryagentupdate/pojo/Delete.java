/*
 * JAXB root element wrapping one FolderPojo as a child element, the same shape as Add.
 */
package com.sydanor.discoveryagentupdate.pojo;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Delete {
	private FolderPojo folder;
    
    /**
     * Needed by JAXB when unmarshalling.
     */
    public Delete()
    {}
    public Delete(FolderPojo folderPojo) {
		this.folder=folderPojo;
	}

	public FolderPojo getFolder() {
		return folder;
	}
	@XmlElement
	public void setFolder(FolderPojo folder) {
		this.folder = folder;
	}
}
