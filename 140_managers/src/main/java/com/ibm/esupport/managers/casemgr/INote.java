package com.ibm.esupport.managers.casemgr;

import java.util.Date;

/**
 * A text note of a case or incident, kept in a file.
 */
public interface INote extends ICaseItem, IDeleteable, IPMRExportable {
	public String getText();

	/**
	 * @param text the new text
	 * @param save true to write the note's file now
	 */
	public void setText(String text, boolean save);

	public Date getLastModified();
}
