/*
 * Builds a media player panel: a bordered title bar holding a "now playing" label and a
 * minimize/maximize toolbar, above an SWT Browser that fills the remaining space. On creation it
 * looks up a localized welcome HTML page in the plugin bundle and opens it. openPage chooses how
 * to show content by file extension: html and swf go straight to the browser, wmv and avi are
 * first wrapped by EmbeddedMedia into a file sized to the browser, and all others are passed
 * unchanged. updateMinMax switches the maximize action between its maximize and restore look.
 */
package com.ibm.esupport.media.ui.view;

import com.ibm.esupport.internal.media.ui.MediaUILogger;
import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.actions.MaximizePlayerWindow;
import com.ibm.esupport.media.actions.MinimizePlayerWindow;
import com.ibm.esupport.media.ui.MediaUIPlugin;
import com.ibm.esupport.media.util.EmbeddedMedia;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.osgi.framework.Bundle;

/**
 * Provides media content data in an SWT Browser.
 * 
 * @see org.eclipse.swt.browser.Browser
 */

public class MediaBrowser {
    
    private static Logger logger = MediaUILogger.logger;
	private static String className = MediaBrowser.class.getName();
    
	private Composite baseComposite = null;
	
	private Browser browser = null;

	private Composite titleComposite = null;
	
	private ToolBar toolBar = null;
	
	private ToolBarManager manager = null;
	
	private MinimizePlayerWindow minimize = null;
	
	private MaximizePlayerWindow maximize = null;
	
	private Separator managerGroup = null;

	private Composite viewBase = null;
	
	private Label titleLabel = null;
	
	/**
	 * @param composite
	 * @param vBase
	 */
	protected MediaBrowser(Composite composite, Composite vBase) {
		// Both composites must be stored before createBrowser runs, since it parents widgets on
		// the first and copies the background of the second.
		baseComposite = composite;
		viewBase = vBase;
		createBrowser();
	}

	private void createBrowser() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;

		GridLayout gridLayout = new GridLayout();
		// Two columns place the label on the left and the toolbar on the right in one row.
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;

		titleComposite = new Composite(baseComposite, SWT.BORDER);
		titleComposite.setLayout(gridLayout);
		titleComposite.setLayoutData(gridData);

		GridData titleLabelLayout = new GridData();
		titleLabelLayout.horizontalAlignment = GridData.FILL;
		titleLabelLayout.grabExcessHorizontalSpace = true;

		titleLabel = new Label(titleComposite, SWT.NONE);
		titleLabel.setText(UIStrings.NOW_PLAYING);
		titleLabel.setLayoutData(titleLabelLayout);

		// The toolbar is parented on the title composite, so this call must follow its creation.
		createToolBar();
		
		titleComposite.setBackground(viewBase.getBackground());
		titleLabel.setBackground(viewBase.getBackground());
		
		// The browser is added after the title bar so that it sits below it in the base
		// composite's layout.
		browser = new Browser(baseComposite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		browser.setLayoutData(gd);
		
		//set background to white
		browser.setForeground(browser.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		browser.setBackground(browser.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		browser.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Bundle bundle = MediaUIPlugin.getDefault().getBundle();
		
		String welcome = null;
		// The $nl$ segment is resolved to the current locale's folder; when no match exists the
		// English copy is tried next.
		URL url = FileLocator.find(bundle, new Path("$nl$/html/media.html"), null);
		if (url == null)
			url = FileLocator.find(bundle, new Path("nl/en/html/media.html"), null);
		if (url != null) {
			try {
				// toFileURL turns a bundle entry into a file-system URL, extracting it from a
				// packed bundle if needed, so the browser can load it by path.
				welcome = FileLocator.toFileURL(url).getPath();
			} catch (IOException e) {
			}
		}
		String welcomePage = null;
		if (welcome != null) {
			welcomePage = ((new File(welcome)).getPath());
		}
		// When no welcome page is found, the browser is left blank and the title shows only the
		// prefix.
		if (welcomePage != null) {
			openPage(welcomePage, UIStrings.INTRODUCTION);
		}
	}

	private void createToolBar() {
		toolBar = new ToolBar(titleComposite, SWT.RIGHT);

		manager = new ToolBarManager(toolBar);
		managerGroup = new Separator("group1");
		manager.add(managerGroup);
		
		minimize = new MinimizePlayerWindow();
		maximize = new MaximizePlayerWindow();

		manager.appendToGroup("group1", minimize);
		manager.appendToGroup("group1", maximize);
		
		manager.update(true);
		
		titleComposite.layout();
		toolBar.pack();
	}

	/**
	 * A true state means the player is maximized, so the action shows the restore image and
	 * tooltip; false shows the maximize ones.
	 */
	public void updateMinMax(boolean state) {
		Image image = null;
		if (state) {
			image = MediaUIPlugin.getDefault().getImage("RESTORE");
			maximize.setImageDescriptor(ImageDescriptor.createFromImage(image));
			maximize.setToolTipText(UIStrings.RESTORE);
		} else {
			image = MediaUIPlugin.getDefault().getImage("MAXIMIZE");
			maximize.setImageDescriptor(ImageDescriptor.createFromImage(image));
			maximize.setToolTipText(UIStrings.MAXIMIZE);
		}
	}
	
	/**
	 * Opens page in the browser window.
	 * 
	 * @param urlName
	 * @param title
	 * @return boolean
	 * 
	 */
	public boolean openPage(String urlName, String title) {
        final String methodName = "openPage";
		// The title is relaid out so the label can grow to fit the longer text.
		titleLabel.setText(UIStrings.NOW_PLAYING + " " + title);
		titleComposite.layout();
		if (checkFileExt(urlName, ".html") || checkFileExt(urlName, ".swf")) {
			//swf and html files can be displayed without modification
			return browser.setUrl(urlName);
		} else if (checkFileExt(urlName, ".wmv") || checkFileExt(urlName, ".avi")) {
			//wrap the media so it can be played from the browser
		    File em = EmbeddedMedia.embed(urlName, "Media", browser.getSize().x - 25, browser.getSize().y - 25);
		    String url = em.getPath();
	        if (logger.isLoggable(Level.FINER)) {
	            logger.logp(Level.FINER, className, methodName, "Path sent to browser is: " + url);
	        }
			return browser.setUrl(url);
		}
		// Any other extension, or a name with none, is handed to the browser unchanged.
		return browser.setUrl(urlName);
	}

	/**
	 * Checks the provided items extension to the provided extension.
	 * 
	 * @param item
	 * @param ext
	 * @return boolean
	 * 
	 */
	private boolean checkFileExt(String item, String ext) {
		try {
			// A name shorter than the extension gives a negative index, and a null name throws
			// too; both are caught and yield false, e.g. "a.x" against ".html".
			String itemExt = item.substring(item.length() - ext.length());
			return (ext.equalsIgnoreCase(itemExt)) ? true : false;
		} catch (Exception e) {
		}
		return false;
	}
}
