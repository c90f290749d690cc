package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Reads and writes integer settings on the managed "com.ibm.notes.desktopsets" node.
 */
public class ResolveResourceReader {

	ManagedSettingsScope mss = new ManagedSettingsScope();
	IEclipsePreferences prefs = null;

	// get reference to the node with global desktop settings
	public ResolveResourceReader () {
		prefs = mss.getNode("com.ibm.notes.desktopsets");  //$NON-NLS-1$
	}

    // read resource from Notes prefs node
	public int getNotesIntResource(String resourceName, int defIntValue) {
		// prefs stays null when the scope yields no node, so reads return the default and writes do nothing.
		if (prefs == null)
			return defIntValue;
		int resourceValue = 0;
		if(resourceName == null || resourceName.length() == 0){
			return resourceValue;
		}

		// get the resource from the eclipse node
		resourceValue = prefs.getInt(resourceName, defIntValue);
		return resourceValue;
	}

	// write resource to Notes prefs node
	public void setNotesIntResource(String resourceName, int val) {
		if (prefs == null)
			return;
	   prefs.putInt(resourceName, val);
   }
}
