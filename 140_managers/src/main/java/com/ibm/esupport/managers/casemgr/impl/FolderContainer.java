package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.IFolderContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A case, incident or folder: a directory of the case store. Its sub-directories are its folders
 * (and, for a case, incidents), its plain files are its artifacts, and its notes are kept in the
 * sub-directory ".notes".
 */
public abstract class FolderContainer extends CaseItem implements IFolderContainer {
	static final String TYPE = "type"; //$NON-NLS-1$
	static final String TYPE_INCIDENT = "incident"; //$NON-NLS-1$
	static final String TYPE_FOLDER = "folder"; //$NON-NLS-1$
	static final String NOTES_DIR = ".notes"; //$NON-NLS-1$

	protected final FolderContainer parent;

	protected FolderContainer(File dir, FolderContainer parent) {
		super(dir);
		this.parent = parent;
	}

	public IFolderContainer getParent() {
		return parent;
	}

	public ICase getCase() {
		return parent == null ? (ICase) this : parent.getCase();
	}

	public String getDisplayPath() {
		return parent == null ? getDisplayName() : parent.getDisplayPath() + "/" + getDisplayName(); //$NON-NLS-1$
	}

	protected File[] sorted(File[] files) {
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** @return the sub-directories of the given kind */
	protected List<File> subDirs(String type) {
		List<File> result = new ArrayList<File>();
		for (File f : sorted(file.listFiles())) {
			if (f.isDirectory() && !f.getName().startsWith(".") && type.equals(Meta.get(f, TYPE))) //$NON-NLS-1$
				result.add(f);
		}
		return result;
	}

	public List getFolders() {
		List result = new ArrayList();
		for (File f : subDirs(TYPE_FOLDER))
			result.add(new Folder(f, this));
		return result;
	}

	public List getArtifacts() {
		List result = new ArrayList();
		for (File f : sorted(file.listFiles())) {
			if (f.isFile() && !f.getName().startsWith(".")) //$NON-NLS-1$
				result.add(new CaseArtifact(f, this));
		}
		return result;
	}

	public List getNotes() {
		List result = new ArrayList();
		for (File f : sorted(new File(file, NOTES_DIR).listFiles())) {
			if (f.isFile() && f.getName().endsWith(Note.SUFFIX))
				result.add(new Note(f, this));
		}
		return result;
	}

	/** Folders, notes and files, for the tree filter. */
	public List getChildren() {
		List result = new ArrayList();
		result.addAll(getFolders());
		result.addAll(getNotes());
		result.addAll(getArtifacts());
		return result;
	}

	public boolean isExcludedFromExport() {
		return Boolean.parseBoolean(Meta.get(file, "excluded")); //$NON-NLS-1$
	}

	public void setExcludedFromExport(boolean excluded) {
		Meta.set(file, "excluded", excluded ? "true" : null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getDescription() {
		String d = Meta.get(file, "description"); //$NON-NLS-1$
		return d == null ? "" : d; //$NON-NLS-1$
	}

	public void setDescription(String description) {
		Meta.set(file, "description", description); //$NON-NLS-1$
	}
}
