package com.ibm.collaboration.realtime.application.prefs;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The client's parent preference page: the pages of the client are placed under it when the
 * client runs inside another workbench. It holds no settings of its own.
 */
public class SametimePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String PREF_PAGE_ID = SametimePreferencePage.class.getName();

	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}

	protected Control createContents(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}
}
