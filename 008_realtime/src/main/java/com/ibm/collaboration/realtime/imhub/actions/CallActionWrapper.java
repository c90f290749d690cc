/*
 * Push-button menu item labelled with the call text whose run does nothing. Before its menu shows
 * it fires an ENABLED property change so listeners re-query isEnabled, which keeps the standard
 * Action enablement.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class CallActionWrapper extends Action implements IMenuListener {
	
	PersonAction callAction;
	
	public CallActionWrapper() {
		super(Messages.callMenuItem, AS_PUSH_BUTTON);
	}
	
	@Override
	public void run() {
		//do nothing
	}

	
	@Override
	public void menuAboutToShow(IMenuManager manager) {
		firePropertyChange(ENABLED, null, null );
	}
	
	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}
}
