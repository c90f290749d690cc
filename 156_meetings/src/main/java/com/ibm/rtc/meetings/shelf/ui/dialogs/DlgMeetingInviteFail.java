/*
 * Shows a resizable dialog with an information icon, a prompt, and a two-column table pairing each
 * failed invitee with its reason. The caller stores both arrays through `setTableData` before
 * `open`, because `createDialogArea` reads them once to fill the rows. The button bar has a single
 * close button. `main` fills the dialog with two sample rows and opens it.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.rtc.meetings.shelf.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Display an Inviation Failure Dialog listing the invitations that failed
 */

public class DlgMeetingInviteFail extends Dialog {
		
	/**
	 * These are parallel arrays: row i pairs `fails[i]` with `failReasons[i]`.
	 */
	private String[] fails = null;
	private String[] failReasons = null;
	
	/**
	 * Create a Dialog with a list of failed invitations and their reasons.
	 * @param shell
	 */
	public DlgMeetingInviteFail(Shell shell)
	{
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		
		newShell.setText(Messages.inviteMeetingTitle2);
		
		super.configureShell(newShell);
	}

	/**
	 * A manual demo that opens the dialog with two sample failures against the display's active
	 * shell.
	 */
	public static void main(String[] args)
	{
		
		DlgMeetingInviteFail dlg = new DlgMeetingInviteFail(Display.getDefault().getActiveShell());
		
		String[] s = new String[2];
		s[0] = "Fred";
		s[1] = "barney";
		
		String[] r = new String[2];
		r[0] = "just";
		r[1] = "because";
		
		dlg.setTableData(s,r);
		dlg.open();
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		Label lblIcon = new Label(composite, SWT.NONE);
		lblIcon.setImage(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION));
		
		Label lblPrompt = new Label(composite, SWT.WRAP);
		lblPrompt.setText(Messages.inviteMeetingFailurePrompt);
		
		// new table
		Table tblFails = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		TableColumn colLogin = new TableColumn(tblFails, SWT.LEFT);
		colLogin.setText(Messages.inviteMeetingFailureColName);
		TableColumn colMsg = new TableColumn(tblFails, SWT.LEFT);
		colMsg.setText(Messages.inviteMeetingFailureColReason);
		tblFails.setHeaderVisible(true);
		
		// Set up layout of composite
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 8;
		formLayout.marginHeight = 8;
		composite.setLayout(formLayout);
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		composite.setLayoutData(gridData);
		
		// set up lbl
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		lblIcon.setLayoutData(formData);

		// set up txt
		formData = new FormData();
		formData.left = new FormAttachment(lblIcon, 10);
		formData.top = new FormAttachment(0, 0);
		lblPrompt.setLayoutData(formData);
		
		// set up table
		formData = new FormData();
		formData.left = new FormAttachment(0,0);
		// The table sits below the icon. The right and bottom attachments let it grow with the
		// resizable shell, and width 300 and height 100 set its starting size.
		formData.top = new FormAttachment(lblIcon, 10);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		formData.height = 100;
		formData.width = 300;
		tblFails.setLayoutData(formData);
		
		tblFails.addControlListener(new ControlAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
			 */
			public void controlResized(ControlEvent arg0) {
				// now columns
				Rectangle r = tblFails.getClientArea();
				// On every resize, the client width is split evenly between the two columns, e.g.
				// 300 pixels gives 150 each.
				tblFails.getColumn(0).setWidth(r.width/2);
				tblFails.getColumn(1).setWidth(r.width/2);
			}
		});
		
		// Rows are added only when both arrays exist and have equal length. Otherwise the table
		// stays empty, so no reason is read past its array.
		if (fails != null && failReasons != null && fails.length == failReasons.length)
		{
			for (int i = 0; i < fails.length; i++)
			{				
				TableItem tblItem = new TableItem(tblFails, SWT.NONE );
				tblItem.setText(PeopleUtil.beautifyContactId(fails[i]));
				// The one-argument `setText` above fills column 0; this call fills the reason
				// column.
				tblItem.setText(1, failReasons[i]);
			}
		}
		
		return composite;
	}
	
	protected void createButtonsForButtonBar(Composite parent)
	{
		// This replaces the default OK/Cancel pair with a single default button labelled as close.
		// It uses the OK id, so closing this way counts as OK.
		createButton(parent, IDialogConstants.OK_ID,
				Messages.closeButton, true);
	}
	
	public void setTableData (String[] inFails, String[] inReasons)
	{
		// Both arrays are kept by reference. This must happen before `open` for the rows to
		// appear.
		fails = inFails;
		failReasons = inReasons;
	}
}
