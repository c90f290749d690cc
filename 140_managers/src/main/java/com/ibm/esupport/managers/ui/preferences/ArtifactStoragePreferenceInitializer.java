package com.ibm.esupport.managers.ui.preferences;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.ui.TopologyManagerPlugin;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class ArtifactStoragePreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Set up the artifact storage preferences to their default values 
	 */
	public void initializeDefaultPreferences()
	{
		IPreferenceStore prefs = ((TopologyManagerPlugin)TopologyManagerPlugin.getDefault()).getPreferenceStore();
		// The default must be in place before the read below, so that getString returns the
		// helper's current directory when the user has stored no path.
		prefs.setDefault(ArtifactStoragePreferencePage.ARTIFACT_HOME_KEY, ArtifactManagerHelper.getArtifactRootParentDirectory().getAbsolutePath());
		
		/**
		 * Reading the stored value does not trigger the property change
		 * listener in ArtifactStoragePreferencePage, so apply it to
		 * ArtifactManagerHelper directly.
		 */
		String prefValue = prefs.getString(ArtifactStoragePreferencePage.ARTIFACT_HOME_KEY);
		// Runs on every initialization, so the helper always starts from the stored path or the
		// default.
		ArtifactManagerHelper.setArtifactRootParentDirectory(new File(prefValue));
		
	}
}
