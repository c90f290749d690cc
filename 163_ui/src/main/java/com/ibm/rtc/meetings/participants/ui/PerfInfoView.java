/*
 * Supplies a participant view whose only content is a read-only, wrapping informational text on a
 * white background. Every participant-related hook returns null or does nothing.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtccore.notificationcenter.Notification;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * View that shows the performance information text.
 */
public class PerfInfoView extends AbstractParticipantView {

	@Override
	public ISelectionProvider getParticipantSelectionProvider()
	{
		// Returns null, so no selection provider is offered for this view.
		return null;
	}

	@Override
	public void clearUI()
	{
	}

	@Override
	public Control createViewControl(Composite parent) {
		// INHERIT_DEFAULT lets the text show the white background, and FILL_BOTH under a
		// GridLayout makes the text wrap at the view's width.
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		comp.setBackgroundMode(SWT.INHERIT_DEFAULT);
		comp.setLayout(new GridLayout());
		Text msg = new Text(comp, SWT.READ_ONLY | SWT.WRAP);
		msg.setText(Messages.perfViewInfoTxt);
		msg.setLayoutData(new GridData(GridData.FILL_BOTH));
		return comp;
	}
	
	public PerfInfoView() 
	{
		super();
	}

	@Override
	protected void initializeItem()
	{
	}

	@Override
	public Participant getParticipantAt(Point p, Control c) {
		return null;
	}

	@Override
	public String getViewLabel() {
		// Returns null, so when this view is added with addToMenu true, its radio action gets null
		// as its text.
		return null;
	}

	@Override
	public Control getDropTargetListener() {
		return null;
	}

	@Override
	public void handleUserAttributeChanged(Notification notif, List<AttributeChangeNotification> changes) {
		
	}

}
