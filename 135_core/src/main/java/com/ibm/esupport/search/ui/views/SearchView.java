/*
 * Builds a search address from the typed query and the site named in a system property, then opens
 * it in a workbench browser; pressing Enter in the field and pressing the button both run the same
 * search. A missing site or an empty query ends the search quietly; a malformed address or a
 * browser that cannot open is logged instead.
 */
package com.ibm.esupport.search.ui.views;

import com.ibm.esupport.igaa.core.LoggerCore;
import com.ibm.esupport.igaa.core.nls.Messages;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.part.ViewPart;

/**
 * "Find information" view: a query searched on the vendor support site (system property
 * isa.search.url), the results shown in a web browser view of the workbench.
 */
public class SearchView extends ViewPart {

	public static final String ID = "com.ibm.esupport.search.ui.views.SearchView"; //$NON-NLS-1$

	private Text searchText;

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(3, false));
		new Label(parent, SWT.NONE).setText(Messages.SearchView_query);
		searchText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// widgetDefaultSelected fires on Enter in the single-line field.
		searchText.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				startSearch();
			}
		});
		Button search = new Button(parent, SWT.PUSH);
		search.setText(Messages.SearchView_search);
		search.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				startSearch();
			}
		});
	}

	public void setSearchText(String query) {
		searchText.setText(query == null ? "" : query); //$NON-NLS-1$
	}

	/**
	 * The search address, or null when the query is empty or no search site is set.
	 */
	public URL getSearchURL() {
		String site = System.getProperty("isa.search.url"); //$NON-NLS-1$
		// The query is trimmed, so text of only spaces counts as empty.
		String query = searchText.getText().trim();
		if (site == null || query.length() == 0)
			return null;
		try {
			// The query is URL-encoded as UTF-8, so "out of memory" becomes site?q=out+of+memory.
			return new URL(site + "?q=" + URLEncoder.encode(query, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MalformedURLException e) {
			LoggerCore.logger.severe(MessageFormat.format(Messages.SearchError, site));
		} catch (UnsupportedEncodingException e) {
			LoggerCore.logger.severe(MessageFormat.format(Messages.SearchError, site));
		}
		// Reached only after one of the errors above has been logged.
		return null;
	}

	public void startSearch() {
		URL url = getSearchURL();
		if (url == null)
			return;
		try {
			// The browser is given the view's ID as its id, shown as a view with location and
			// navigation bars.
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser(IWorkbenchBrowserSupport.AS_VIEW
					| IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR, ID, null, null).openURL(url);
		} catch (PartInitException e) {
			LoggerCore.logger.severe(MessageFormat.format(Messages.SearchError, url));
		}
	}

	public void setFocus() {
		searchText.setFocus();
	}
}
