/*
 * Shows a business card for the person resolved by the base delegate, positioned just above the
 * mouse pointer. The card is filled from the Person's name, id and contact id. Each run creates
 * its own parent Shell and disposes it later, once the card is hidden or disposed. The action is
 * enabled only while some community is logged in.
 */
package com.ibm.collaboration.realtime.livetext.actions;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.rcp.bizcard.api.BusinessCard;
import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCPersonId;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class LiveTextBizCardAction extends LiveTextPersonActionDelegate  {
	
	public void runLiveTextPersonAction() {    
	    IBCPersonId   person = new BCPersonIDimpl();
	    person.set("name", getPerson().getName()); //$NON-NLS-1$
	    person.set("stid", getPerson().getId()); //$NON-NLS-1$
	    person.set("email", getPerson().getContactId()); //$NON-NLS-1$
	    BusinessCardConfig config = new BusinessCardConfig(19);
	    // A new parent shell is made on each run. It is owned by this method and released only by
	    // the listener below.
	    final Shell parent = new Shell(Display.getDefault());
	    BusinessCard card = BusinessCardService.getCard(parent, person, config);
	    // The card hides instead of closing, so its parent goes once the card is hidden or disposed.
	    Listener release = new Listener() {
	        public void handleEvent(Event e) {
	            // The dispose is deferred with asyncExec so it runs after the Hide or Dispose
	            // event has been handled. The isDisposed check covers the runnable being queued
	            // twice when both events fire.
	            Display.getDefault().asyncExec(new Runnable() {
	                public void run() {
	                    if (!parent.isDisposed()) {
	                        parent.dispose();
	                    }
	                }
	            });
	        }
	    };
	    card.getShell().addListener(SWT.Hide, release);
	    card.getShell().addListener(SWT.Dispose, release);
	    Point size = card.getShell().getSize();
	    Point mousePoint = Display.getCurrent().getCursorLocation();
	    // The card's top edge is moved up by its height so its bottom sits at the pointer; for
	    // example, a cursor at (400, 300) and a card 250 high give a top-left corner of (400, 50).
	    card.setLocation(mousePoint.x, mousePoint.y - size.y);
	    card.open();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	    super.selectionChanged (action, selection);
	    // The base class stores the selected person name first, and then enablement is recomputed
	    // on each selection change.
	    action.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
	}
	
	
}
