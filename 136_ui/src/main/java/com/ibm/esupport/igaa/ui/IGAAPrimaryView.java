/*
 * Shows the main viewer page in an embedded SWT browser and keeps it in step with user preferences
 * and guided troubleshooting steps. createPartControl loads the page from the NetworkListener host
 * URL, reads the sidebar and content-level preferences, pushes the content level into the page as
 * JavaScript, and opens or closes the case manager view. Preference changes, step changes and
 * every completed page load all act on the same browser, so the content level is sent again after
 * each load. dispose unregisters the listeners that createPartControl added.
 */
package com.ibm.esupport.igaa.ui;

import com.ibm.esupport.igaa.core.ISACaseManagerHelper;
import com.ibm.esupport.igaa.core.ISAGuidedTroubleshooterHelper;
import com.ibm.esupport.igaa.ui.nls.Messages;
import com.ibm.rcp.browser.service.WebBrowser;

import java.util.logging.Level;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class IGAAPrimaryView extends ViewPart implements IPropertyChangeListener {

	private IMemento memento;
	
	private CaseManagerSidebarWidget caseManagerSidebar;
	
	private Browser browser;

	private WebBrowser webBrowser;
	
	/**
	 * Path appended to the host URL; step pages add a pageId query to it.
	 */
	private String initialUrl = "/viewer";
	
	/**
	 * True when the sidebar preference is "0"; any other string hides the case manager view.
	 */
	private boolean showCaseSidebar = true;
	
	/**
	 * Content level sent to the page; it stays 2 until a preference is read.
	 */
	private int contentLevel = 2;
	
	private ProgressListener progressListener = new ProgressListener() {
		public void changed(ProgressEvent event) {}

		// Runs after each page load finishes, so a newly loaded page, including one reached
		// through a step change, gets focus and the current content level.
		public void completed(ProgressEvent event) {			
			Browser browser = (Browser) event.widget;
			browser.setFocus();
			updateBrowserContentLevelPreferences();
		}
	};	
	
	private void getPreferences() {
		
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		String displayCaseSidebarPreference = store.getString("displayCaseSidebarPreference");
		
		if(displayCaseSidebarPreference != null) {
			// For example, a stored "0" shows the sidebar and "1" hides it.
			showCaseSidebar = "0".equals(displayCaseSidebarPreference) ? true : false;
		}else{
			showCaseSidebar = true;
		}
		
		String contentLevelPreference = store.getString("contentLevelPreference");
		
		if(contentLevelPreference != null) {
			// Parsed as a base-10 int; a non-numeric value throws NumberFormatException out of
			// createPartControl.
			contentLevel = Integer.parseInt(contentLevelPreference);
		}else{
			contentLevel = 2;
		}
		
	}	
		
	/**
	 * 
	 * @param parent
	 * @return CaseManagerSidebarWidget
	 */
	private CaseManagerSidebarWidget createCaseManagerSidebar(Composite parent) {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = true;
		gd.widthHint = 200;
		
		CaseManagerSidebarWidget cmsb = new CaseManagerSidebarWidget(parent, SWT.NONE);
		cmsb.setLayoutData(gd);
		
		return cmsb;
	}

	/**
	 * 
	 * @param parent
	 * @param actionBars
	 * @return WebBrowser
	 */	
	private WebBrowser createBrowser(Composite parent, IActionBars actionBars) {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
						
		WebBrowser browser = new WebBrowser(parent,SWT.NONE);
		if(browser == null) LoggerUI.logger.severe(Messages.BrowserStartError);
		browser.setLayoutData(gd);
		
		return browser;
	}
	
	/**
	 * Builds the browser the view uses. It fills and grabs all space in the one-column grid, and
	 * initBrowser gives it pop-up window handling.
	 */
	private Browser createBrowserSWT(Composite parent, IActionBars actionBars) {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
						
		Browser browser = new Browser(parent,SWT.NONE);
		if(browser == null) LoggerUI.logger.severe(Messages.BrowserStartError);
		browser.setLayoutData(gd);
		
		initBrowser(browser);
		
		return browser;
	}
	
	/**
	 * Adds pop-up support. Opening a window creates a new shell with its own browser, visibility
	 * events place and then show or hide that shell, and a close request closes it.
	 */
	private void initBrowser(Browser theBrowser) {
			
		final Composite parent = theBrowser.getParent();
		theBrowser.addOpenWindowListener(new OpenWindowListener() {
			public void open(WindowEvent event) {
				// When the page does not require a new window, no browser is supplied and the
				// request goes no further.
				if (!event.required)
					return;
				Shell shell = new Shell(parent.getDisplay());
				shell.setLayout(new FillLayout());
				Browser browser = new Browser(shell, SWT.NONE);
				// The new browser gets the same listeners, so windows opened from a pop-up are
				// handled the same way.
				initBrowser(browser);
				event.browser = browser;
			}
		});
		theBrowser.addVisibilityWindowListener(new VisibilityWindowListener() {
			public void hide(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				shell.setVisible(false);
			}

			public void show(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				if (event.location != null)
					shell.setLocation(event.location);
				if (event.size != null) {
					Point size = event.size;
					// event.size is the wanted content area, and computeSize turns it into a shell
					// size that includes the trim.
					shell.setSize(shell.computeSize(size.x, size.y));
				}
				shell.open();
			}
		});
		theBrowser.addCloseWindowListener(new CloseWindowListener() {
			public void close(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				shell.close();
			}
		});	
	}
	
	public void createPartControl(Composite parent) {

		// One column, so the browser alone fills the view.
		parent.setLayout(new GridLayout(1,false));
		browser = createBrowserSWT(parent, getViewSite().getActionBars());
		// The page address is the host URL plus initialUrl, for example host + "/viewer".
		browser.setUrl(NetworkListener.getHostURL() + initialUrl);
		if(LoggerUI.logger.isLoggable(Level.CONFIG)) LoggerUI.logger.config("Browser URL: " + browser.getUrl());
		
		browser.addProgressListener(progressListener);
		
		LoggerUI.logger.finest("Registering Preferences Listener");
		// Registered before getPreferences, so later changes to either key reach
		// preferenceListener.
		Activator.getDefault().getPluginPreferences().addPropertyChangeListener(preferenceListener);
		getPreferences();		
		
		// The page may still be loading at this point; the progress listener sends the same script
		// again once the load completes.
		updateBrowserContentLevelPreferences();		
		ISAGuidedTroubleshooterHelper.addPropertyChangeListener(this);		
		if(showCaseSidebar) showCaseManagerView(true);
		else showCaseManagerView(false);
		
	}

	/**
	 * A null step leaves the page as it is; step "s1" loads host + "/viewer?pageId=s1".
	 */
	public void setDisplayedStep(String stepId) {
		if (stepId != null ) {
			browser.setUrl(NetworkListener.getHostURL() + initialUrl + "?pageId=" + stepId );			
		}
	}

	private void showCaseManagerView(boolean show) {
		ISACaseManagerHelper caseManager = new ISACaseManagerHelper();
		if(show) caseManager.openCaseManagerView();
		else caseManager.closeCaseManagerView();
		
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
		if(browser != null && !browser.isDisposed())
			browser.setFocus();
	}
	
	/**
	 * Undoes the registrations made in createPartControl. The progress listener is removed only
	 * while the browser is still alive.
	 */
	public void dispose() {	
		
		if(browser != null && !browser.isDisposed())
			browser.removeProgressListener(progressListener);
		Activator.getDefault().getPluginPreferences().removePropertyChangeListener(preferenceListener);
		ISAGuidedTroubleshooterHelper.removePropertyChangeListener(this);
		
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

	/**
	 * Joins three calls into one script and runs it in the page. With level 3 it calls
	 * saveLevel(3,...), passes content-level 3 to savePrefsToServer, and then calls
	 * showContentLevel. Nothing runs once the browser is disposed.
	 */
	public void updateBrowserContentLevelPreferences() {
		StringBuffer sb = new StringBuffer();		
		
		sb.append("saveLevel("+contentLevel+",'IBM-Trove-Content-Level');");
		
		sb.append("savePrefsToServer({action:\"preference\",\"content-level\":"+contentLevel+"});");
		
		sb.append("showContentLevel();");
				
		LoggerUI.logger.finer("Preferences JavaScript: " + sb.toString());
				
		if(!browser.isDisposed()) browser.execute(sb.toString());
	}	
	/**
	 * The Listener to listen for changes to Preferences
	 */
	private final Preferences.IPropertyChangeListener preferenceListener = 
		new Preferences.IPropertyChangeListener() {
			// Reacts only to the two keys that getPreferences reads; events for other keys change
			// nothing.
			public void propertyChange(Preferences.PropertyChangeEvent event) {	
				if("contentLevelPreference".equals(event.getProperty())) {
					String newValue = (String)event.getNewValue();
					// A null new value keeps the old level but still sends it to the page again.
					if(newValue != null) {
						contentLevel = Integer.parseInt(newValue);
					}
					updateBrowserContentLevelPreferences();
				}
				
				if("displayCaseSidebarPreference".equals(event.getProperty())) {
					String newValue = (String)event.getNewValue();
					// A null value leaves both the flag and the case manager view unchanged.
					if(newValue != null) {
						showCaseSidebar = "0".equals(newValue) ? true : false;
						if(showCaseSidebar) showCaseManagerView(true);
						else showCaseManagerView(false);						
					}
				}
			}
		};

	//Guided Troubleshooter listener
	public void propertyChange(PropertyChangeEvent event) {
		// Only "StepChange" events move the page, and the new value is taken as the step id.
		if (event.getProperty().equals("StepChange")) {
			String step = (String) event.getNewValue();
			if(step != null && browser != null && !browser.isDisposed() ) {
				setDisplayedStep(step);
			}
		}		
	}

}
