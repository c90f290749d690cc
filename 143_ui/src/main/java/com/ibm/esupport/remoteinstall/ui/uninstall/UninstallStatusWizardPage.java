/*
 * Shows the outcome of an uninstall as a wizard page: a three-column table of BaseFeatureModel
 * results (name, version, status) above a scrollable text area, split by a vertical SashForm.
 * createContents builds the layout and calls createSiteViewer, which wires the table to the inner
 * StatusContentProvider and StatusLabelProvider, using the list passed to the constructor as
 * input. Selecting a row makes handleSelectionChanged write a success or failure message for that
 * feature into the text area. setProviders can later rebind an existing table to a new input, and
 * canFlipToNextPage always answers false.
 */
package com.ibm.esupport.remoteinstall.ui.uninstall;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class UninstallStatusWizardPage extends UninstallBannerImage {
	private static final String className = "com.ibm.esupport.remoteinstall.ui.wizard.StatusWizardPage "; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(className);

	private TableViewer siteViewer;
	/**
	 * The caller's result list is kept by reference and becomes the table input in
	 * createSiteViewer.
	 */
	private final ArrayList<BaseFeatureModel> statuses;
	/**
	 * Starts empty and is rewritten only by handleSelectionChanged.
	 */
	private ScrolledFormText descLabel;

	public UninstallStatusWizardPage(String pageName, ArrayList<BaseFeatureModel> result) {
		super(pageName);
		setDescription(Messages
				.getString("UninstallStatusWizardPage.description")); //$NON-NLS-1$
		setTitle(Messages.getString("UninstallStatusWizardPage.title")); //$NON-NLS-1$
		this.statuses = result;
	}

	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(data);

		Composite statusGroup = new Composite(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		statusGroup.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		statusGroup.setLayoutData(data);

		Label label = new Label(statusGroup, SWT.NONE);
		label.setText(Messages.getString("UninstallStatusWizardPage.title")); //$NON-NLS-1$

		createSiteViewer(statusGroup);

		return container;
	}

	/**
	 * The table and the description area are the two panes of a vertical SashForm, so the user can
	 * drag the divider between them. The columns are created in the order that
	 * StatusLabelProvider's indices 0, 1 and 2 expect.
	 */
	private void createSiteViewer(Composite parent) {
		SashForm sideForm = new SashForm(parent, SWT.VERTICAL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 250;
		data.heightHint = 200;
		sideForm.setLayoutData(data);

		siteViewer = new TableViewer(sideForm, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		TableColumn col1 = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		col1.setText(Messages
				.getString("UninstallStatusWizardPage.2")); //$NON-NLS-1$
		TableColumn col2 = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		col2.setText(Messages
				.getString("UninstallStatusWizardPage.3")); //$NON-NLS-1$
		TableColumn col3 = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		col3.setText(Messages
				.getString("UninstallStatusWizardPage.4")); //$NON-NLS-1$
		// Providers must be set before setInput, because setting the input makes the viewer ask
		// them for rows.
		siteViewer.setContentProvider(new StatusContentProvider());
		siteViewer.setLabelProvider(new StatusLabelProvider());
		siteViewer.setInput(statuses);
		siteViewer.getTable().setHeaderVisible(true);

		siteViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged((IStructuredSelection) event
						.getSelection());
			}
		});

		// Packing runs after the input is set, so each column fits its header and the rows already
		// loaded.
		for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++)
			siteViewer.getTable().getColumn(i).pack();

		// Add feature description viewer.
		descLabel = new ScrolledFormText(sideForm, true);
		descLabel.setText(""); //$NON-NLS-1$
		descLabel.setBackground(parent.getBackground());
		HyperlinkSettings settings = new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(settings);

		data = new GridData(GridData.FILL_BOTH);
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.horizontalSpan = 1;
		descLabel.setLayoutData(data);
	}

	/**
	 * Only the first selected element is used. An empty selection gives null, fails the instanceof
	 * test and leaves the previous description in place. Message 5 or 6 is filled with the
	 * feature's label and version, chosen by isDownLoadSuccess, the same flag that drives the
	 * status column.
	 */
	private void handleSelectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		String description = null;
		if (obj instanceof BaseFeatureModel) {
			BaseFeatureModel status = (BaseFeatureModel) obj;
			if (status.isDownLoadSuccess()) {
				description = Messages.getString(
						"UninstallStatusWizardPage.5", new String[] {
								status.getLabel(), status.getVersion() }); //$NON-NLS-1$
			} else
				description = Messages.getString(
						"UninstallStatusWizardPage.6", new String[] {
								status.getLabel(), status.getVersion() }); //$NON-NLS-1$
			descLabel.setText(description);
		}
	}

	/**
	 * siteViewer is assigned only in createSiteViewer, so a call made before the contents are
	 * built changes nothing.
	 */
	public void setProviders(ISAFeatureStatuses site) {
		if (siteViewer != null) {
			siteViewer.setContentProvider(new StatusContentProvider());
			siteViewer.setLabelProvider(new StatusLabelProvider());
			siteViewer.setInput(site);
			siteViewer.getTable().setHeaderVisible(true);
			for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++)
				siteViewer.getTable().getColumn(i).pack();
		}
	}

	/**
	 * Rows come from casting the input to a list of BaseFeatureModel and copying it to an array,
	 * so the input must be such a list.
	 */
	class StatusContentProvider implements IStructuredContentProvider, IContentProvider {
		public Object[] getElements(Object inputElement) {
			ArrayList<BaseFeatureModel> status = (ArrayList<BaseFeatureModel>) inputElement;
			return status.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * The column constants match the creation order of the three TableColumns in createSiteViewer.
	 */
	class StatusLabelProvider extends SharedLabelProvider implements ITableLabelProvider {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VERSION = 1;
		private static final int COLUMN_STATUS = 2;

		/**
		 * Any element that is not a BaseFeatureModel gets an empty string. The version column
		 * reads the version identifier rather than getVersion. The status column picks the success
		 * or failure text from isDownLoadSuccess: a feature whose flag is false shows the failure
		 * text in column 2.
		 */
		public String getColumnText(Object obj, int index) {
			String result = ""; //$NON-NLS-1$
			if (obj instanceof BaseFeatureModel) {
				BaseFeatureModel status = (BaseFeatureModel) obj;
				UMVersionIdentifier vid = status.getVersionId();
				String label = status.getLabel();
				// Show the id instead when the label equals this message
				if (label.equals(Messages
						.getString("UninstallStatusWizardPage.10"))) //$NON-NLS-1$
					label = vid.getId();
				switch (index) {
				case COLUMN_NAME:
					result = label;
					break;
				case COLUMN_VERSION:
					String version = vid.getVersion();
					result = version;
					break;
				case COLUMN_STATUS:
					if (status.isDownLoadSuccess()) {
						result = Messages.getString("UninstallStatusWizardPage.UninstallStatusWizardPage.uninstallSuccess");
					} else {
						result = Messages.getString("UninstallStatusWizardPage.UninstallStatusWizardPage.uninstallFailure");
					}
					break;
				// An index outside 0 to 2 is logged at SEVERE and the cell stays empty.
				default:

					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, new StringBuilder(
								"Unknow col value").append(index).toString());
					}
				}
			}
			return result;
		}
	}

	/**
	 * Answering false keeps the Next step unavailable from this page.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}
}
