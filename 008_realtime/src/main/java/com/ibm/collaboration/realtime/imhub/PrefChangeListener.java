package com.ibm.collaboration.realtime.imhub;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps the contact list in step with the display preferences (colours, fonts, short names):
 * from the first community login on, a change of one of them, made by the user or by the
 * managed settings that come with a login, is applied to the open contact list.
 */
public class PrefChangeListener implements IPropertyChangeListener {

	private static PrefChangeListener instance;

	private boolean listening;

	private PrefChangeListener() {
	}

	public static synchronized PrefChangeListener getInstance() {
		if (instance == null)
			instance = new PrefChangeListener();
		return instance;
	}

	/** Starts listening at the first login, and applies the preferences the login brought. */
	public synchronized void handleCommunityLogin(String communityId) {
		if (!listening) {
			ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(this);
			listening = true;
		}
		applyDisplayChanges();
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getProperty();
		if (name.startsWith("color") || name.startsWith("font") //$NON-NLS-1$ //$NON-NLS-2$
				|| ImHub.PROP_SHOW_SHORTNAMES.equals(name))
			applyDisplayChanges();
	}

	private void applyDisplayChanges() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ImHubView view = ImHub.getDefault().getImHubView();
				if (view != null && ImHub.getDefault().isViewAlive())
					view.applyDisplayChanges();
			}
		});
	}
}
