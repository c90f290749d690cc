/*
 * Shows a grid-layout preference page that edits two directory paths and one download flag, all
 * stored in the configuration scope under the same node id whose defaults the initializer sets.
 * The constructor binds the store, the framework calls createFieldEditors to build and attach the
 * editors, performOk saves the store to disk after the editors write their values, and
 * performDefaults also resets one flag that has no editor.
 */
package com.ibm.esupport.media.ui.prefs;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Provide user interface for setting media preferences.
 * 
 * @see org.eclipse.ui.preferences.ScopedPreferenceStore
 * @see org.eclipse.ui.IWorkbench
 * @see org.eclipse.ui.IWorkbenchPreferencePage
 * @see org.eclipse.jface.preference.FieldEditorPreferencePage
 */

public class MediaPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Configuration scope is shared across workspaces, so edits made here apply to every workspace
	 * on this installation.
	 */
	private ScopedPreferenceStore mediaPlayerPrefs;

	private DirectoryFieldEditor localContentFieldEditor;
	private DirectoryFieldEditor playlistFieldEditor;
	private BooleanFieldEditor attemptDownload;

	public MediaPreferencePage() {
		super(GRID);
		// The node id must match the one used by the initializer, or the editors would show no
		// defaults.
		mediaPlayerPrefs = new ScopedPreferenceStore(new ConfigurationScope(), "com.ibm.esupport.media.ui");
		setPreferenceStore(mediaPlayerPrefs);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	protected void createFieldEditors() {
		Composite fieldEditorParent = getFieldEditorParent();

		// Each editor key must match a key put by the initializer so that restoring defaults reads
		// those values.
		localContentFieldEditor = new DirectoryFieldEditor("localContentPath", UIStrings.LOCAL_CONTENT, fieldEditorParent);
		localContentFieldEditor.setPreferenceStore(mediaPlayerPrefs);

		playlistFieldEditor = new DirectoryFieldEditor("playlistRepositoryPath", UIStrings.REPOSITORY, fieldEditorParent);
		playlistFieldEditor.setPreferenceStore(mediaPlayerPrefs);

		attemptDownload = new BooleanFieldEditor("attemptDownload", UIStrings.ATTEMPT_DOWNLOAD, fieldEditorParent);
		attemptDownload.setPreferenceStore(mediaPlayerPrefs);

		addField(localContentFieldEditor);
		addField(playlistFieldEditor);
		addField(attemptDownload);

	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// The superclass stores each field editor's value into the preference store, which must
		// happen before the store is saved.
		super.performOk();
		try {
			// Saving writes the scoped store to disk so the values persist after restart.
			mediaPlayerPrefs.save();
		} catch (IOException ioe) {
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// No field editor covers this key, so the superclass reset would leave it unchanged; it is
		// set back to its default of true here before the editors reset.
		mediaPlayerPrefs.setValue("infoNoDragFolder", true);
		super.performDefaults();
	}
}
