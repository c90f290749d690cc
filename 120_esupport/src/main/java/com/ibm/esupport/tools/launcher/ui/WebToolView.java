package com.ibm.esupport.tools.launcher.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * WebToolView - a view class to allow web based tools to show in the tooling window
 *
 */
public class WebToolView extends ViewPart {
	
	/**
	 * Must equal the view id declared for this view, because the listener opens the view by this
	 * value.
	 */
	public final static String viewName = "com.ibm.esupport.tools.launcher.ui.WebToolView";
	private Browser browser;
	
	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayout(new FillLayout());
		browser = new Browser(composite,SWT.NONE);
	}

	@Override
	public void setFocus() {
		// Relies on createPartControl having created the browser.
		browser.setFocus();
	}
	
	public void setURL(String url)
	{
		browser.setUrl(url);
	}

}
