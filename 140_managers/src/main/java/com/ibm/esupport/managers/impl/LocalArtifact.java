package com.ibm.esupport.managers.impl;

import com.ibm.esupport.managers.artifact.ILocalArtifact;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

/**
 * A file of this machine. Equal when it names the same file.
 */
public class LocalArtifact implements ILocalArtifact {
	protected File file;

	public LocalArtifact(File file) {
		this.file = file;
	}

	public File getLocalFile() {
		return file;
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	/** A file system root has no name: its path is shown instead. */
	public String getDisplayName() {
		return file.getName().length() == 0 ? file.getPath() : file.getName();
	}

	/** Renames the file; the name stays when that fails. */
	public void setDisplayName(String name) {
		File renamed = new File(file.getParentFile(), name);
		if (file.renameTo(renamed)) {
			file = renamed;
		}
	}

	public Date getCreationTime() {
		try {
			return new Date(Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis());
		} catch (IOException e) {
			return new Date(file.lastModified());
		}
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((LocalArtifact) o).file.equals(file);
	}

	public int hashCode() {
		return file.hashCode();
	}

	public String toString() {
		return getDisplayName();
	}
}
