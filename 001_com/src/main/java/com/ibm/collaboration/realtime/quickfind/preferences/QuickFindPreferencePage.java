/*
 * Builds a preference page inside a ScrolledPage whose tab folder has three tabs (local services,
 * remote services, supported results), each with one bordered table showing headers. After the
 * widgets exist, fillTables asks the shared QuickFinder for its local caches, services and
 * supported result types, and logs only each entry's index at INFO. init binds the page to the
 * plugin's preference store. Splitter is a static helper that inserts line breaks at word ends
 * after a fixed character count.
 */
package com.ibm.collaboration.realtime.quickfind.preferences;

import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindService;
import com.ibm.collaboration.realtime.quickfind.QuickFinder;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/*
 *  QuickFind PreferencePage class.
*/


public class QuickFindPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private TabItem localServicesTab;
	private TabItem remoteServicesTab;
	private TabItem supportedResultsTab;
	private Composite localComp;
	private Composite remoteComp;
	private Composite supportedComp;
	private Table localTable;
	/**
	 * The table placed on the remote services tab.
	 */
	private Table removeTable;
	private Table supportedTable;

	/**
	 * Named after the package, so it shares its handlers and level with the package's other
	 * loggers.
	 */
	private static final Logger logger = Logger.getLogger(QuickFindPreferencePage.class
			.getPackage().getName());


	/**
	 * A string splitter to format the tooltip column. A line break is inserted after every
	 * maxLength characters, at the end of the word reached at that point.
	 */
	public static class Splitter {
		/**
		 * Example with maxLength 5: "hello world foo" matches "hello" and then " world" (five
		 * characters plus the rest of the word), and " foo" is too short to match, giving "hello\n
		 * world\n foo".
		 */
		public static String split(String input, int maxLength) {
			/* Match maxLength characters followed by the rest of the current word */
			Pattern p = Pattern.compile(".{" + maxLength + "}\\S*"); //$NON-NLS-1$ //$NON-NLS-2$
			Matcher m = p.matcher(input); 
			int nextStart = 0;
			String result = ""; //$NON-NLS-1$
			while (m.find()) { 
				// check if there is something in between
				if (m.start() > nextStart) {
					result += input.substring(nextStart, m.start());
				} 
				// Every match gets a newline, so an input consumed exactly by matches ends with
				// one: "hello" with 5 gives "hello\n".
				result += input.substring(m.start(), m.end()) + "\n"; //$NON-NLS-1$
				nextStart = m.end();
			}
			// the last part
			if (nextStart < input.length()) {
				result += input.substring(nextStart, input.length());
			}
			return result;
		}
	}


	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		ScrolledPage scrolledPage= new ScrolledPage(parent);

		// page contents is in body of scrolled page
		Composite ancestor = scrolledPage.getBody();
		
		// Zero margins let the page content use the full body of the scrolled page.
		GridLayout layout = new GridLayout();
		layout.marginHeight =0;
		layout.marginWidth = 0;
		ancestor.setLayout(layout);
		
		// Content comp
		Composite contentComp = new Composite(ancestor, SWT.NONE);
		contentComp.setBackground(parent.getBackground());
 
		GridLayout infoLayout = new GridLayout();
		infoLayout.numColumns = 1;
		infoLayout.verticalSpacing = 15;
		contentComp.setLayout(new FormLayout());
		contentComp.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.HORIZONTAL_ALIGN_FILL));

		// This composite holds the tab folder; in the one-column grid of ancestor it comes below
		// contentComp.
		Composite comp = new Composite(ancestor, SWT.NONE);
		GridLayout layout2 = new GridLayout();
		comp.setLayout(layout2);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.HORIZONTAL_ALIGN_FILL));

		TabFolder tabFolder = new TabFolder(comp, 4);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.HORIZONTAL_ALIGN_FILL));

		localServicesTab = new TabItem(tabFolder, SWT.NONE);
		localServicesTab.setText(Messages.localServices);
		localComp = new Composite(tabFolder, SWT.NONE);
		localServicesTab.setControl(localComp);
		localComp.setLayout(new FormLayout());

		remoteServicesTab = new TabItem(tabFolder, SWT.NONE);
		remoteServicesTab.setText(Messages.remoteServices);
		remoteComp = new Composite(tabFolder, SWT.NONE);
		remoteServicesTab.setControl(remoteComp);
		remoteComp.setLayout(new FormLayout());

		supportedResultsTab = new TabItem(tabFolder, SWT.NONE);
		supportedResultsTab.setText(Messages.supportedResults);
		supportedComp = new Composite(tabFolder, SWT.NONE);
		supportedResultsTab.setControl(supportedComp);
		supportedComp.setLayout(new FormLayout());

		// Each table is attached 5 pixels from the left and top and 10 from the right and bottom
		// of its tab composite, so it resizes with the tab.
		localTable = new Table(localComp, SWT.BORDER | SWT.FULL_SELECTION);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -10);
		formData.bottom = new FormAttachment(100, -10);
		localTable.setLayoutData(formData);
		localTable.setHeaderVisible(true);

		removeTable = new Table(remoteComp, SWT.BORDER | SWT.FULL_SELECTION);
		formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -10);
		formData.bottom = new FormAttachment(100, -10);
		removeTable.setLayoutData(formData);
		removeTable.setHeaderVisible(true);

		supportedTable = new Table(supportedComp, SWT.BORDER
				| SWT.FULL_SELECTION);
		formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -10);
		formData.bottom = new FormAttachment(100, -10);
		supportedTable.setLayoutData(formData);
		supportedTable.setHeaderVisible(true);

		// Runs only after all three tables have been created.
		fillTables();
		// The scrolled page, not its body, is the control that the preference dialog shows.
		return scrolledPage;
	}

	/**
	 * Left empty, so restoring defaults changes nothing on this page.
	 */
	protected void performDefaults() {
	}


	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbnech) {
		// Needs QuickfindPlugin.getDefault() to be non-null, which holds only after the plugin was
		// constructed and before stop cleared it.
		setPreferenceStore(QuickfindPlugin.getDefault().getPreferenceStore());
	}

	private void fillTables() {
		// The first call creates the shared QuickFinder; later calls return the same one.
		QuickFinder qf = QuickfindPlugin.getFinder();

		QuickFindCache[] lcc = qf.getLocalServices();
		for (int i = 0; i < lcc.length; i++) {
			// Logs only the index with a trailing newline, and only when INFO is enabled.
			if (logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, i + "\n"); //$NON-NLS-1$
		}
		QuickFindService[] remSvcs = qf.getServices();
		for (int i = 0; i < remSvcs.length; i++) { 
			if (logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, i + "\n"); //$NON-NLS-1$
		}
		qf.getSupportedResultTypes();
	}
}
