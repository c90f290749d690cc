package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.IFolder;

import java.io.File;

/**
 * A folder of a case or incident.
 */
public class Folder extends FolderContainer implements IFolder {
	public Folder(File dir, FolderContainer parent) {
		super(dir, parent);
	}
}
