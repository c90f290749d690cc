/*
 * Shows install results as a three-column table of feature label, version and status, with a text
 * pane below it in a vertical sash that explains the selected row. The status object passed in
 * feeds both the table, through StatusContentProvider and StatusLabelProvider, and the restart
 * flag, which is computed once in the constructor. Selecting a row goes through
 * handleSelectionChanged to fill the text pane. A resize listener keeps the three columns spanning
 * the table's width.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.ISAFeatureStatus;
import com.ibm.esupport.client.update.core.model.LabeledVersionIdentifier;
import com.ibm.esupport.update.providers.DefaultContentProvider;
import com.ibm.esupport.update.providers.SharedLabelProvider;
import com.ibm.esupport.update.ui.nls.UIStrings;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class StatusWizardPage extends BannerPage {
	private TableViewer siteViewer;
	/**
	 * Set by setRestartNeeded; it is true unless the overall status is the string FAILURE.
	 */
	private boolean restartOnOk = true;
	private ISAFeatureStatus statuses;
	private ScrolledFormText descLabel;

	public StatusWizardPage(String pageName, ISAFeatureStatus status) {
		super(pageName);
		setTitle(UIStrings.ResultPageWizard_title);
		setDescription(UIStrings.ResultPageWizard_description);
		this.statuses = status;
		setRestartNeeded();
	}

	public void setRestartNeeded() {
		// Any overall status other than exactly FAILURE still asks for a restart; the comparison
		// is case sensitive.
		restartOnOk = !statuses.getOverallStatus().equals("FAILURE");
	}

	protected Control createContents(Composite parent) {	Composite container = new Composite(parent, SWT.NONE);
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
		Label resultMessage = new Label(siteContainer, SWT.NONE);
		resultMessage.setText(UIStrings.ResultPageWizard_Label_Message);
		// The label sits above the sash that holds the table and the text pane.
		createSiteViewer(siteContainer);

		return container;
	}

	private void createSiteViewer(Composite parent) {
		SashForm sform = new SashForm(parent, SWT.VERTICAL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 250;
		gd.heightHint = 200;
		sform.setLayoutData(gd);

		siteViewer = new TableViewer(sform, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		Table table = siteViewer.getTable();

		final TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText(UIStrings.ResultTable_Label_Column);

		final TableColumn versionColumn = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		versionColumn.setText(UIStrings.ResultTable_Version_Column);
		
		final TableColumn statusColumn = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		statusColumn.setText(UIStrings.ResultTable_Status_Column);
		
		siteViewer.setContentProvider(new StatusContentProvider());
		siteViewer.setLabelProvider(new StatusLabelProvider());
		// The providers are set before setInput, because setting the input makes the viewer ask
		// them for rows.
		siteViewer.setInput(statuses);
		siteViewer.getTable().setHeaderVisible(true);
	
		siteViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event){
				handleSelectionChanged((IStructuredSelection) event.getSelection());				
			}
		});
		
		// Packing sizes each column to its header and to the rows loaded by setInput; the resize
		// listener replaces these widths on each resize.
		for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) {
			siteViewer.getTable().getColumn(i).pack();
		}
		descLabel=new ScrolledFormText(sform, true);
		// The pane stays empty until a result row is selected.
		descLabel.setText("");
		descLabel.setBackground(parent.getBackground());
		HyperlinkSettings hyperlinkSettings = new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(hyperlinkSettings);
		GridData scrolledFormTextData=new GridData(SWT.FILL,SWT.FILL,true,true);
		scrolledFormTextData.horizontalSpan=1;
		descLabel.setLayoutData(scrolledFormTextData);

		sform.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle area = sform.getClientArea();
				Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// The border is counted on both sides of the table.
				int width = area.width - 2 * table.getBorderWidth();
				// A scrollbar is assumed when the table's preferred height exceeds the visible
				// height plus the header height.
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
					int columnWidth2 = width / 8; 
					// Version and status each get an eighth of the usable width and the name takes
					// the rest of it, less one pixel. For example, area 800, border 2 and no
					// scrollbar give width 796, so 99, 99 and 597.
					int columnWidth0 = width - columnWidth - columnWidth2 - 1; 
					nameColumn.setWidth(columnWidth0);
					versionColumn.setWidth(columnWidth);
					statusColumn.setWidth(columnWidth2);
					table.setSize(area.width, area.height);
				} else {
					// table is getting bigger so make the table 
					// bigger first and then make the columns wider
					// to match the client area width
					int columnWidth = width / 8; 
					int columnWidth2 = width / 8; 
					int columnWidth0 = width - columnWidth - columnWidth2 -1; 
					table.setSize(area.width, area.height);
					nameColumn.setWidth(columnWidth0);
					versionColumn.setWidth(columnWidth);
					statusColumn.setWidth(columnWidth2);
				}
			}
		});
	}
	void handleSelectionChanged(IStructuredSelection selection) {
		
		// Only the first selected row is described; selecting anything other than a
		// LabeledVersionIdentifier leaves the previous text in place.
		Object obj=selection.getFirstElement();
		String userStatusStr=null;
		if(obj instanceof LabeledVersionIdentifier) {
			LabeledVersionIdentifier lvi=(LabeledVersionIdentifier)obj;
			IStatus stat=lvi.getStatus();
			// An aborted install is checked before the OK test, so its cancellation message wins
			// even if the status reports OK. The last branch covers every other non-OK status and
			// appends the status message.
			if(lvi.installAborted()){
				userStatusStr=UIStrings.Feature_Installed_Cancelled_Message +" : "+stat.getMessage();
			}
			else if(stat.isOK())
				userStatusStr=UIStrings.FeatureSuccessfully_Installed_Message;
			else 
				userStatusStr=UIStrings.FeatureNotSuccessfully_Installed_Message +" : "+stat.getMessage();
			descLabel.setText(userStatusStr);
		}
	}
	/**
	 * Sets the providers and the input of the status table.
	 */
	public void setProviders(ISAFeatureStatus s) {
		// Does nothing before createContents has built the table. Otherwise it reinstalls both
		// providers and packs the columns again for the new input.
		if (siteViewer != null) {
			siteViewer.setContentProvider(new StatusContentProvider());
			siteViewer.setLabelProvider(new StatusLabelProvider());
			siteViewer.setInput(s);
			siteViewer.getTable().setHeaderVisible(true);
			for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) {
				siteViewer.getTable().getColumn(i).pack();
			}
		}
	}

	class StatusContentProvider extends DefaultContentProvider implements IStructuredContentProvider {

		/**
		 * Each row is one element of the array returned by getListOfFeatures.
		 */
		public Object[] getElements(Object element) {
			if (element instanceof ISAFeatureStatus) {
				return ((ISAFeatureStatus) element).getListOfFeatures();
			}
			return null;
		}
	}

	public boolean getRestartNeeded(){
 		return restartOnOk;
 	}
	
	class StatusLabelProvider extends SharedLabelProvider implements ITableLabelProvider {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VERSION = 1;	
		private static final int COLUMN_STATUS = 2;	
		
		public String getColumnText(Object obj, int index) {
			String result = "";
			// Rows that are not LabeledVersionIdentifier show empty cells.
			if (obj instanceof LabeledVersionIdentifier) {
				LabeledVersionIdentifier lvi = (LabeledVersionIdentifier) obj;
				switch (index) {
					case COLUMN_NAME:
						result = lvi.getLabel();
						break;
					case COLUMN_VERSION:
						result = lvi.getVersion();
						break;
					case COLUMN_STATUS:
						// Only ERROR, OK and INFO get text, so a WARNING or CANCEL severity leaves
						// the status cell empty. An INFO row reads as cancelled when the install
						// was aborted, and as information otherwise.
						int result1=lvi.getStatus().getSeverity();
						if(result1==IStatus.ERROR) result = UIStrings.STATUS_FAILED;
						else if(result1==IStatus.OK) result = UIStrings.STATUS_COMPLETED;
						else if(result1==IStatus.INFO) {
							if(lvi.installAborted())
								result = UIStrings.STATUS_CANCELLED;
							else
								result = UIStrings.STATUS_INFORMATION;
						}
						break;
				}
			}
			return result;
		}
	}

}
