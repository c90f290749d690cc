/*
 * Lists the plain files of a local directory in sorted order, wrapping each through newFile so a
 * subclass can supply its own artifact type.
 */
package com.ibm.esupport.managers.impl;

import com.ibm.esupport.managers.artifact.IArtifactDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A directory of this machine.
 */
public class LocalDirectory extends LocalArtifact implements IArtifactDirectory {
	public LocalDirectory(File dir) {
		super(dir);
	}

	/** @return the files of the directory (LocalArtifact), in name order */
	public List getArtifacts() {
		List result = new ArrayList();
		for (File f : list()) {
			if (f.isFile())
				result.add(newFile(f));
		}
		return result;
	}

	protected File[] list() {
		File[] files = file.listFiles();
		// listFiles gives null when the path is not a readable directory, and that counts as
		// empty.
		if (files == null)
			return new File[0];
		// Sorting uses File's pathname order.
		Arrays.sort(files);
		return files;
	}

	protected LocalArtifact newFile(File f) {
		return new LocalArtifact(f);
	}
}
