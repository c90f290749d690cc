/*
 * Shows, as the last page of a wizard, a table with one row per feature selected on each agent,
 * paired with that agent's install result, and below it a text pane with the message of the
 * selected row. The agents arrive through the constructor and become the table input.
 * StatusContentProvider flattens them into ColumnMember rows, and StatusLabelProvider turns each
 * row into four column strings. A selection listener copies the chosen row's status message into
 * the pane.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAFeatureStatuses;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.provider.SharedLabelProvider;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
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

public abstract class StatusWizardPage extends CASInstallBannerImage {
	
	private static final String className = "com.ibm.esupport.remoteinstall.ui.cas.StatusWizardPage"; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(className);
	
	private TableViewer siteViewer;
	
	/**
	 * Agents whose selected features and install results fill the table; held as given and set as
	 * viewer input when the controls are built.
	 */
	private final TreeSet<CASAgent> statuses;
	/**
	 * Pane beneath the table in the same vertical sash; it starts empty and is filled only by
	 * handleSelectionChanged.
	 */
	private ScrolledFormText descLabel;
	

	public StatusWizardPage(String title, TreeSet<CASAgent>statuses, String bannerPath) {
		super(title, "XXX", bannerPath);
		// The title and description shown on the page come from the message bundle.
		setTitle(Messages.getString("CASInstallStatus.title")); //$NON-NLS-1$
		setDescription(Messages.getString("CASInstallStatus.description")); //$NON-NLS-1$
		this.statuses=statuses;
	}

	/**
	 * Builds the page body: an outer grid with 10-pixel margins holds a left composite, which
	 * stacks a heading label above the sash built by createSiteViewer. The outer composite is
	 * returned as the page control.
	 */
	protected Control createContents(Composite parent) {
		Composite parent0 = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		parent0.setLayout(layout);
		parent0.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.FILL_BOTH));

		Composite left = new Composite(parent0, SWT.NONE);
		GridLayout leftLayout = new GridLayout();
		leftLayout.numColumns = 1;
		leftLayout.marginWidth = 0;
		leftLayout.marginHeight = 0;
		left.setLayout(leftLayout);
		left.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.FILL_BOTH));

		Label labelSites = new Label(left, SWT.NONE);
		labelSites.setText(Messages.getString("CASStatusWizardPage.1")); //$NON-NLS-1$

		createSiteViewer(left);

		return parent0;
	}

	private void createSiteViewer(Composite parent) {
		// The vertical sash splits the height between the table on top and the description pane
		// below; the hints ask for a preferred size of 250 by 200 pixels.
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.FILL_BOTH);
		data.widthHint = 250;
		data.heightHint = 200;
		sash.setLayoutData(data);

		siteViewer = new TableViewer(sash, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		// Install table columns
		TableColumn column = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		// Columns are created in the order that StatusLabelProvider's column constants index, so
		// adding or moving one here means changing those constants too.
		column.setText(Messages.getString("CASStatusWizardPage.2")); //$NON-NLS-1$
		column = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		column.setText(Messages.getString("CASStatusWizardPage.3")); //$NON-NLS-1$
		column = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		column.setText(Messages.getString("CASStatusWizardPage.4")); //$NON-NLS-1$
		column = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		column.setText(Messages.getString("CASStatusWizardPage.5")); //$NON-NLS-1$

		siteViewer.setContentProvider(new StatusContentProvider());
		siteViewer.setLabelProvider(new StatusLabelProvider());

		// Input must be the TreeSet of agents, because StatusContentProvider casts its input to
		// that type.
		siteViewer.setInput(this.statuses);

		siteViewer.getTable().setHeaderVisible(true);
		
		siteViewer.addSelectionChangedListener(new ISelectionChangedListener() {			
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged((IStructuredSelection)event.getSelection());				
			}
		});
		
		// Packing runs after the input is set, so each column is sized to fit both its header and
		// the rows already loaded.
		for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) {
			siteViewer.getTable().getColumn(i).pack();
		}

		descLabel = new ScrolledFormText(sash, true);
		descLabel.setText(""); //$NON-NLS-1$
		// Matches the parent's background so the pane blends with the page; the hyperlink settings
		// are created on the parent's display.
		descLabel.setBackground(parent.getBackground());
		HyperlinkSettings hyperlinkSettings =
			new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(hyperlinkSettings);
		GridData descLabelData = new GridData(GridData.FILL, GridData.FILL, true, true);
		descLabelData.horizontalSpan = 1;
		descLabel.setLayoutData(descLabelData);
	}
	
	/**
	 * Shows the first selected row's status message. An empty selection or a null message clears
	 * the pane, and an element that is not a ColumnMember shows a fixed localized text instead.
	 */
	private void handleSelectionChanged(IStructuredSelection selection) {		
		Object first = selection.getFirstElement();
		String text = null;
		try {
			text = (first == null) ? null : ((ColumnMember)first).getStatus().getMessage();
			if (text == null) text = ""; //$NON-NLS-1$
		} catch (ClassCastException e) {
			text = Messages.getString("CASStatusWizardPage.6"); //$NON-NLS-1$
		}
		descLabel.setText(text);
	}
	
	/**
	 * Replaces the providers and input, then repacks the columns; it does nothing if called before
	 * createContents has built the table.
	 */
	public void setProviders(ISAFeatureStatuses statuses) {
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
	 * Turns the agent set into rows: for each agent in set order, one ColumnMember per selected
	 * feature, carrying the agent label, the feature and the agent's install result. All rows of
	 * one agent therefore show the same status, and an agent with no selected features adds no
	 * rows.
	 */
	class StatusContentProvider implements IStructuredContentProvider {		
		public StatusContentProvider() {
		}

		public Object[] getElements(Object inputElement) {
			ArrayList<ColumnMember> list = new ArrayList<ColumnMember>();
			TreeSet<CASAgent>agentList = (TreeSet<CASAgent>)inputElement;
			for (CASAgent anAgent: agentList) {
				Set<IISAFeature> featureSet = anAgent.getSelectedFeatureSet();
				for (IISAFeature aFeature: featureSet) {
					list.add(new ColumnMember(anAgent.getAgent().getAgentLabel(), aFeature, anAgent.getIsaInstall().getResult()));	
				}
			}
			return list.toArray();
		}
		
		public void dispose() {			
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	/**
	 * Maps each ColumnMember to its column strings; a failed cast or an unknown column index
	 * leaves the localized placeholder read at the start of getColumnText.
	 */
	class StatusLabelProvider extends SharedLabelProvider
			implements ITableLabelProvider {		
		private static final int COLUMN_AGENT = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_VERSION = 2;
		private static final int COLUMN_STATUS = 3;
		
		public StatusLabelProvider() {
		}
		
		public String getColumnText(Object element, int columnIndex) {
			String result = Messages.getString("CASStatusWizardPage.7"); //$NON-NLS-1$
			try {
				ColumnMember member = (ColumnMember)element;
				switch (columnIndex) {
				case COLUMN_AGENT:	
					result = member.getAgentName();
					break;
				case COLUMN_NAME:
					result = member.getFeature().getName();
					break;
				case COLUMN_VERSION:
					result = member.getFeature().getVersion();
					break;
				case COLUMN_STATUS:
					// CANCEL, ERROR and OK each get their own localized word; every other severity
					// falls through to the message plus its number.
					int status = member.getStatus().getSeverity();
					if (status == IStatus.CANCEL) {
						result = Messages.getString("CASStatusWizardPage.8"); //$NON-NLS-1$
					} else if (status == IStatus.ERROR) {
						result = Messages.getString("CASStatusWizardPage.9"); //$NON-NLS-1$
					} else if (status == IStatus.OK) {
						result = Messages.getString("CASStatusWizardPage.10"); //$NON-NLS-1$
					} else {
						// Other severities show the message and the numeric severity. For example, a
						// WARNING status gives "<message> - 2".
						result = member.getStatus().getMessage() + " - " + status; //$NON-NLS-1$
					}
					
					break;
				default:
			         if (logger.isLoggable(Level.SEVERE)) {
			                logger.log(Level.SEVERE, "Unknown value for switch"+columnIndex); //$NON-NLS-1$
			            }
				}
			} catch (ClassCastException e) {
	            if (logger.isLoggable(Level.SEVERE)) {
	                logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
	            }
			}
			return result;
		}
	}

	/**
	 * Always false, so the wizard offers no page after this one.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}
	
}
