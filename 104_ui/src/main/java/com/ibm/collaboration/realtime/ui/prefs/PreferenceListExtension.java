package com.ibm.collaboration.realtime.ui.prefs;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;

/**
 * One entry a part adds to a preference list page (extension point
 * "com.ibm.collaboration.realtime.ui.preferenceList"): its label in the list and the controls
 * shown when it is selected.
 */
public interface PreferenceListExtension {

	/** The label of the entry in the list. */
	public String getLabel();

	/** False when the entry is left out of the list. */
	public boolean isVisible();

	/** The page that shows the entry. */
	public void setPrefPage(PreferencePage page);

	/** Makes the controls of the entry in the parent. */
	public void createControls(Composite parent);

	/** Fills the controls from the stored values. */
	public void initializeValues();

	/** Stores the values of the controls. */
	public void saveValues();

	/** Puts the default values in the controls; true when that succeeded. */
	public boolean resetDefaults();

	public void setEnabled(boolean enabled);

	public boolean isEnabled();
}
