/*
 * Declares a pluggable table column: it hands out its label provider as a plain Object, is given
 * its viewer and column, receives the session, and reacts to mouse moves, mouse exit, and key
 * presses that come with a participant array.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.TableColumn;

public interface IColumnProvider
{	
	public Object getColumnLabelProvider();
	
	public void setTableViewer(TableViewer viewer);

	public void setTableColumn(TableColumn column);

	public void sessionAvailable(Session session);

	public void handleMouseMoveEvent(MouseEvent e);

	public void handleMouseExit(MouseEvent e);

	public void handleKeyPressed(KeyEvent e, Participant [] participants);
}
