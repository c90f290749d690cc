package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.action.IMenuCreator;

/**
 * This class forms a delegate to the AlertsAction
 * 
 */
public class AlertsActionDelegate extends MenuCreatorPulldownDelegate {
	public final static String ACTION_ID = AlertsActionDelegate.class.getName();
	
	@Override
	protected IMenuCreator getMenuCreator() {
		// Returns a new creator on every call, unlike AlertsAction, which caches its own.
		return new AlertsMenuCreator();
	}
}
