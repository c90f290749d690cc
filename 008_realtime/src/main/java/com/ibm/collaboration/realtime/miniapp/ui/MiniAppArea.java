package com.ibm.collaboration.realtime.miniapp.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The area below the contact list that holds the mini apps.
 */
public class MiniAppArea extends Composite {
	public MiniAppArea(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout(SWT.VERTICAL));
	}
}
