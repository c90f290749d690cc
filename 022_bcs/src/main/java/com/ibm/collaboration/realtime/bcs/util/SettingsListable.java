package com.ibm.collaboration.realtime.bcs.util;

import org.eclipse.swt.widgets.Composite;

/**
 * A list entry that builds its own settings panel.
 */
public interface SettingsListable extends BCSListable {

	public Composite getSettingsComposite();

	public void buildSettingsComposite(Composite parent);
}
