package com.ibm.collaboration.realtime.imhub.workbench;

import org.eclipse.ui.actions.RetargetAction;

/**
 * Proxy action to connect the expand all contribution to the global command.
 *
 */
public class ExpandRetargetAction extends RetargetAction {
	public static String ACTION_ID;

	/**
	 * The last constructed instance overwrites the shared ACTION_ID. It stays null until one is
	 * created.
	 */
	public ExpandRetargetAction(String actionId, String text) {
		super(actionId, text);
		ACTION_ID = actionId;
	}
}
