package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseArtifact;
import com.ibm.esupport.managers.topology.TopologyManagerService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

/**
 * A file of a case folder. Where it came from (node and path) is kept in the folder's settings.
 */
public class CaseArtifact extends CaseItem implements ICaseArtifact {
	private final FolderContainer parent;

	public CaseArtifact(File file, FolderContainer parent) {
		super(file);
		this.parent = parent;
	}

	private String key(String what) {
		return "artifact." + file.getName() + "." + what; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Records the node and path the file was taken from. */
	public void setOrigin(String nodeName, String originalPath) {
		Meta.set(parent.getFile(), key("node"), nodeName); //$NON-NLS-1$
		Meta.set(parent.getFile(), key("path"), originalPath); //$NON-NLS-1$
	}

	public FolderContainer getParent() {
		return parent;
	}

	public ICase getCase() {
		return parent.getCase();
	}

	public File getLocalFile() {
		return file;
	}

	public Date getCreationTime() {
		try {
			return new Date(Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis());
		} catch (IOException e) {
			return new Date(file.lastModified());
		}
	}

	public String getType() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(); //$NON-NLS-1$
	}

	public String getOriginalPath() {
		String p = Meta.get(parent.getFile(), key("path")); //$NON-NLS-1$
		return p == null ? getPath() : p;
	}

	/** @return the node the file came from; the local node when none is recorded */
	public INode getNode() {
		return TopologyManagerService.getTopologyManagerService().findNode(Meta.get(parent.getFile(), key("node"))); //$NON-NLS-1$
	}

	public boolean isExcludedFromExport() {
		return Boolean.parseBoolean(Meta.get(parent.getFile(), key("excluded"))); //$NON-NLS-1$
	}

	public void setExcludedFromExport(boolean excluded) {
		Meta.set(parent.getFile(), key("excluded"), excluded ? "true" : null); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
