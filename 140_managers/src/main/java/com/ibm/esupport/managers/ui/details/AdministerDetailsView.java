package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.topology.IAgent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 *         View that displays a browser view in the editor area
 */
public class AdministerDetailsView extends DetailsView
{
	/**
	 * The browser that update creates over the whole pane and updateDetails loads.
	 */
	Browser browser = null;
	/**
	 * The address follows this prefix with nothing in between, so any value must end with "://".
	 */
	String protocol = "https://"; //$NON-NLS-1$
	String relativeURL = "/"; //$NON-NLS-1$

	/**
	 * @param parent
	 *            the parent for new view
	 * @param style
	 *            the style for the new view
	 * @param selectedElement
	 *            the selected element
	 */
	public AdministerDetailsView(Composite parent, int style, Object selectedElement)
	{
		super(parent, style, selectedElement);
	}

	/**
	 * The defaults are replaced only after this() has run the full superclass constructor.
	 */
	public AdministerDetailsView(Composite parent, int style,
			Object selectedElement, String protocol, String relativeURL) {
		this(parent, style, selectedElement);
		this.protocol = protocol;
		this.relativeURL = relativeURL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.managers.ui.details.DetailsView#updateDetails()
	 */
	public void updateDetails()
	{
		IAgent element = (IAgent) selectedElement;
		String url = protocol + element.getIPAddress();
		// Assume the agent is (host-name or ip-address) + port.
		if (1 <= element.getPort() && element.getPort() <= 65535)
			url += ":" + element.getPort(); //$NON-NLS-1$
		// Appended as given, so a value without a leading slash runs into the host or port.
		url += relativeURL;
		this.browser.setUrl(url);
		this.browser.setVisible(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.managers.ui.details.DetailsView#update()
	 */
	public void update()
	{
		// This replaces the base update: no scrolled composite or group, the browser fills the pane.
		FormLayout thisLayout = new FormLayout();
		setLayout(thisLayout);

		// --------------------------------------------------------------------------------------------------------------------------
		// Formatting data which last upto the edges of the window
		// --------------------------------------------------------------------------------------------------------------------------

		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		this.browser = new Browser(this, SWT.NONE);
		this.browser.setLayoutData(formData);
		updateDetails();

		this.pack();
	}
}
