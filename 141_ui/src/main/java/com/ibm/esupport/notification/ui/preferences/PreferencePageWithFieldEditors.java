package com.ibm.esupport.notification.ui.preferences;

import com.ibm.esupport.notification.ui.UpdateSchedulerPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. By sub-classing
 * <samp>FieldEditorPreferencePage</samp>, we can use the field support built into JFace that allows us to create a
 * page that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the preference store that belongs to the main
 * plug-in class. That way, preferences can be accessed directly via the preference store.
 */

public class PreferencePageWithFieldEditors extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

	/**
	 * The page works on the scheduler plugin's store, with keys "enabled" and "schedule".
	 */
	BooleanFieldEditor automaticUpdate;
	BooleanFieldEditor updateStartup;
	RadioGroupFieldEditor radio;
	String findUpgradesOnStartup = "&Notify me on startup"; //$NON-NLS-N$
	String lookForUpgradesOnSchedule = "Notify me on upgrades on the following schedule"; //$NON-NLS-N$
	
	/**
	 * GRID lays each field editor's label and control out in grid columns.
	 */
	public PreferencePageWithFieldEditors() {
		super(FieldEditorPreferencePage.GRID);
		// Set the preference store for the preference page.
		setPreferenceStore(UpdateSchedulerPlugin.getDefault().getPreferenceStore());
		setDescription("IBM Support Assistant Notification."); //$NON-NLS-N$
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to manipulate various
	 * types of preferences. Each field editor knows how to save and restore itself.
	 */
	public void createFieldEditors()
	{
		automaticUpdate = new BooleanFieldEditor("enabled", "&Automatica find upgrades and notify me", getFieldEditorParent()); //$NON-NLS-N$
		addField(automaticUpdate);
		// Stores "on-startup" or "choice2" under "schedule". NotificationsPreferencePage treats every
		// value except "on-startup" or empty as scheduled.
		radio = new RadioGroupFieldEditor("schedule", "Notify me, when Upgrades are available", 1,
				new String[][] { { findUpgradesOnStartup, "on-startup" }, { lookForUpgradesOnSchedule, "choice2" } },
				getFieldEditorParent());

		addField(radio);

		automaticUpdate.setPropertyChangeListener(new IPropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{

				System.out.println("Hello Me"); //$NON-NLS-N$
			}
		});

		// The editor is attached and loaded here rather than waiting for the page to do it.
		automaticUpdate.setPage(this);
		automaticUpdate.load();
		// A FieldEditor keeps a single property change listener, so this replaces the one set
		// above.
		automaticUpdate.setPropertyChangeListener(new IPropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				if (event.getProperty().equals(FieldEditor.IS_VALID))
					updateValidState();
			}
		});
	}
	
	/**
	 * Enables the radio group whatever the new validity state is.
	 */
	public void updateValidState(){
		radio.setEnabled(true,getFieldEditorParent());
	}

	public void init(IWorkbench workbench) {
	}

	public IPropertyChangeListener validityChangeListener = new IPropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			if (event.getProperty().equals(FieldEditor.IS_VALID))
			{
			}
		}
	};
}
