/*
 * Shows each session data entry's response text as one row of a plain SWT list that fills its
 * results composite.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class QuizCastResultsComposite extends Composite {
	List list;
	InstantPollResultsComposite parent;
	
	public QuizCastResultsComposite(InstantPollResultsComposite parent) {
		super(parent, SWT.NONE);
		
		this.parent = parent;
		
		setLayout(new FillLayout());
		
		list = new List(this, SWT.NONE);
	}
		
	public void sessionDataChanged() {
		// Cleared first so each call rebuilds the rows from scratch; null entries leave the list
		// empty.
		list.removeAll();	
		if (parent.getSessionData().entries == null) {
			return;
		}
		Iterator iterator = parent.getSessionData().entries.iterator();		
		while (iterator.hasNext()) {
			InstantPollDataEntry entry = (InstantPollDataEntry) iterator.next();
			list.add(entry.getReponse());
		}
	}
}
