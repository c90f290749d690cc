/*
 * Shows the sidebar page in an SWT browser and points it at the active perspective. On creation it
 * registers with the sidebar helper and loads the sidebar URL, then reloads it with a c query when
 * the managed-service perspective is active. Later "PerspectiveActivated" events set c to the new
 * perspective, or drop c when the value is null. View menu items are removed on creation and again
 * on each focus, and dispose unregisters the listener.
 */
package com.ibm.esupport.igaa.ui;

import com.ibm.esupport.product.workbench.xpd.NewDefaultWindowWorkbenchWindowAdvisor;

import java.util.logging.Level;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class IGAASidebarView extends ViewPart implements IPropertyChangeListener {

	private IMemento memento;
	
		
	private Browser browser;
	
	/**
	 * Path appended to the host URL; the perspective goes in the c query.
	 */
	private String initialUrl = "/viewer/sidebar";

	/**
	 * Adds a Browser to the ViewPart.
	 * 
	 * @param parent
	 * @param actionBars
	 * @return Browser
	 */	
	private Browser createBrowser(Composite parent, IActionBars actionBars) {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;

		// Fills and grabs all space in the grid, so the page takes up the whole view.
		Browser browser = new Browser(parent,SWT.NONE);
		
		browser.setLayoutData(gd);
		
		return browser;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets
	 * .Composite)
	 */

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		
		// Registered first so that perspective events from the helper reach propertyChange;
		// dispose removes it.
		NewDefaultWindowWorkbenchWindowAdvisor.SidebarHelper.addPropertyChangeListener(this);
		
		// Expects an active workbench window and page to exist while the view is being created.
		IPerspectiveDescriptor perspective = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
		browser = createBrowser(parent, getViewSite().getActionBars());
		browser.setUrl(NetworkListener.getHostURL() + initialUrl);
		if ("com.ibm.esupport.activity.manageservice.Perspective".equals(perspective.getId())
				&& browser != null && !browser.isDisposed()) {
			// For that perspective, the first load is replaced by host +
			// "/viewer/sidebar?c=managed_service_request".
			browser.setUrl(NetworkListener.getHostURL() + initialUrl + "?c="
					+ "managed_service_request");
		}
		if(LoggerUI.logger.isLoggable(Level.CONFIG)) LoggerUI.logger.config("Browser URL: " + browser.getUrl());

		//Remove View menu items
		NewDefaultWindowWorkbenchWindowAdvisor.SidebarHelper.removeViewMenuItems();
		
	}

	private void closeSidebar(Composite parent) {
	}

	public void propertyChange(PropertyChangeEvent event) {
		//used for PerspectiveActivation, to get the case type
		if (event.getProperty().equals("PerspectiveActivated")) {
			// For example, value "p" loads host + "/viewer/sidebar?c=p", and null reloads the
			// plain sidebar URL.
			String perspective = (String) event.getNewValue();
			if (perspective != null && browser != null
					&& !browser.isDisposed()) {
				browser.setUrl(NetworkListener.getHostURL() + initialUrl + "?c="
						+ perspective);
			} else if (perspective == null && browser != null && !browser.isDisposed()) {
				browser.setUrl(NetworkListener.getHostURL() + initialUrl);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Focus goes to the browser only while it is alive, and the menu cleanup below runs on
		// every focus, not only at creation.
		if(browser != null && !browser.isDisposed())
			browser.setFocus();
		//Remove View menu items
		NewDefaultWindowWorkbenchWindowAdvisor.SidebarHelper.removeViewMenuItems();
	}
	

	public void dispose() {	
			
		NewDefaultWindowWorkbenchWindowAdvisor.SidebarHelper.removePropertyChangeListener(this);
		
		super.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite,
	 *      org.eclipse.ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		init(site);
		this.memento = memento;
	}

	public void hidePanel() {
		
	}




}
