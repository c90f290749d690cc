package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.casemgr.CaseActionEvent;
import com.ibm.esupport.managers.casemgr.CaseManager;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseListener;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * View that displays the details for the Case. Events for the case are displayed in a table.
 * 
 */
public class CaseDetailsView extends DetailsView implements
		IUpdateableTextBoxHandler {
	private static final String className = "com.ibm.esupport.managers.ui.details.CaseDetailsView"; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Case name label
	 */
	Label nameLabel;
	/**
	 * Case name text box
	 */
	Text nameTextBox;
	
	/**
	 * Label for case history table
	 */
	Label historyLabel;
	
	/**
	 * Viewer for case history table
	 */
	TableViewer historyTable;
	
	/**
	 * Create listener for changes to the CaseManager.
	 */
	final ICaseListener caseListener = new ICaseListener() {
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.esupport.managers.casemgr.ICaseListener#fireCaseEvent(com.ibm.esupport.managers.casemgr.CaseActionEvent,
		 * com.ibm.esupport.managers.casemgr.ICase)
		 */
		public void fireCaseEvent(final CaseActionEvent actionEvent,
				final ICase casObj) {
			// Method name passed to logp.
			final String logP_Mthd = "fireCaseEvent"; //$NON-NLS-1$

			// Update case history table when events are added or removed the CaseManager.
			if (actionEvent.equals(CaseActionEvent.CASE_HISTORY_UPDATED)) {
				// asyncExec throws SWTException when the display is already disposed; that case is
				// logged at FINE and the refresh is dropped.
				try {
					// Execute on the display thread to avoid threading problems.
					historyTable.getTable().getDisplay().asyncExec(new Runnable() {
						public void run() {
							Table table = historyTable.getTable();
							// Possible for control to have been disposed after this runnable fired
							// but before it was called.
							if(null != table && !table.isDisposed())
								historyTable.refresh();
						}
					});
				}
				catch (SWTException logOnly) {
					logger.logp(Level.FINE, className, logP_Mthd,
							"caught SWT exception", logOnly); //$NON-NLS-1$
				}
			}
		}
	};
	
	/**
	 * @param parent
	 *            the parent for the new view
	 * @param style
	 *            the style for the new view
	 * @param selectedElement
	 *            the selected element
	 */
	public CaseDetailsView(Composite parent, int style, Object selectedElement) {
		super(parent, style, selectedElement);
		// Only ICase elements are accepted, and the listener is registered only after this check
		// passes.
		if (!(selectedElement instanceof ICase)) {
			throw new IllegalArgumentException();
		}
		// Registration here is matched by deregistration in dispose; without it the case manager
		// would keep calling this view.
		CaseManager.getCaseManager().registerCaseListener(caseListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.managers.ui.details.DetailsView#updateDetails()
	 */
	public void updateDetails() {		
		final ICase caseObj = (ICase) selectedElement;
		FormLayout thisLayout = new FormLayout();
		group.setLayout(thisLayout);
		group.setText(UIStrings.CASE_VIEW_TITLE);

		// .. case name
		this.nameLabel = new Label(group, SWT.NONE);
		this.nameLabel.setText(UIStrings.INCIDENT_VIEW_NAME);
		// Copies the group background so the label blends with its container.
		this.nameLabel.setBackground(nameLabel.getParent().getBackground());
		FormData data = new FormData();
		// FormAttachment with one number is a percentage of the parent, so 2 puts the row 2% down
		// from the top; LEFT_EDGE and RIGHT_EDGE are percentages in the same way.
		data.top = new FormAttachment(2);
		data.left = new FormAttachment(LEFT_EDGE);
		this.nameLabel.setLayoutData(data);
		this.nameLabel.addKeyListener(keyboardHandler);
		this.nameTextBox = new Text(group, SWT.READ_ONLY);
		// Gives screen readers the same name as the visible label, since the text box is not tied
		// to that label.
		this.nameTextBox.getAccessible().addAccessibleListener(
			new AccessibleAdapter() {
				@Override
				public void getName(AccessibleEvent e) {
					e.result = UIStrings.INCIDENT_VIEW_NAME;
				}
			}
		);
		this.nameTextBox.setText(caseObj.getDisplayName());
		data = new FormData();
		data.top = new FormAttachment(2);
		// Attached to the label, so the box starts where the label ends and stretches to the right
		// edge.
		data.left = new FormAttachment(this.nameLabel);
		data.right = new FormAttachment(RIGHT_EDGE);
		this.nameTextBox.setLayoutData(data);
		this.nameTextBox.addKeyListener(keyboardHandler);

		// .. place-holder for spacing
		Label spacing1 = new Label(group, SWT.NONE);
		// A label holding one space gives a blank row between the name and the description.
		spacing1.setText(" "); //$NON-NLS-1$
		FormData tdata = new FormData();
		tdata.top = new FormAttachment(nameLabel);
		tdata.left = new FormAttachment(LEFT_EDGE);
		spacing1.setLayoutData(tdata);
		spacing1.addKeyListener(keyboardHandler);

		// .. case description
		final UpdateableTextBox descriptionBox = new UpdateableTextBox(group,
				SWT.NONE, this);
		descriptionBox.setLabelText(UIStrings.INCIDENT_VIEW_DESCRIPTION);
		descriptionBox.setContentText(caseObj.getDescription());
		data = new FormData();
		data.top = new FormAttachment(spacing1);
		data.left = new FormAttachment(LEFT_EDGE);
		data.right = new FormAttachment(RIGHT_EDGE);
		descriptionBox.setLayoutData(data);
		descriptionBox.addKeyListener(keyboardHandler);

		Label spacing2 = new Label(group, SWT.NONE);
		spacing2.setText(" "); //$NON-NLS-1$
		FormData spacing2Data = new FormData();
		spacing2Data.top = new FormAttachment(descriptionBox);
		spacing2Data.left = new FormAttachment(LEFT_EDGE);
		spacing2.setLayoutData(spacing2Data);
		spacing2.addKeyListener(keyboardHandler);

		// .. case history
		this.historyLabel = new Label(group, SWT.NONE);
		this.historyLabel.setText(UIStrings.CASE_VIEW_HISTORY);
		FormData historyLabelData = new FormData();
		historyLabelData.top = new FormAttachment(spacing2);
		historyLabelData.left = new FormAttachment(LEFT_EDGE);
		this.historyLabel.setLayoutData(historyLabelData);
		this.historyLabel.addKeyListener(keyboardHandler);

		// The table sits in a FillLayout composite, so the FormLayout places the composite and the
		// table fills it.
		Composite tableComposite = new Composite(group, 0);
		tableComposite.setLayout(new FillLayout());
		tableComposite.addKeyListener(keyboardHandler);

		Table historyTableObj = new Table(tableComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		this.historyTable = new CheckboxTableViewer(historyTableObj);

		// tabbing out of the description box moves to the history table
		descriptionBox.setNextTabToControl(historyTableObj);

		// .. history accessible
		historyTableObj.getAccessible().addAccessibleListener(
			new AccessibleAdapter() {
				@Override
				public void getName(AccessibleEvent e) {
					e.result = UIStrings.CASE_VIEW_HISTORY;
				}
			}
		);
			
		historyTableObj.setLinesVisible(true);
		historyTableObj.setHeaderVisible(true);
		
		//set the columns
		TableColumn column = new TableColumn(historyTableObj, SWT.LEFT);
		column.setText(UIStrings.COLUMN_TITLE_DATE);
		column.setToolTipText(UIStrings.COLUMN_TITLE_DATE);
		// Column widths are in pixels: 145 for the date and 100 for the message.
		column.setWidth(145);
		column = new TableColumn(historyTableObj, SWT.LEFT);
		column.setText(UIStrings.COLUMN_TITLE_MESSAGE);
		column.setToolTipText(UIStrings.COLUMN_TITLE_MESSAGE);
		column.setWidth(100);	
		
		// Hash lookup speeds up mapping events to table items on refresh, but it relies on history
		// events having consistent equals and hashCode.
		this.historyTable.setUseHashlookup(true);
		this.historyTable.setContentProvider(new CaseHistoryContentProvider());
		this.historyTable.setLabelProvider(new CaseHistoryTableLabelProvider());
		// Newest events are listed first.
		this.historyTable.setSorter(new CaseHistoryEventViewerSorter());
		// CaseHistoryContentProvider casts this input to ICaseHistory.
		this.historyTable.setInput(caseObj.getCaseHistory());

		FormData tableData = new FormData();
		tableData.top = new FormAttachment(this.historyLabel);
		tableData.left = new FormAttachment(LEFT_EDGE);
		tableData.right = new FormAttachment(RIGHT_EDGE);
		// The height of 100 is only the preferred size; the bottom attachment at 100% stretches
		// the table to the bottom of the group.
		tableData.height = 100;
		tableData.bottom = new FormAttachment(100);
		tableComposite.setLayoutData(tableData);
		
		// Turn on H and V scrollbars.
		historyTable.getTable().getHorizontalBar().setVisible(true);
		historyTable.getTable().getVerticalBar().setVisible(true);
	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		// Deregistering stops further history refreshes from reaching this view.
		super.dispose();
		// Remove the case event listener
		CaseManager.getCaseManager().deregisterCaseListener(caseListener);
	}

	/**
	 * @see com.ibm.esupport.managers.ui.details.IUpdateableTextBoxHandler#undo(java.lang.String)
	 */
	public void undo(String labelText) {
		//do nothing
	}

	/**
	 * @see com.ibm.esupport.managers.ui.details.IUpdateableTextBoxHandler#update(java.lang.String,
	 *      java.lang.String)
	 */
	public void update(String newText, String oldText) {
		// The description is the only editable field, and each edit is saved at once through the
		// service.
		ICase caseObj = (ICase) selectedElement;
		caseObj.setDescription(newText);
		CaseManagerService.getCaseManagerService().saveCase(caseObj);
	}	

}
