// Stand-in for the platform layer's managed web browser widget: written from its callers. It holds
// one SWT browser that fills it.
package com.ibm.rcp.browser.service;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class WebBrowser extends Composite {

	public WebBrowser(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		new Browser(this, SWT.NONE);
	}
}
