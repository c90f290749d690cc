// Stand-in for the platform's managed-settings node: a settings node of the managed scope, kept in
// the configuration area of this installation (see ManagedSettingsScope).
package com.ibm.rcp.managedsettings.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public interface ManagedSettingsPreferences extends IEclipsePreferences {
}
