/*
 * Lists the features chosen in the wizard as a sortable table with four columns: label, version,
 * type and size. createContents builds an empty table and its header-click listeners.
 * setProviders, which must run afterwards, attaches the content provider, the label provider and a
 * SummaryPageSorter, and loads the shared WizardUpdate from the Activator as input. The content
 * provider reads the selected products from that WizardUpdate. Each header click tells the sorter
 * which column to use, or flips its direction, and then refreshes the viewer.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.ui.Activator;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.provider.SharedLabelProvider;

import java.text.Collator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Wizard page that shows a summary of the selected features.
 */
public class SummaryWizardPage extends BannerPage {

	private static final String className = "com.ibm.esupport.remoteinstall.ui.wizard.SummaryWizardPage";//$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Null until createSiteViewer runs; setProviders does nothing while it is null.
	 */
	TableViewer siteViewer;

	// Columns for the features table
	private static final int LABEL_COLUMN = 0;
	/**
	 * These indexes are shared by the label provider's switch, the sorter's column field and the
	 * header listeners, so they must follow the order in which the columns are created.
	 */
	private static final int VERSION_COLUMN = 1;
	private static final int TYPE_COLUMN = 2;
	private static final int SIZE_COLUMN = 3;

	/**
	 * Constructor
	 */
	public SummaryWizardPage(String pageName) {
		super(pageName, "XXX", "install_wiz.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		setBannerVisible(true);
		setTitle(Messages.getString("SummaryWizardPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("SummaryWizardPage.description")); //$NON-NLS-1$
	}

	/**
	 * Set the content providers for the table viewers
	 */
	public void setProviders() {
		// The header-click listeners cast the viewer's sorter to SummaryPageSorter, so this method
		// is what makes sorting work. Call it after createContents and before any header is
		// clicked.
		if (siteViewer != null) {
			siteViewer.setContentProvider(new SummaryPageContentProvider());
			siteViewer.setLabelProvider(new SumaryPageLabelProvider());
			// The input is the plug-in's shared WizardUpdate, which is the type
			// SummaryPageContentProvider expects.
			siteViewer.setInput(Activator.getDefault().getWizardUpdate());
			// A new sorter starts on the label column in ascending order, so rows are sorted by
			// label as soon as it is set.
			siteViewer.setSorter(new SummaryPageSorter());
			siteViewer.getTable().setHeaderVisible(true);
			// Packing after the input is loaded fits each column to its header and the loaded
			// rows.
			for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) {
				siteViewer.getTable().getColumn(i).pack();
			}

		}
	}

	/**
	 * Create the SiteViewer.
	 * 
	 * @param parent
	 */
	private void createSiteViewer(Composite parent) {
		// This vertical sash holds only the table; the 250 by 100 hints give its preferred size.
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		{
			GridData data = new GridData(GridData.FILL_BOTH);
			data.widthHint = 250;
			data.heightHint = 100;
			sashForm.setLayoutData(data);
		}
		siteViewer = new TableViewer(sashForm, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		TableColumn tc = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		tc.setText(Messages.getString("SummaryWizardPage.0")); //$NON-NLS-1$
		// Each header click passes its column index to the sorter, then refresh re-sorts the rows.
		// Clicking the same header a second time reverses the order.
		tc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				((SummaryPageSorter) siteViewer.getSorter()).doSort(LABEL_COLUMN);
				siteViewer.refresh();
			}

		});

		tc = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		tc.setText(Messages.getString("SummaryWizardPage.1")); //$NON-NLS-1$
		tc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				((SummaryPageSorter) siteViewer.getSorter()).doSort(VERSION_COLUMN);
				siteViewer.refresh();
			}

		});

		// The type column is centred; the other columns are left-aligned.
		tc = new TableColumn(siteViewer.getTable(), SWT.CENTER);
		tc.setText(Messages.getString("SummaryWizardPage.2")); //$NON-NLS-1$
		tc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				((SummaryPageSorter) siteViewer.getSorter()).doSort(TYPE_COLUMN);
				siteViewer.refresh();
			}

		});

		tc = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		tc.setText(Messages.getString("SummaryWizardPage.3")); //$NON-NLS-1$
		tc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				((SummaryPageSorter) siteViewer.getSorter()).doSort(SIZE_COLUMN);
				siteViewer.refresh();
			}

		});

	}

	/**
	 * Method to create the page's contents
	 * 
	 * @param parent
	 *            the parent Composite
	 * @return Control
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create content pane for page's gui components
		Composite contentPane = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.marginWidth = 0;
		gl.marginHeight = 0;

		contentPane.setLayout(gl);
		contentPane.setLayoutData(new GridData(GridData.FILL_BOTH));
		createSiteViewer(contentPane);
		// Applies the dialog font to the parent and to every control just built under it.
		Dialog.applyDialogFont(parent);

		return parent;
	}

	/**
	 * Inner Helper class, which wraps up the sorting of the feature table viewer.
	 */
	class SummaryPageSorter extends ViewerSorter {
		/**
		 * Starts at 0, the label column, so the default order is by label.
		 */
		private int column;
		private static final int ASCENDING = 0;
		private static final int DESCENDING = 1;

		private int direction = ASCENDING;
		private static final String DUMMY_ID = "id"; //$NON-NLS-1$

		/**
		 * Clicking the current column again flips the direction with 1 - direction (0 becomes 1, 1
		 * becomes 0), while a different column resets to ascending. Example: clicking label,
		 * label, then size gives label ascending, then label descending, then size ascending.
		 */
		public void doSort(int column) {
			if (column == this.column) {
				this.direction = 1 - this.direction;
			} else {
				this.column = column;
				this.direction = ASCENDING;
			}
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			int result = 0;

			// A pair that is not both BaseFeatureModel compares as 0, and so does every pair when
			// column holds an index outside 0 to 3.
			if (e1 instanceof BaseFeatureModel && e2 instanceof BaseFeatureModel) {
				BaseFeatureModel bfm1 = (BaseFeatureModel) e1;
				BaseFeatureModel bfm2 = (BaseFeatureModel) e2;

				if (this.column == LABEL_COLUMN) {
					// Collator compares labels by the default locale's rules rather than by raw
					// character codes.
					result = Collator.getInstance().compare(bfm1.getLabel(), bfm2.getLabel());
				} else if (this.column == VERSION_COLUMN) {
					// Both versions are wrapped with the same fixed id, so only the version
					// strings differ when isPerfect and isGreaterThan compare them.
					UMVersionIdentifier vid1 = new UMVersionIdentifier(DUMMY_ID, bfm1.getVersion());
					UMVersionIdentifier vid2 = new UMVersionIdentifier(DUMMY_ID, bfm2.getVersion());
					if (vid1.isPerfect(vid2)) {
						result = 0;
					} else if (vid1.isGreaterThan(vid2)) {
						result = 1;
					} else {
						result = -1;
					}
				} else if (this.column == TYPE_COLUMN) {
					result = Collator.getInstance().compare(bfm1.getType(), bfm2.getType());
				} else if (this.column == SIZE_COLUMN) {

					// Sizes are compared as numbers. For example, 10 against 200 gives -1, so the
					// smaller feature comes first in ascending order.
					if (bfm1.getSize() > bfm2.getSize()) {
						result = 1;
					} else if (bfm1.getSize() == bfm2.getSize()) {
						result = 0;
					} else {
						result = -1;
					}
				}
			}

			// Descending order negates the ascending result (for example, -1 becomes 1), which
			// reverses the order for every column.
			if (this.direction == DESCENDING) {
				result = -result;
			}
			return result;

		}
	}

	/**
	 * Inner Helper class, which wraps up the content provider for the table viewer used to show the selected features.
	 * 
	 */
	class SummaryPageContentProvider implements IStructuredContentProvider, IContentProvider {

		@Override
		public Object[] getElements(Object input) {
			// Rows are the selected products of the WizardUpdate's selected base feature model.
			// Input of any other type throws ClassCastException.
			return ((WizardUpdate) input).getSelectedBaseFeatureModel().getSelectedProducts();
		}

		@Override
		public void dispose() {
			// no implementation
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// no implementation
		}
	}

	/**
	 * Inner Helper class to provide labels for the feature table columns
	 * 
	 */
	class SumaryPageLabelProvider extends SharedLabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {

			// This text is returned unchanged for an element that is not a BaseFeatureModel and
			// for an unknown column.
			String value = "Label Provider "; //$NON-NLS-1$
			if (element instanceof BaseFeatureModel) {

				BaseFeatureModel feature = (BaseFeatureModel) element;
				switch (columnIndex) {
				case LABEL_COLUMN:
					value = feature.getLabel();
					break;
				case VERSION_COLUMN:
					value = feature.getVersion();
					break;
				case TYPE_COLUMN:
					value = feature.getType();
					break;
				case SIZE_COLUMN:
					// The size is shown as the raw long value in decimal, with no unit formatting.
					value = Long.toString(feature.getSize());
					break;

				default:
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "unknown col value " + columnIndex); //$NON-NLS-1$
					}
				}
			}
			return value;
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		// Returning false keeps the Next button disabled while this page is shown.
		return false;
	}

}
