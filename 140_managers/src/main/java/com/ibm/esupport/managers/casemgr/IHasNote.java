package com.ibm.esupport.managers.casemgr;

import java.util.List;

/**
 * A case item that holds notes.
 */
public interface IHasNote {
	/** @return the notes (INote), in name order */
	public List getNotes();
}
