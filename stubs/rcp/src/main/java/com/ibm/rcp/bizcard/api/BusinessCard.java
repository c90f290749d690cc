// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so the card stays empty.
package com.ibm.rcp.bizcard.api;

import org.eclipse.swt.widgets.Shell;

/** A card shown in its own pop-up shell. */
public class BusinessCard {

	private final Shell shell;

	public BusinessCard(Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}

	public void setLocation(int x, int y) {
		shell.setLocation(x, y);
	}

	public void open() {
		shell.open();
	}
}
