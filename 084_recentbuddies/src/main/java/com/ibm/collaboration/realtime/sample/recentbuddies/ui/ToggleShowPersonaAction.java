/*
 * A radio-button action; each instance carries a display name and an index, and running it asks
 * the view to show the persona at that index.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class ToggleShowPersonaAction extends Action {

	private RecentBuddiesView rbView;
	private int index;

	public ToggleShowPersonaAction(RecentBuddiesView rbView, String name, int index) {
		super();
		this.rbView = rbView;
		this.index = index;
		setText(name);
	}

	public int getStyle() {
		// Radio style means that checking one persona action in a group unchecks the others.
		return IAction.AS_RADIO_BUTTON;
	}

	public void run() {
		rbView.showPersona(index);
	}
}
