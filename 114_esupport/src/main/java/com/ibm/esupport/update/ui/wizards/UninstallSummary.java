/*
 * Shows a modal OK/Cancel confirmation that lists the features queued for uninstall, read from the
 * update model held by the UI activator. createDialogArea stacks the confirmation message, a
 * hidden spacer label and a single-selection table inside a sash form, then setProviders attaches
 * the content provider, label provider, model input and sorter. The provider classes must be
 * attached only after the table exists, because setProviders and getNumberOfRows do nothing with
 * the viewer while siteViewer is null. Clicking a column header re-sorts through the inner sorter,
 * and a resize listener keeps the two columns filling the visible width.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.ComponentToolModel;
import com.ibm.esupport.client.update.core.model.ProductModel;
import com.ibm.esupport.client.update.core.model.ToolModel;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.providers.DefaultContentProvider;
import com.ibm.esupport.update.providers.SharedLabelProvider;
import com.ibm.esupport.update.ui.nls.UIStrings;
import com.ibm.esupport.update.ui.nls.UpdateUIImages;

import java.text.Collator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class UninstallSummary extends Dialog {

	/**
	 * Stays null until createSiteViewer runs, and both getNumberOfRows and setProviders check it
	 * before touching the model.
	 */
	TableViewer siteViewer;

	String confirmationMessage = ""; //$NON-NLS-1$

	String windowTitle = ""; //$NON-NLS-1$

	/**
	 * Returned by getNumberOfRows while siteViewer is null, so the first height hint is computed
	 * from one row.
	 */
	private int numberOfRows = 1;

	private static final int LABEL_COLUMN = 0;

	private static final int TYPE_COLUMN = 1;

	public UninstallSummary(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * The message becomes the text of the label above the table.
	 */
	public UninstallSummary(Shell parentShell, String confirmationMessage) {
		super(parentShell);
		this.confirmationMessage = confirmationMessage;
	}

	protected Control createDialogArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label topLabel = new Label(composite, SWT.NONE);
		topLabel.setText(this.confirmationMessage);
		// An invisible label still takes a grid row, which leaves an empty line between the
		// message and the table.
		Label blank1 = new Label(composite, SWT.NONE);
		blank1.setVisible(false);

		Composite tableComposite = new Composite(composite, SWT.NONE);
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 1;
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		tableComposite.setLayout(layout2);
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The viewer must exist before setProviders runs, since setProviders does nothing while
		// siteViewer is null.
		createSiteViewer(tableComposite);
		setProviders();

		getShell().setText(UIStrings.UninstallSummary_List_of_Features_Title);

		Dialog.applyDialogFont(parent);
		return composite;
	}

	/**
	 * OK is the default button, so pressing Enter confirms the uninstall.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	private int getNumberOfRows() {
		if (siteViewer != null) {
			// Takes the count of features queued for uninstall from the activator's shared model
			// on each call.
			numberOfRows = UpdateUIActivator.getDefault().getUpdateModel().getUninstalledFeaturesModel().getFeaturesToUninstall().length;
		}
		return numberOfRows;
	}

	private void createSiteViewer(Composite parent) {

		SashForm sform = new SashForm(parent, SWT.NONE|SWT.VERTICAL);

		GridData data2 = new GridData(GridData.FILL_BOTH);
		data2.widthHint = 450;
		// The height is a 70-pixel base plus 20 per row; getNumberOfRows runs before siteViewer is
		// assigned below, so with the initial count of 1 this gives 90.
		data2.heightHint = 70 + (getNumberOfRows() * 20);
		sform.setLayoutData(data2);

		siteViewer = new TableViewer(sform, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL|SWT.BORDER);

		final Table table = siteViewer.getTable();
		final TableColumn labelColumn = new TableColumn(table, SWT.LEFT);
		labelColumn.setText(UIStrings.UpdateTable_Label_Column);
		labelColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((UninstallSummaryPageSorter) siteViewer.getSorter()).doSort(LABEL_COLUMN);
				siteViewer.refresh();
			}
		});

		TableColumn typeColumn = new TableColumn(siteViewer.getTable(), SWT.CENTER);
		typeColumn.setText(UIStrings.UpdateTable_Type_Column);
		typeColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((UninstallSummaryPageSorter) siteViewer.getSorter()).doSort(TYPE_COLUMN);
				siteViewer.refresh();
			}
		});
		
		// Give the label column four fifths of the usable width, the type column the rest
		sform.addControlListener(new ControlAdapter(){
			// The usable width is the client width minus both table borders, less the vertical
			// scrollbar when the table's preferred height exceeds the area height plus the header.
			// For example, a 450-pixel area with 1-pixel borders and no scrollbar gives 448, so
			// the label column gets 358 (integer division) and the type column 90. When shrinking,
			// the columns narrow before the table does, and when growing, the table widens first,
			// so the columns are never wider than the table.
			public void controlResized(ControlEvent _e){
				Rectangle area = sform.getClientArea();
				Point preferredSize = table.computeSize(SWT.DEFAULT,SWT.DEFAULT);
				int width = area.width - 2*table.getBorderWidth();
				if (preferredSize.y > area.height + table.getHeaderHeight()) {
					Point vBarSize = table.getVerticalBar().getSize();
					width -= vBarSize.x;
				}
				Point oldSize = table.getSize();
				if(oldSize.x > area.width){
					labelColumn.setWidth(4*width/5);
					typeColumn.setWidth(width - labelColumn.getWidth());
					table.setSize(area.width, area.height);
				}else{
					table.setSize(area.width, area.height);
					labelColumn.setWidth(4*width/5);
					typeColumn.setWidth(width - labelColumn.getWidth());
				}
			}
		});
	}

	public void setProviders() {

		// Set the providers
		if (siteViewer != null) {
			siteViewer.setContentProvider(new UninstallSummaryPageContentProvider());
			siteViewer.setLabelProvider(new UninstallSumaryPageLabelProvider());
			// The input is the whole update model; the content provider pulls the uninstall list
			// out of it.
			siteViewer.setInput(UpdateUIActivator.getDefault().getUpdateModel());
			siteViewer.setSorter(new UninstallSummaryPageSorter());
			siteViewer.getTable().setHeaderVisible(true);

			for (int i = 0, n = siteViewer.getTable().getColumnCount(); i < n; i++) {
				// Each column is sized to fit its header and cell content.
				siteViewer.getTable().getColumn(i).pack();
			}
		}
	}

	class UninstallSummaryPageSorter extends ViewerSorter {

		private static final int ASCENDING = 0;

		private static final int DESCENDING = 1;

		/**
		 * Starts at 0, the same value as LABEL_COLUMN, so the first click on the label header
		 * reverses to descending while the first click on the type header sorts ascending.
		 */
		private int column;

		private int direction = ASCENDING;

		public void doSort(int column) {
			if (column == this.column) {
				// Same column as the last sort; toggle the direction
				direction = 1 - direction;
			} else {
				// New column; do an ascending sort
				this.column = column;
				direction = ASCENDING;
			}
		}

		/**
		 * Compares labels or types with the locale-aware default Collator. Pairs that are not both
		 * BaseFeatureModel compare as 0, so their order is left alone.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			int rc = 0;
			if ((e1 instanceof BaseFeatureModel) && (e2 instanceof BaseFeatureModel)) {
				BaseFeatureModel m1 = (BaseFeatureModel) e1;
				BaseFeatureModel m2 = (BaseFeatureModel) e2;

				switch (column) {

				case LABEL_COLUMN:
					rc = Collator.getInstance().compare(m1.getLabel(), m2.getLabel());
					break;
				case TYPE_COLUMN:
					rc = Collator.getInstance().compare(m1.getType(), m2.getType());
					break;
				}
			}

			// If descending order, flip the direction
			if (direction == DESCENDING) {
				rc = -rc;
			}
			return rc;
		}
	}

	class UninstallSummaryPageContentProvider extends DefaultContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object parent) {

			if (parent instanceof UpdateModel) {
				// Any other input yields an empty array, which leaves the table empty.
				return ((UpdateModel) parent).getUninstalledFeaturesModel().getFeaturesToUninstall();
			} else {
				return new BaseFeatureModel[] {};
			}
		}
	}

	class UninstallSumaryPageLabelProvider extends SharedLabelProvider {

		public UninstallSumaryPageLabelProvider() {
			super();
		}

		/**
		 * Only column 0 gets text; the type column is shown only through its icon from
		 * getColumnImage.
		 */
		public String getColumnText(Object obj, int index) {
			String result = ""; //$NON-NLS-1$

			if (obj instanceof BaseFeatureModel) {
				BaseFeatureModel module = (BaseFeatureModel)obj;
				switch (index) {
				case 0:
					result = module.getLabel();
					break;
				default:
					result = ""; //$NON-NLS-1$
				}
			}
			return result;
		}

		public Image getColumnImage(Object obj, int index) {
			Image result = null;
			// Only column 1 gets an icon, chosen by the model's class; any other class, and every
			// other column, gets null, so no image is drawn.
			switch (index) {
			case 1:
				if(obj instanceof ToolModel){
					result = get(UpdateUIImages.DESC_TOOL_OBJ);
				}else if(obj instanceof ProductModel){
					result = get(UpdateUIImages.DESC_PRODUCT_OBJ);
				}else if(obj instanceof ComponentToolModel){
					result = get(UpdateUIImages.DESC_COMP_TOOL_OBJ);
				}
				break;
			}
			return result;
		}

		/**
		 * Returning false means a property change on an element never makes the viewer redraw its
		 * label.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
	}
 }
