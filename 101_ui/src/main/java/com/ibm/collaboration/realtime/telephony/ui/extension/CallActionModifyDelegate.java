package com.ibm.collaboration.realtime.telephony.ui.extension;

import org.eclipse.swt.widgets.Menu;

/**
 * <code>CallActionModifyDelegate</code>
 * <p>
 * Contributed by another plug-in for a call action (a "modifyDelegate" child of the action's
 * callAction element), it changes how the action shows in that plug-in's call controls. By
 * default the action's own state stands and the menu is left as it is.
 */
public class CallActionModifyDelegate {

	public boolean isVisible(CallAction action) {
		return action.isVisible();
	}

	public boolean isEnabled(CallAction action) {
		return action.isEnabled();
	}

	public void addMenuItems(CallAction action, Menu menu) {
	}
}
