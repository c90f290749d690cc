package com.ibm.collaboration.realtime.chatwindow;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The list of the people in a group chat (or a share), one row each.
 */
public class ParticipantListViewer extends TableViewer {

	public ParticipantListViewer(Composite parent, int style) {
		super(parent, style | SWT.SINGLE | SWT.FULL_SELECTION);
	}
}
