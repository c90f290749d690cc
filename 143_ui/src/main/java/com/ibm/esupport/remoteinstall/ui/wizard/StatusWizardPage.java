/*
 * Shows the result of each feature's install or update on a read-only wizard page: a three-column
 * table of name, version and status sits above a form text area that explains the selected row.
 * The list of BaseFeatureModel results passed to the constructor becomes the table input when
 * createContents builds the controls. StatusContentProvider turns that list into rows, and
 * StatusLabelProvider fills each cell. Selecting a row goes through handleSelectionChanged, which
 * writes a success or failure message into the text area. Because canFlipToNextPage returns false,
 * the wizard cannot advance past this page.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.client.update.core.ISAFeatureStatuses;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.provider.SharedLabelProvider;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class StatusWizardPage extends BannerPage {

	private static final String className = "com.ibm.esupport.remoteinstall.ui.wizard.StatusWizardPage ";//$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(className);
	private TableViewer siteViewer;

	/**
	 * The same list object the caller passed in. It is read only when createSiteViewer sets it as
	 * the table input, so it must be filled before the page's contents are created.
	 */
	private final ArrayList<BaseFeatureModel> statuses;

	/**
	 * Text area under the table. It starts empty and is rewritten by handleSelectionChanged each
	 * time a feature row is selected.
	 */
	private ScrolledFormText descLabel;
	/**
	 * Set once by the constructor. Within this class it is read only when choosing the page
	 * description.
	 */
	private final boolean update;

	/**
	 * Constructor
	 * 
	 * @param pageName
	 * @param statuses
	 * @param update
	 *            boolean flag to indicate install or update status
	 */
	public StatusWizardPage(String pageName, ArrayList<BaseFeatureModel> statuses, boolean update) {
		super(pageName, "XXX", "install_wiz.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		this.update = update;
		this.statuses = statuses;
		setTitle(Messages.getString("StatusWizardPage.title")); //$NON-NLS-1$
		setDescription(this.update ? Messages.getString("StatusWizardPage.description") : Messages.getString("StatusWizardPage.description")); //$NON-NLS-1$ //$NON-NLS-2$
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
		// Zero margins keep the summary label and the table flush with the outer composite's
		// 10-pixel margin.
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.marginWidth = 0;
		gl.marginHeight = 0;

		contentPane.setLayout(gl);
		contentPane.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label summary = new Label(contentPane, SWT.NONE);
		summary.setText(Messages.getString("CASUnInstallAction.summary")); //$NON-NLS-1$
		// The content pane's one-column grid stacks children in creation order, so the table and
		// description area appear below the summary label.
		createSiteViewer(contentPane);
		return composite;
	}

	/**
	 * Create the table viewer to show the status of the installed/updated features
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createSiteViewer(Composite parent) {
		// A vertical sash splits the space between the table on top and the description text
		// below, and the user can resize the split; the 250 by 200 hints set its preferred size.
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		{
			GridData data = new GridData(GridData.FILL_BOTH);
			data.widthHint = 250;
			data.heightHint = 200;
			sashForm.setLayoutData(data);
		}

		// Create the table of feature statuses
		siteViewer = new TableViewer(sashForm, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Columns are created in the order the label provider's indexes expect: 0 for name, 1 for
		// version, 2 for status.
		TableColumn tc = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		tc.setText(Messages.getString("StatusWizardPage.2")); //$NON-NLS-1$

		tc = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		tc.setText(Messages.getString("StatusWizardPage.3")); //$NON-NLS-1$

		tc = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		tc.setText(Messages.getString("StatusWizardPage.4")); //$NON-NLS-1$

		// Both providers are set before setInput, because the viewer needs a content provider to
		// turn the input into rows.
		siteViewer.setContentProvider(new StatusContentProvider());
		siteViewer.setLabelProvider(new StatusLabelProvider());
		siteViewer.setInput(this.statuses);
		siteViewer.getTable().setHeaderVisible(true);

		// Show the description of the selected feature
		siteViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});

		// Packing after the input is set sizes each column to fit its header and the current row
		// texts.
		for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) {
			siteViewer.getTable().getColumn(i).pack();
		}

		this.descLabel = new ScrolledFormText(sashForm, true);
		// Stays empty until a row is selected, so no feature is described at first.
		this.descLabel.setText(""); //$NON-NLS-1$

		Color bg = parent.getBackground();
		this.descLabel.setBackground(bg);

		// Set the hyperlink settings
		final HyperlinkSettings settings = new HyperlinkSettings(parent.getDisplay());
		// Attaches the default hyperlink settings for this display to the form text.
		this.descLabel.getFormText().setHyperlinkSettings(settings);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);

		data.horizontalSpan = 1;

		this.descLabel.setLayoutData(data);
	}

	/**
	 * Shows the download result of the selected feature.
	 * 
	 * @param selection
	 */
	private void handleSelectionChanged(IStructuredSelection selection) {
		// Only the first selected element is described. If it is not a BaseFeatureModel, for
		// example null from an empty selection, the text area keeps its previous content.
		Object sel = selection.getFirstElement();
		String text = null;
		if (sel instanceof BaseFeatureModel) {
			BaseFeatureModel feature = (BaseFeatureModel) sel;
			if (feature.isDownLoadSuccess()) {
				// Success and failure use separate message keys, and each is formatted with the
				// feature's label and version as arguments.
				text = Messages.getString("StatusWizardPage.5", new String[] { feature.getLabel(), feature.getVersion() }); //$NON-NLS-1$
			} else {
				text = Messages.getString("StatusWizardPage.6", new String[] { feature.getLabel(), feature.getVersion() }); //$NON-NLS-1$
			}
			this.descLabel.setText(text);
		}

	}

	/**
	 * Set the content providers for the table viewer
	 * 
	 * @param statuses
	 */
	public void setProviders(ISAFeatureStatuses statuses) {
		// Does nothing until createContents has built the viewer. After that it resets both
		// providers, replaces the table input with the given statuses object and repacks the
		// columns to fit the new rows; StatusContentProvider reads that input as an ArrayList.
		if (siteViewer != null) {
			siteViewer.setContentProvider(new StatusContentProvider());
			siteViewer.setLabelProvider(new StatusLabelProvider());
			siteViewer.setInput(statuses);
			siteViewer.getTable().setHeaderVisible(true);
			for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) {
				siteViewer.getTable().getColumn(i).pack();
			}
		}
	}

	/**
	 * Inner Helper class, which wraps up the content provider for the status table viewer.
	 */
	class StatusContentProvider implements IStructuredContentProvider, IContentProvider {
		@Override
		public Object[] getElements(Object input) {
			// Casts the input to ArrayList and returns its elements as an array. Input of any
			// other type throws ClassCastException.
			return ((ArrayList<?>) input).toArray();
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
	 * Inner Helper class to provide labels for the status table columns
	 */
	class StatusLabelProvider extends SharedLabelProvider implements ITableLabelProvider {
		/**
		 * These indexes match the order in which createSiteViewer creates the TableColumns.
		 */
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VERSION = 1;
		private static final int COLUMN_STATUS = 2;

		@Override
		public String getColumnText(Object element, int columnIndex) {
			BaseFeatureModel feature;
			String value = ""; //$NON-NLS-1$
			if (element instanceof BaseFeatureModel) {
				feature = (BaseFeatureModel) element;
				UMVersionIdentifier vId = feature.getVersionId();
				String label = feature.getLabel();
				// When the feature's label equals the StatusWizardPage.10 message, the name column
				// shows the version identifier's id instead.
				if (label.equals(Messages.getString("StatusWizardPage.10"))) {
					label = vId.getId();
				}
				switch (columnIndex) {
				case COLUMN_NAME:
					value = label;
					break;
				case COLUMN_VERSION:
					value = vId.getVersion();
					break;
				case COLUMN_STATUS:
					// The status text depends only on isDownLoadSuccess, the same flag that
					// chooses the description message.
					value = feature.isDownLoadSuccess() ? Messages.getString("StatusWizardPage.installSuccess") : Messages.getString("StatusWizardPage.installFailed"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				default:
					// An index beyond 2 is logged and gives an empty cell; so does any element
					// that is not a BaseFeatureModel.
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "Unknow col value" + columnIndex); //$NON-NLS-1$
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
