package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A branding area a plug-in contributes to a client window (extension point
 * com.ibm.collaboration.realtime.ui.branding): it builds the area's control.
 */
public abstract class STBrandingArea {

	public abstract Control createControl(Composite parent);
}
