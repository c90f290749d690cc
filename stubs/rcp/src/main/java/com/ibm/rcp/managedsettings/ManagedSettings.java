// Stand-in for the platform layer's managed settings, written from the client's calls.
package com.ibm.rcp.managedsettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

import com.ibm.rcp.managedsettings.provider.Provider;
import com.ibm.rcp.managedsettings.provider.ProviderUpdateListener;
import com.ibm.rcp.managedsettings.provider.SettingGroup;

/**
 * Applies the settings of the providers contributed on com.ibm.rcp.platform.managedSettingsProviders:
 * locked settings go to the managed settings scope, unlocked ones become the user's value where the
 * user has none or the setting says to overwrite it.
 */
public class ManagedSettings {

	public static final String PROVIDERS_POINT = "com.ibm.rcp.platform.managedSettingsProviders"; //-NLS-1$

	private static final Logger logger = Logger.getLogger(ManagedSettings.class.getName());
	private static List<Provider> providers;
	private static final Map<String, Date> applied = new HashMap<String, Date>();

	private static final ProviderUpdateListener listener = new ProviderUpdateListener() {
		public void onRequestUpdate(String providerId) {
			runUpdate(false, true);
		}
	};

	/**
	 * @param force apply every group again, whatever was applied before
	 * @param background run in a job instead of in the caller's thread
	 */
	public static void runUpdate(final boolean force, boolean background) {
		if (!background) {
			update(force);
			return;
		}
		Job job = new Job("managed settings") { //-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				update(force);
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	private static synchronized void update(boolean force) {
		for (Provider provider : providers()) {
			if (!provider.isAvailable())
				continue;
			try {
				// the provider's groups, each with the date of the version applied last (none: apply it)
				Map<String, Date> dates = new HashMap<String, Date>();
				for (String name : provider.getProvidedSettingGroups())
					dates.put(name, force ? null : applied.get(name));
				List<SettingGroup> groups = provider.getUpdates(dates);
				if (groups == null)
					continue;
				for (SettingGroup group : groups)
					apply(group);
			} catch (Exception e) {
				logger.log(Level.WARNING, "managed settings of " + provider.getProviderId() + " not applied", e); //-NLS-1$ //-NLS-2$
			}
		}
	}

	private static void apply(SettingGroup group) throws Exception {
		IEclipsePreferences managed = new ManagedSettingsScope().getNode(group.getName());
		IEclipsePreferences user = InstanceScope.INSTANCE.getNode(group.getName());
		for (SettingGroup.Setting s : group.getSettings()) {
			if (s.locked) {
				if (managed != null)
					managed.put(s.name, s.value);
			} else {
				if (managed != null)
					managed.remove(s.name);
				if (s.overwriteUnlocked || user.get(s.name, null) == null)
					user.put(s.name, s.value);
			}
		}
		if (managed != null)
			managed.flush();
		user.flush();
		if (group.getLastModified() != null)
			applied.put(group.getName(), group.getLastModified());
	}

	private static synchronized List<Provider> providers() {
		if (providers == null) {
			providers = new ArrayList<Provider>();
			if (Platform.getExtensionRegistry() != null)
				for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(PROVIDERS_POINT)) {
					try {
						Provider p = (Provider) e.createExecutableExtension("class"); //-NLS-1$
						p.addProviderUpdateListener(listener);
						providers.add(p);
					} catch (CoreException | ClassCastException ex) {
						logger.log(Level.WARNING, "managed settings provider not loaded", ex); //-NLS-1$
					}
				}
		}
		return providers;
	}
}
