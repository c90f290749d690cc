package com.ibm.rtc.meetings.core.content;

import com.ibm.rtc.meetings.core.Session;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;

/**
 * Makes shared content of one type (contributed to com.ibm.rtc.meetings.core.contentCreator).
 */
public interface IContentCreator {

	public void initialize(Session session);

	public void createContent(Object source);

	public void createContent(Object source, boolean setActive);

	public void createContent(Object[] sources);

	public void createContent(Object[] sources, boolean setActive);

	/** The offers (contents or content groups) this creator can make content from. */
	public List getSupportedContent(Object[] offers);

	public Transfer[] getTransferTypes();

	public DropTargetListener getDropTargetListener();

	/**
	 * @return the id this creator is contributed under (the "id" of its contentCreator
	 *         extension), which the content history keys its entries by
	 */
	public String getContentCreatorId();
}
