package com.ibm.esupport.managers.casemgr;

import com.ibm.esupport.managers.artifact.IArtifactContainer;
import com.ibm.esupport.managers.artifact.ILocalArtifact;

import java.io.File;
import java.util.List;

/**
 * The case manager: the cases kept on this machine, and the work on them.
 */
public interface ICaseManagerService {
	/** @return the cases (ICase), in name order */
	public List<ICase> listCases();

	/** @return the case of that name, or null */
	public ICase getCase(String name);

	/** @return the case work goes to when none is picked; made when missing */
	public ICase getDefaultCase();

	/** @return the case last worked on, else the default case */
	public ICase getCurrentCase();

	public void setCurrentCase(ICase theCase);

	public ICase createNewCase(String name) throws CaseException;

	public IIncident createNewIncident(String name, ICase parent) throws CaseException;

	public IFolder createNewFolder(String name, IFolderContainer parent) throws CaseException;

	public INote createNewNote(IHasNote parent, String title, String text) throws CaseException;

	/** @return the incident of that name in the named case, or null */
	public IIncident getIncident(String caseName, String incidentName) throws CaseException;

	/** @return the sub-folder of that name, or null */
	public IFolder getFolder(String name, IFolderContainer parent);

	/** Copies a file into a case folder, under its own name. */
	public ICaseArtifact createNewArtifact(IFolderContainer container, File source) throws CaseException;

	/** Deletes a case item (with all it holds) from its container. */
	public void delete(IDeleteable item, IArtifactContainer container) throws CaseException;

	/** @return a handle on the container to paste later with copy */
	public IFolderContainer createCopy(IFolderContainer container);

	/** Copies source, with all it holds, into target. */
	public void copy(IFolderContainer target, IFolderContainer source) throws CaseException;

	/** @return the copy of the file made in target, or null when it failed */
	public ILocalArtifact copyArtifact(ILocalArtifact artifact, IFolderContainer target);

	public void saveCase(ICase theCase);

	/** Writes the case (without the items excluded from export) to a zip file. */
	public boolean exportCase(ICase theCase, File file) throws CaseException;

	/**
	 * Reads a case from a zip file that exportCase wrote.
	 * @param name the case's new name, or null for the name in the file
	 */
	public ICase importCase(File file, String name) throws CaseException;
}
