/*
 * Declares a per-column helper for the participant table: it receives the session once available,
 * fills a column's context menu for a participant, supplies the image for that column, and
 * registers label-provider listeners, with a dispose hook.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public interface IColumnMenuProvider 
{
	public void sessionAvailable(Session session);

	public void fillMenu(Participant p, int columnNumber, MenuManager colummenuManager);

	public void dispose();

	public Image getColumnImage(Participant p,int columnNumber); 

	public void addListener(ILabelProviderListener listener);
	
	public void removeListener(ILabelProviderListener listener);
	
}
