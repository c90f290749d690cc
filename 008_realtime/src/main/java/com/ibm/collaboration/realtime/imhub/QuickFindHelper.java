/*
 * Hands out one shared helper that makes the contact list's quick-find widget.
 */
package com.ibm.collaboration.realtime.imhub;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Makes the quick-find box of the contact-list window.
 */
public class QuickFindHelper {
	private static QuickFindHelper instance;

	/**
	 * Synchronized so two first callers can't each make an instance.
	 */
	public static synchronized QuickFindHelper getInstance() {
		if (instance == null) {
			instance = new QuickFindHelper();
		}
		return instance;
	}

	public ImHubQuickFindWidget createQuickFindWidget(Composite parent) {
		return new ImHubQuickFindWidget(parent, SWT.NONE);
	}
}
