package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.INote;

/**
 * Provides inter panel copy recogition. Any copy operation invoked for a
 * container, artifact, or note results in a call per container, artifact, or
 * note. A call is made to the clipboard with the copied object or objects
 * registered and saved in the clipboard. A call is also made to reset these
 * saved object(s). On operations which apply to the container, artifact, or
 * note, the designated container, artifact, or note is retrieved from the
 * clipboard.
 */
public class CaseManagerClipboard {
	/**
	 * Created eagerly, so every panel shares this one clipboard from class load on.
	 */
	private static final CaseManagerClipboard clipboard = new CaseManagerClipboard();
	private IFolderContainer container;
	private IArtifact artifact;
	private INote note;
	private Object[] copyItems;

	/**
	 * Singleton method to obtain reference to the clipboard.
	 * 
	 * @return - the clipboard
	 */
	public static CaseManagerClipboard getClipboard() {
		return clipboard;
	}

	private CaseManagerClipboard() {

	}

	/**
	 * Saves a container in the clipboard
	 * 
	 * @param fc -
	 *            the container to be copied.
	 */
	void setContainer(IFolderContainer fc) {
		// Clears the other slots so get() returns this container and no group copy remains.
		this.note = null;
		this.artifact = null;
		this.container = fc;
		copyItems = null;
	}

	Object[] getCopyItems() {
		return this.copyItems;
	}

	/**
	 * Returns 0 when nothing was copied as a group, including after any single-item copy.
	 */
	public int getCopyItemCount() {
		if (copyItems != null) {
			return copyItems.length;
		} else {
			return 0;
		}
	}

	/**
	 * @return the saved container.
	 */
	IFolderContainer getContainer() {
		return this.container;
	}

	/**
	 * @return the saved artifact if any.
	 */
	IArtifact getArtifact() {
		return this.artifact;
	}

	/**
	 * Saves an artifact to the clipboard.
	 * 
	 * @param artifact -
	 *            the artifact to be copied.
	 */
	void setArtifact(final IArtifact artifact) {
		this.note = null;
		this.container = null;
		this.artifact = artifact;
		copyItems = null;
	}

	/**
	 * @return the saved note.
	 */
	INote getNote() {
		return this.note;
	}

	/**
	 * Saves a note in the clipboard.
	 * 
	 * @param note -
	 *            the note to be copied.
	 */
	void setNote(final INote note) {
		this.artifact = null;
		this.container = null;
		this.note = note;
		copyItems = null;
	}

	/**
	 * paste operations determine which item was copied and then retrieves the
	 * associated container, artifact, or note.
	 * 
	 * @return one of the saved object from the call to the clipoard.
	 */
	Object get() {
		// Checked in the order artifact, container, note. The setters clear the other slots, so
		// usually only one is set. Group copies are never returned here, and an empty clipboard
		// returns null.
		if (artifact != null) {
			return artifact;
		} else if (container != null) {
			return container;
		} else if (note != null) {
			return note;
		} else {
			return null;
		}
	}

	/**
	 * Clears all saved objects from the clipboard.
	 */
	void reset() {
		artifact = null;
		container = null;
		note = null;
		copyItems = null;
	}

	/**
	 * A group copy and a single copy exclude each other. The array is kept as given, not copied.
	 */
	void setCopyItems(Object[] copyItems2) {
		this.artifact = null;
		this.container = null;
		this.note = null;
		this.copyItems = copyItems2;
	}
}
