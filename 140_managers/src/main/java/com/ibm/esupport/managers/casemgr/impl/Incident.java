/*
 * An incident is a folder container whose parent must be a case.
 */
package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.IIncident;

import java.io.File;

/**
 * An incident of a case.
 */
public class Incident extends FolderContainer implements IIncident {
	public Incident(File dir, Case parent) {
		super(dir, parent);
	}
}
