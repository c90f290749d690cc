package com.ibm.collaboration.realtime.ui.prefs;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;

/**
 * An entry of a preference list that sits under a {@link PreferenceListNode} and knows the page
 * that shows it.
 */
public interface PreferenceListChild {

	public void createControls(Composite parent);

	public void setEnabled(boolean enabled);

	public boolean resetDefaults();

	public PreferencePage getParentPreferencePage();

	public void setParentPreferencePage(PreferencePage page);
}
