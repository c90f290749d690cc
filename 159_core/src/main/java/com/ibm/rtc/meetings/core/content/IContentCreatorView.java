/*
 * Sets the contract for one tab of the add-content dialog: building its controls under a parent,
 * reporting changes or errors to listeners, and turning its input into content when OK is pressed.
 */
package com.ibm.rtc.meetings.core.content;

import com.ibm.rtc.meetings.core.Session;

import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tab of the add-content dialog (contributed to com.ibm.rtc.meetings.core.contentCreatorView).
 */
public interface IContentCreatorView {

	public void addListener(IContentCreatorViewListener listener);

	public void createView(Composite parent, Session session, boolean isEditMode);

	public Control getControl();

	/**
	 * ContentCreatorFactory calls this on every view as it creates it, before createView is
	 * called.
	 */
	public void setSession(Session session);

	public Session getSession();

	public String getText();

	public Image getDefaultImage();

	public Image getChangedImage();

	public Image getErrorImage();

	public Transfer[] getTransferTypes();

	public DropTargetListener getDropTargetListener();

	public void handleOkPressed();

	public void resetView();

	public void dispose();
}
