package com.ibm.esupport.remoteinstall.ui.uninstall;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.provider.SharedLabelProvider;

import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * SummaryPage lists the features that are going to be uninstalled.
 * 
 * 
 */
public class SummaryPage extends UninstallBannerImage {

	/**
	 * Created in createSiteViewer, so createContents must run before setVisible writes to it.
	 */
	private ScrolledFormText descLabel;

	/**
	 * The siteViewer.
	 */
	private TableViewer siteViewer;

	/** The name of the class */
	private static final String className = SummaryPage.class.getName();

	/** The logObj. */
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Constructor for SummaryPage.
	 * 
	 * @param pageName
	 *            the page name
	 */
	public SummaryPage(String pageName) {
		super(pageName);

		setDescription(Messages
				.getString("UninstallSummaryWizardPage.description"));
		setTitle(Messages.getString("UninstallSummaryWizardPage.title"));
	}

	/**
	 * (non-Javadoc).
	 * 
	 * @param visible
	 *            the visible
	 */
	public void setVisible(boolean visible) {
		// Runs the parent's visibility handling before this page's label is filled.
		super.setVisible(visible);
		if (visible) {
			// Each setText replaces the previous text, so the label ends up showing only the last
			// feature in the set's comparator order; an empty set leaves the text unchanged.
			for (BaseFeatureModel model : UninstallFeaturesWizard
					.getSelectedFeaturesToUninstall()) {
				String label = "";
				// Builds label and version with a space between them, for example "Foo 1.0"; a
				// null label or version appears as "null".
				label = "" + model.getLabel() + " "
						+ model.getVersion();
				descLabel.setText(label);
			}

		}
	}

	/**
	 * createContents for SummaryPage
	 *
	 */
	protected Control createContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		contents.setLayout(layout);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Add feature list composite
		Composite fixList = new Composite(contents, SWT.NONE);
		GridLayout fixListLayout = new GridLayout();
		fixListLayout.numColumns = 1;
		fixListLayout.marginWidth = 0;
		fixListLayout.marginHeight = 0;
		fixList.setLayout(fixListLayout);
		fixList.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(fixList, SWT.NONE);
		label.setText(Messages.getString("SummaryPage.1")); //$NON-NLS-1$
		// Create table that contains the features to uninstall
		createSiteViewer(fixList);
		return contents;
	}

	/**
	 * create create the site viewer
	 * 
	 * @param parent
	 *            the parent
	 */
	private void createSiteViewer(Composite parent) {
		// set the site view
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);

		GridData gd = new GridData(GridData.FILL_BOTH);
		// Preferred size of 250 by 200 pixels for the sash holding the table and the description
		// text.
		gd.widthHint = 250;
		gd.heightHint = 200;
		sashForm.setLayoutData(gd);

		// The table is created first, so it takes the upper pane of the vertical sash and
		// descLabel the lower one.
		siteViewer = new TableViewer(sashForm, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		// Weights 60/20/20 with minimum widths 200/75/75; the type column cannot be resized. The
		// order of these entries must match the order of the TableColumns below.
		TableLayout layout = new TableLayout();

		// Column - Name
		layout.addColumnData(new ColumnWeightData(60, 200, true));
		// Column - Version
		layout.addColumnData(new ColumnWeightData(20, 75, true));
		// Column - Type
		layout.addColumnData(new ColumnWeightData(20, 75, false));

		siteViewer.getTable().setLayout(layout);
		// Column - Name
		TableColumn tc = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		tc.setText(Messages.getString("SummaryPage.2")); //$NON-NLS-1$
		// Column - Version
		tc = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		tc.setText(Messages.getString("SummaryPage.3")); //$NON-NLS-1$
		// Column - Type
		tc = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		tc.setText(Messages.getString("SummaryPage.4")); //$NON-NLS-1$

		siteViewer.setContentProvider(new StatusContentProvider());
		siteViewer.setLabelProvider(new StatusLabelProvider());
		// The input is the static set shared with the wizard; StatusContentProvider casts it to
		// TreeSet, so any other input type fails there.
		siteViewer.setInput(UninstallFeaturesWizard
				.getSelectedFeaturesToUninstall());

		siteViewer.getTable().setHeaderVisible(true);
		siteViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						handleSelectionChanged((IStructuredSelection) event
								.getSelection());
					}
				});
		// Sizes each column to fit its header and the rows already loaded from the input.
		for (int i = 0, n = siteViewer.getTable().getColumnCount(); i < n; i++) {
			siteViewer.getTable().getColumn(i).pack();
		}

		// Second pane of the sash; a hyperlink-enabled form text whose background follows the
		// parent.
		descLabel = new ScrolledFormText(sashForm, true);
		descLabel.setText(""); //$NON-NLS-1$
		descLabel.setBackground(parent.getBackground());

		HyperlinkSettings settings = new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(settings);
		GridData lgd = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		lgd.horizontalSpan = 1;
		descLabel.setLayoutData(lgd);
	}

	/**
	 * handle selection changed event in table
	 * 
	 * @param sel
	 *            the selection object
	 */
	private void handleSelectionChanged(IStructuredSelection sel) {
	}

	/**
	 * set the provider
	 */
	public void setProviders() {
		// getNextPage can call this before the page controls exist; in that case nothing is done.
		if (siteViewer != null) {
			siteViewer.setContentProvider(new StatusContentProvider());
			siteViewer.setLabelProvider(new StatusLabelProvider());
			// Setting the input again makes the viewer reread the shared set, which may have
			// changed since the page was built.
			siteViewer.setInput(UninstallFeaturesWizard
					.getSelectedFeaturesToUninstall());

			siteViewer.getTable().setHeaderVisible(true);
			for (int i = 0, n = siteViewer.getTable().getColumnCount(); i < n; i++) {
				siteViewer.getTable().getColumn(i).pack();
			}
		}
	}

	/**
	 * The content provider class is responsible for providing objects to the
	 * view. It can wrap existing objects in adapters or simply return objects
	 * as-is. These objects may be sensitive to the current input of the view,
	 * or ignore it and always show the same content (like Task List, for
	 * example).
	 */

	class StatusContentProvider implements IStructuredContentProvider, IContentProvider {
		/**
		 * Constructor for StatusContentProvider.
		 */
		public StatusContentProvider() {
		}

		/**
		 * (non-Javadoc).
		 * 
		 * @param newInput
		 *            the new input
		 * 
		 * @return the Object[]
		 * 
		 * @see IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object newInput) {
			// The input must be a TreeSet, and a null input throws here. The array follows the
			// set's comparator order.
			TreeSet result = (TreeSet) newInput;
			return result.toArray();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
		 *      java.lang.Object, java.lang.Object)
		 */
		/**
		 * inputChanged.
		 * 
		 * @param viewer
		 *            the viewer
		 * @param oldInput
		 *            the old input
		 * @param newInput
		 *            the new input
		 * 
		 * @see IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * This class provides the labels for the views table, tree, list, and
	 * column headers.
	 */
	class StatusLabelProvider extends SharedLabelProvider implements
			ITableLabelProvider {

		/**
		 * Indexes must match the order in which the columns are created in createSiteViewer.
		 */
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VERSION = 1;
		private static final int COLUMN_TYPE = 2;

		/**
		 * returns the text for the column(name, version, type) number.
		 * 
		 * @param element
		 * 
		 * @param columnIndex
		 *            the column number
		 * 
		 * @return String
		 * 
		 * @see ITableLabelProvider#getColumnText(Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			// Stays empty for a column index outside the three known ones.
			String result = ""; //$NON-NLS-1$
			try {
				BaseFeatureModel model = (BaseFeatureModel) element;
				UMVersionIdentifier versionId = model.getVersionId();
				String label = model.getLabel();
				// An empty label falls back to the feature id; a null label passes this check and
				// is returned as null for the name column.
				if ("".equals(label)) //$NON-NLS-1$	
					label = versionId.getId();
				switch (columnIndex) {
				case COLUMN_NAME:
					result = label;
					break;
				case COLUMN_VERSION:
					result = versionId.getVersion();
					break;
				case COLUMN_TYPE:
					// Concatenating with an empty string turns the type into text, and a null type
					// into "null".
					result = "" + model.getType(); //$NON-NLS-1$
					break;
				default:
					// Shouldn't happen
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE,
								"Unknown value for switch" + columnIndex); //$NON-NLS-1$
					}
					break;
				}
			} catch (ClassCastException e) {
				// Any element that is not a BaseFeatureModel shows this message in every column.
				result = Messages.getString("SummaryPage.8");
			}
			return result;
		}
	}
}
