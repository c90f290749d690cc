package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.ICaseItem;

import java.io.File;

/**
 * A case item kept in a file or directory of the case store. Two items are equal when they are
 * of one kind and name one file, so a tree keeps its state across reloads.
 */
public abstract class CaseItem implements ICaseItem {
	protected File file;

	protected CaseItem(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getDisplayName() {
		return file.getName();
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	/** Renames the item's file; the item keeps its old name when that fails. */
	public void setDisplayName(String name) {
		if (name == null || name.length() == 0 || name.equals(file.getName()))
			return;
		File renamed = new File(file.getParentFile(), name);
		if (!renamed.exists() && file.renameTo(renamed)) {
			String old = file.getName();
			file = renamed;
			Case c = (Case) getCase();
			if (c != null && c != this)
				c.addEvent(Messages.format("ITEM_RENAMED", old, name)); //$NON-NLS-1$
		}
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((CaseItem) o).file.equals(file);
	}

	public int hashCode() {
		return file.hashCode();
	}

	public String toString() {
		return getDisplayName();
	}
}
