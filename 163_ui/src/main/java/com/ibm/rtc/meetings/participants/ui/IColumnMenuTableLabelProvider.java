/*
 * Extends the JFace table label provider with fixed column indexes (awareness 0, text 1, hand
 * raises 2, AV 3), a setup call that takes the table viewer, a session hand-off, and a lookup of
 * the context menu for a given element and column.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.core.Session;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;

public interface IColumnMenuTableLabelProvider extends ITableLabelProvider
{
	public static final int  AWARENESS_COLUMN_INDEX = 0;
	public static final int  TEXT_COLUMN_INDEX = 1;
	public static final int  HAND_RAISES_COLUMN_INDEX = 2;
	public static final int  AV_COLUMN_INDEX = 3;

	public void initialize(TableViewer tableViewer);

	public void sessionAvailable(Session session);

	public MenuManager getColumnMenuManager(Object element,	int columnIndex);
	
	
}
