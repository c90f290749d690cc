package com.ibm.collaboration.realtime.ui.managedprefs;

import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The preference store of a plug-in whose settings an administrator may lock. A setting is locked
 * when the plug-in's defaults (plugin_customization.ini) hold "&lt;key&gt;.locked=true"; a locked
 * setting keeps its value and its widgets are disabled.
 */
public class ManagedPreferenceStore extends ScopedPreferenceStore {

	/** Suffix of the default that locks a setting. */
	public static final String LOCKED_SUFFIX = ".locked"; //$NON-NLS-1$

	private final String qualifier;

	public ManagedPreferenceStore(String qualifier) {
		super(InstanceScope.INSTANCE, qualifier);
		this.qualifier = qualifier;
	}

	public String getQualifier() {
		return qualifier;
	}

	/** True unless the administrator locked this setting of this store's plug-in. */
	public boolean isEditable(String key) {
		return isEditable(qualifier, key);
	}

	/** True unless the administrator locked this setting of the given plug-in. */
	public boolean isEditable(String pluginId, String key) {
		return !DefaultScope.INSTANCE.getNode(pluginId).getBoolean(key + LOCKED_SUFFIX, false);
	}

	/** Enables each widget only when its setting may be changed. */
	public void setEditable(List<UIPreferencePair> pairs) {
		if (pairs == null)
			return;
		for (UIPreferencePair pair : pairs) {
			if (pair.getControl() instanceof MenuItem) {
				MenuItem item = (MenuItem) pair.getControl();
				if (!item.isDisposed() && !isEditable(qualifier, pair.getKey()))
					item.setEnabled(false);
			} else {
				setEditable((Control) pair.getControl(), qualifier, pair.getKey());
			}
		}
	}

	/** Enables the widget only when the setting of the given plug-in may be changed. */
	public void setEditable(Control control, String pluginId, String key) {
		if (control != null && !control.isDisposed() && !isEditable(pluginId, key))
			control.setEnabled(false);
	}

	/** A locked setting keeps its value. */
	@Override
	public void setValue(String name, String value) {
		if (isEditable(name))
			super.setValue(name, value);
	}

	@Override
	public void setValue(String name, boolean value) {
		if (isEditable(name))
			super.setValue(name, value);
	}

	@Override
	public void setValue(String name, int value) {
		if (isEditable(name))
			super.setValue(name, value);
	}

	@Override
	public void setValue(String name, long value) {
		if (isEditable(name))
			super.setValue(name, value);
	}

	@Override
	public void setValue(String name, double value) {
		if (isEditable(name))
			super.setValue(name, value);
	}

	@Override
	public void setValue(String name, float value) {
		if (isEditable(name))
			super.setValue(name, value);
	}
}
