package com.ibm.esupport.product.workbench.xpd;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferencePage;

/**
 * The platform's General page as an IDE completes it: with the workbench save interval and the
 * rename mode, which the page stores and restores but leaves to its subclass to show.
 */
public class GeneralPreferencePage extends WorkbenchPreferencePage {

	protected void createSettings(Composite composite) {
		super.createSettings(composite);
		createSaveIntervalGroup(composite);
		createInlineRenamePref(composite);
	}
}
