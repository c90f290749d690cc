/*
 * Represents a case as a directory with no parent, listing incidents from sub-directories whose
 * settings mark them as incidents. Its history goes through a CaseHistory on the ".history" file
 * of the case directory, made fresh on each call.
 */
package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseHistory;
import com.ibm.esupport.managers.casemgr.IFolderContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A case: a directory under the case store's root.
 */
public class Case extends FolderContainer implements ICase {
	public Case(File dir) {
		super(dir, null);
	}

	public List getIncidents() {
		List result = new ArrayList();
		for (File f : subDirs(TYPE_INCIDENT))
			result.add(new Incident(f, this));
		return result;
	}

	/** Incidents and folders, and all they hold, then the notes and files, depth first. */
	public List getCaseItems() {
		List result = new ArrayList();
		collect(this, result);
		return result;
	}

	private void collect(FolderContainer c, List result) {
		List containers = new ArrayList();
		// Only the case itself adds incidents; deeper containers add just their folders.
		if (c == this)
			containers.addAll(getIncidents());
		containers.addAll(c.getFolders());
		for (Object o : containers) {
			result.add(o);
			collect((FolderContainer) o, result);
		}
		result.addAll(c.getNotes());
		result.addAll(c.getArtifacts());
	}

	public List getChildren() {
		// Incidents come first, ahead of folders, notes and files.
		List result = new ArrayList(getIncidents());
		result.addAll(super.getChildren());
		return result;
	}

	public ICaseHistory getCaseHistory() {
		// Nothing is cached, so the events read reflect the file at call time.
		return new CaseHistory(new File(file, CaseHistory.FILE_NAME));
	}

	public void addEvent(String message) {
		new CaseHistory(new File(file, CaseHistory.FILE_NAME)).add(Messages.format("COMPONENT"), message); //$NON-NLS-1$
	}

	/**
	 * Null stops the parent walk that getCase and getDisplayPath use.
	 */
	public IFolderContainer getParent() {
		return null;
	}
}
