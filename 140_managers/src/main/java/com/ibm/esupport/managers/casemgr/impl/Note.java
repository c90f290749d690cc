package com.ibm.esupport.managers.casemgr.impl;

import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.INote;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * A note: a text file in the ".notes" directory of a case, incident or folder.
 */
public class Note extends CaseItem implements INote {
	static final String SUFFIX = ".txt"; //$NON-NLS-1$

	private final FolderContainer parent;
	private String text;

	public Note(File file, FolderContainer parent) {
		super(file);
		this.parent = parent;
	}

	/** A detached note with a title and text, as kept on the clipboard. */
	private Note(String title, String text) {
		super(new File(title + SUFFIX));
		this.parent = null;
		this.text = text;
	}

	/** @return a detached copy of the note's title and text */
	public static INote copyNote(INote note) {
		return new Note(note.getDisplayName(), note.getText());
	}

	public String getDisplayName() {
		String name = file.getName();
		return name.endsWith(SUFFIX) ? name.substring(0, name.length() - SUFFIX.length()) : name;
	}

	public void setDisplayName(String name) {
		super.setDisplayName(name + SUFFIX);
	}

	public ICase getCase() {
		return parent == null ? null : parent.getCase();
	}

	public String getText() {
		if (text == null) {
			try {
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				return ""; //$NON-NLS-1$
			}
		}
		return text;
	}

	public void setText(String text, boolean save) {
		this.text = text;
		if (save && parent != null) {
			try {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public Date getLastModified() {
		return new Date(file.lastModified());
	}

	public boolean isExcludedFromExport() {
		return parent != null && Boolean.parseBoolean(Meta.get(parent.getFile(), "note." + getDisplayName() + ".excluded")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setExcludedFromExport(boolean excluded) {
		if (parent != null)
			Meta.set(parent.getFile(), "note." + getDisplayName() + ".excluded", excluded ? "true" : null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
