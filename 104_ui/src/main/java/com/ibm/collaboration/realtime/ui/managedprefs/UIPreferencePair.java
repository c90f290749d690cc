package com.ibm.collaboration.realtime.ui.managedprefs;

import org.eclipse.swt.widgets.Widget;

/**
 * A widget of a preference page and the preference key it edits, so the widget can be disabled
 * when the administrator locked that preference.
 */
public class UIPreferencePair {

	private final Widget control;
	private final String key;

	public UIPreferencePair(Widget control, String key) {
		this.control = control;
		this.key = key;
	}

	public Widget getControl() {
		return control;
	}

	public String getKey() {
		return key;
	}
}
