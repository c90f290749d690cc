/*
 * Shows the features chosen for install, together with the dependents they upgrade, as a
 * two-column table of label and version that can be sorted by clicking either header.
 * createContents builds the table, and setProviders must run afterwards to attach the content
 * provider, label provider, update-model input and SummaryPageSorter. The header listeners and
 * SummaryPageSorter share the sort column and direction. A resize listener keeps both columns
 * spanning the table's width.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.providers.DefaultContentProvider;
import com.ibm.esupport.update.providers.SharedLabelProvider;
import com.ibm.esupport.update.ui.nls.UIStrings;

import java.text.Collator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SummaryWizardPage extends BannerPage {

	TableViewer siteViewer;

	/**
	 * Column indexes shared by the header listeners, the sorter and the label provider; they must
	 * match the order in which the columns are created.
	 */
	private static final int LABEL_COLUMN = 0;

	private static final int VERSION_COLUMN = 1;

	public SummaryWizardPage(String pageName) {
		super(pageName);
		setBannerVisible(false);
		setTitle(UIStrings.ProductInstallWizard_SummaryPage_title);
		setDescription(UIStrings.ProductInstallWizard_SummaryPage_description);
	}

	public void setProviders() {
		// Does nothing until createContents has created the table.
		if (siteViewer != null) {
			siteViewer.setContentProvider(new SummaryPageContentProvider());
			siteViewer.setLabelProvider(new SumaryPageLabelProvider());
			siteViewer.setInput(UpdateUIActivator.getDefault().getUpdateModel());
			// The sorter starts on the label column in ascending order and sorts the rows as soon
			// as it is installed.
			siteViewer.setSorter(new SummaryPageSorter());
			siteViewer.getTable().setHeaderVisible(true);
			for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) {
				siteViewer.getTable().getColumn(i).pack();
			}
		}
	}

	private void createSiteViewer(Composite parent) {
		SashForm sform = new SashForm(parent, SWT.VERTICAL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 250;
		gd.heightHint = 100;
		sform.setLayoutData(gd);

		siteViewer = new TableViewer(sform, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		Table table = siteViewer.getTable();

		final TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText(UIStrings.UpdateTable_Label_Column);
		nameColumn.addSelectionListener(new SelectionAdapter() {
			// Clicking a header before setProviders has installed the sorter makes the cast fail.
			// doSort updates the sorter's state, and refresh re-sorts the rows with it.
			public void widgetSelected(SelectionEvent e) {
				((SummaryPageSorter) siteViewer.getSorter()).doSort(LABEL_COLUMN);
				siteViewer.refresh();
			}
		});

		final TableColumn versionColumn = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		versionColumn.setText(UIStrings.UpdateTable_Version_Column);
		versionColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((SummaryPageSorter) siteViewer.getSorter()).doSort(VERSION_COLUMN);
				siteViewer.refresh();
			}
		});

		sform.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle area = sform.getClientArea();
				Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// The border is counted on both sides of the table.
				int width = area.width - 2 * table.getBorderWidth();
				if (preferredSize.y > area.height + table.getHeaderHeight()) {
					// Subtract the scrollbar width from the total column width
					// if a vertical scrollbar will be required
					Point vBarSize = table.getVerticalBar().getSize();
					width -= vBarSize.x;
				}
				Point oldSize = table.getSize();
				if (oldSize.x > area.width) {
					// table is getting smaller so make the columns
					// smaller first and then resize the table to
					// match the client area width
					int columnWidth = width / 8;
					// The version column gets an eighth of the usable width and the name takes the
					// rest, less one pixel. For example, area 600, border 1 and a 17-pixel
					// scrollbar give width 581, so version 72 and name 508.
					int columnWidth0 = width - columnWidth - 1;
					nameColumn.setWidth(columnWidth0);
					versionColumn.setWidth(columnWidth);
					table.setSize(area.width, area.height);
				} else {
					// table is getting bigger so make the table
					// bigger first and then make the columns wider
					// to match the client area width
					int columnWidth = width / 8;
					// Same split as the shrink branch, but the table grows first so the wider
					// columns have room.
					int columnWidth0 = width - columnWidth - 1;
					table.setSize(area.width, area.height);
					nameColumn.setWidth(columnWidth0);
					versionColumn.setWidth(columnWidth);
				}
			}
		});

	}

	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite siteContainer = new Composite(container, SWT.NONE);
		GridLayout scLayout = new GridLayout();
		scLayout.numColumns = 1;
		scLayout.marginHeight = 0;
		scLayout.marginWidth = 0;
		siteContainer.setLayout(scLayout);
		siteContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		createSiteViewer(siteContainer);
		// Applied after the table exists so that the dialog font reaches it as well.
		Dialog.applyDialogFont(parent);

		return parent;
	}

	/**
	 * Comparer to implement sorting in the summary table.
	 */
	class SummaryPageSorter extends ViewerSorter {

		private static final int ASCENDING = 0;

		private static final int DESCENDING = 1;

		private static final String DUMMY_ID = "id"; //$NON-NLS-1$

		/**
		 * Starts at 0, which is LABEL_COLUMN.
		 */
		private int column;

		private int direction = ASCENDING;

		/**
		 * Sort the given column
		 */
		public void doSort(int column) {
			// Clicking the current column toggles direction between 0 and 1, and another column
			// resets it to ascending. Since column starts at LABEL_COLUMN, the first click on the
			// name header sorts descending, while the first click on the version header sorts
			// ascending.
			if (column == this.column) {
				direction = 1 - direction;
			} else {
				this.column = column;
				direction = ASCENDING;
			}
		}

		/**
		 * Compare by label or by version depending on the sort column.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			int result = 0;
			// Pairs that are not both BaseFeatureModel compare equal, and so do all pairs for any
			// other column value.
			if (e1 instanceof BaseFeatureModel && e2 instanceof BaseFeatureModel) {
				BaseFeatureModel info1 = (BaseFeatureModel) e1;
				BaseFeatureModel info2 = (BaseFeatureModel) e2;

				if (column == LABEL_COLUMN) {
					// Labels are compared by the default locale's collation rather than by raw
					// character order.
					Collator compare = Collator.getInstance();

					result = compare.compare(info1.getLabel(), info2.getLabel());

				} else if (column == VERSION_COLUMN) {
					// Both identifiers get the same constant id, so only the version strings
					// decide the order.
					UMVersionIdentifier version1 = new UMVersionIdentifier(DUMMY_ID, info1.getVersion());
					UMVersionIdentifier version2 = new UMVersionIdentifier(DUMMY_ID, info2.getVersion());
					// Equal versions give 0, a greater first version gives 1, and anything else
					// gives -1.
					if (version1.isPerfect(version2)) {
						result = 0;
					} else if (version1.isGreaterThan(version2)) {
						result = 1;
					} else {
						result = -1;
					}
				}
			}
			// If descending order, flip the direction
			if (direction == DESCENDING) {
				// Negating leaves a zero result at zero, so equal rows stay equal in either
				// direction.
				result = -result;
			}
			return result;
		}
	}

	class SummaryPageContentProvider extends DefaultContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object element) {
			if (element instanceof UpdateModel) {
				return ((UpdateModel) element).getSelectedFeaturesAndUpgradesDependents();
			}
			// Any other input yields an empty table.
			return new BaseFeatureModel[0];
		}

	}

	/**
	 * Implements the label provider for the summary table.
	 */
	class SumaryPageLabelProvider extends SharedLabelProvider implements ITableLabelProvider {

		/**
		 * Return the model object's column text given the column index.
		 */
		public String getColumnText(Object obj, int index) {
			String result = ""; //$NON-NLS-1$
			// Non-feature rows and unknown column indexes show an empty string.
			if (obj instanceof BaseFeatureModel) {
				BaseFeatureModel info = (BaseFeatureModel) obj;
				switch (index) {
				case LABEL_COLUMN:
					result = info.getLabel();
					break;
				case VERSION_COLUMN:
					result = info.getVersion();
					break;
				}
			}
			return result;
		}
	}

}
