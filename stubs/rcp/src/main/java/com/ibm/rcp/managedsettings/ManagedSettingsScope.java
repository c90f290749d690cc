// Stand-in for the platform's managed (administrator-pushed) settings scope: the settings are read
// from the configuration area of this installation, where an administrator places them.
package com.ibm.rcp.managedsettings;

import com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class ManagedSettingsScope implements IScopeContext {

	public static final String SCOPE = "managedsettings"; //$NON-NLS-1$

	public String getName() {
		return SCOPE;
	}

	/**
	 * The settings node of the given qualifier, or null when no configuration area is available.
	 */
	public IEclipsePreferences getNode(String qualifier) {
		try {
			final IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode(qualifier);
			// the node is handed out as a managed-settings node, each call going to the configuration node
			return (IEclipsePreferences) Proxy.newProxyInstance(ManagedSettingsScope.class.getClassLoader(),
					new Class[] { ManagedSettingsPreferences.class }, (proxy, method, args) -> {
						try {
							return method.invoke(node, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					});
		} catch (RuntimeException e) {
			return null;
		}
	}

	public IPath getLocation() {
		return ConfigurationScope.INSTANCE.getLocation();
	}
}
