/*
 * Modal form for a place name, a place ID and a moderator checkbox. Callers seed it with
 * setValues, and optionally enableEditMode, before open, because createContents copies those
 * fields into the widgets once. open then blocks until OK or Cancel disposes the shell. OK copies
 * the widget values back into the fields, and Cancel resets them to empty strings and false, so
 * the getters report the outcome afterwards. Closing with the window's close box runs neither
 * handler, so the fields keep their seeded values. result is never assigned.
 */
package com.ibm.collaboration.realtime.instant.team;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ITDlgAddEditLocalPlace extends Dialog {

	private Label lblPlacename;
	private Button btnCancel;
	private Button btnOK;
	private Button chkActAsModerator;
	private Text txtPlacename;
	private Label lblPlaceID;
	private Text txtPlaceID;

	protected Object result;
	protected Shell shell;

	/**
	 * These three fields are both input and output: setValues seeds them, createContents shows
	 * them, and the OK or Cancel handler overwrites them.
	 */
	private String m_StrPlaceName = "";
	private String m_StrPlaceID = "";
	private boolean m_bMySelfAsModerator = false;
	/**
	 * Read only in createContents, where it disables the ID field.
	 */
	private boolean m_bIsInEditMode = false;

	public ITDlgAddEditLocalPlace(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Has an effect only if called before open.
	 */
	public void enableEditMode() {
		m_bIsInEditMode = true;
	}

	/**
	 * Passing null for either string makes Text.setText throw inside createContents.
	 */
	public void setValues(String strPlaceName, String strPlaceID,
			boolean bMySelfAsModerator) {
		m_StrPlaceName = strPlaceName;
		m_StrPlaceID = strPlaceID;
		m_bMySelfAsModerator = bMySelfAsModerator;
	}

	public ITDlgAddEditLocalPlace(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Open the dialog.
	 */
	public Object open() {
		createContents();
		shell.open();
		// Lays out the children again once the shell is visible, so the FormData attachments are
		// applied.
		shell.layout();

		Display display = getParent().getDisplay();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		ITWindowIcons.apply(shell);
		shell.setLayout(new FormLayout());
		// Fixed 370x203 size; the absolute offsets below (46, 73, 99) are tuned to it.
		shell.setSize(370, 203);
		shell.setText("Specify Place properties");

		// Centers on the primary monitor rather than the parent. Example: a 1920x1080 primary
		// gives x=(1920-370)/2=775 and y=(1080-203)/2=438, using integer division.
		try {
			Rectangle rectThis = shell.getBounds();
			Rectangle rectPrimary = Display.getDefault().getPrimaryMonitor()
					.getBounds();
			int x = rectPrimary.x + (rectPrimary.width - rectThis.width) / 2;
			int y = rectPrimary.y + (rectPrimary.height - rectThis.height) / 2;
			shell.setLocation(x, y);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		lblPlacename = new Label(shell, SWT.NONE);
		FormData fd_lblPlacename = new FormData();
		fd_lblPlacename.right = new FormAttachment(0, 125);
		fd_lblPlacename.bottom = new FormAttachment(0, 20);
		fd_lblPlacename.top = new FormAttachment(0, 5);
		fd_lblPlacename.left = new FormAttachment(0, 5);
		lblPlacename.setLayoutData(fd_lblPlacename);
		lblPlacename.setText("Specify Place name");

		txtPlacename = new Text(shell, SWT.BORDER);
		FormData fd_txtPlacename = new FormData();
		fd_txtPlacename.left = new FormAttachment(0, 5);
		fd_txtPlacename.right = new FormAttachment(100, -5);
		// The name field starts 6px below its label and ends at the fixed y=46.
		fd_txtPlacename.top = new FormAttachment(lblPlacename, 6);
		fd_txtPlacename.bottom = new FormAttachment(0, 46);
		txtPlacename.setLayoutData(fd_txtPlacename);
		txtPlacename.setText(m_StrPlaceName);

		lblPlaceID = new Label(shell, SWT.NONE);
		FormData fd_lblPlaceID = new FormData();
		fd_lblPlaceID.top = new FormAttachment(txtPlacename, 6);
		fd_lblPlaceID.left = new FormAttachment(lblPlacename, 0, SWT.LEFT);
		fd_lblPlaceID.right = new FormAttachment(0, 100);
		lblPlaceID.setLayoutData(fd_lblPlaceID);
		lblPlaceID.setText("Specify Place ID");

		txtPlaceID = new Text(shell, SWT.BORDER);
		// This bottom attachment can only be set once txtPlaceID exists; it keeps the ID label 6px
		// above the ID field.
		fd_lblPlaceID.bottom = new FormAttachment(txtPlaceID, -6);
		FormData fd_txtPlaceID = new FormData();
		fd_txtPlaceID.top = new FormAttachment(0, 73);
		fd_txtPlaceID.left = new FormAttachment(lblPlacename, 0, SWT.LEFT);
		fd_txtPlaceID.right = new FormAttachment(100, -5);
		txtPlaceID.setLayoutData(fd_txtPlaceID);
		txtPlaceID.setText(m_StrPlaceID);
		// In edit mode the ID cannot be edited, so OK returns the ID that was passed to setValues.
		if (m_bIsInEditMode)
			txtPlaceID.setEnabled(false);

		chkActAsModerator = new Button(shell, SWT.CHECK);
		// Set after the checkbox exists, leaving 6px between the ID field and the checkbox.
		fd_txtPlaceID.bottom = new FormAttachment(chkActAsModerator, -6);
		FormData fd_chkActAsModerator = new FormData();
		fd_chkActAsModerator.top = new FormAttachment(0, 99);
		fd_chkActAsModerator.left = new FormAttachment(lblPlacename, 0,
				SWT.LEFT);
		fd_chkActAsModerator.right = new FormAttachment(0, 204);
		chkActAsModerator.setLayoutData(fd_chkActAsModerator);
		chkActAsModerator.setText("Act as moderator");
		chkActAsModerator.setSelection(m_bMySelfAsModerator);

		btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new BtnCancelSelectionListener());
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.height = 28;
		fd_btnCancel.width = 80;
		// Cancel sits 10px from the right and bottom edges. OK is anchored at -100, so with both
		// 80 wide there is a 10px gap (100-10-80).
		fd_btnCancel.bottom = new FormAttachment(100, -10);
		fd_btnCancel.right = new FormAttachment(100, -10);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		btnOK = new Button(shell, SWT.NONE);
		btnOK.addSelectionListener(new BtnOKSelectionListener());
		FormData fd_btnOK = new FormData();
		fd_btnOK.bottom = new FormAttachment(100, -10);
		fd_btnOK.right = new FormAttachment(100, -100);
		fd_btnOK.height = 28;
		fd_btnOK.width = 80;
		btnOK.setLayoutData(fd_btnOK);
		btnOK.setText("OK");

		// Explicit tab order: the fields first, then OK before Cancel.
		shell.setTabList(new Control[] { txtPlacename, txtPlaceID,
				chkActAsModerator, btnOK, btnCancel });
	}

	/**
	 * After Cancel, the getters return empty strings and false regardless of what setValues
	 * supplied.
	 */
	protected void btnCancelWidgetSelected(SelectionEvent e) {
		try {
			m_StrPlaceName = "";
			m_StrPlaceID = "";
			m_bMySelfAsModerator = false;
			// Disposing ends the loop in open; any exception is discarded.
			shell.dispose();
		} catch (Exception e1) {
		}
	}

	protected void btnOKWidgetSelected(SelectionEvent e) {
		try {
			// Values must be read before dispose, because disposed widgets can no longer be
			// queried.
			m_StrPlaceName = txtPlacename.getText();
			m_StrPlaceID = txtPlaceID.getText();
			m_bMySelfAsModerator = chkActAsModerator.getSelection();
			shell.dispose();
		} catch (Exception e1) {
		}
	}

	public String getPlaceName() {
		return this.m_StrPlaceName;
	}

	public String getPlaceID() {
		return this.m_StrPlaceID;
	}

	public boolean getMySelfAsModerator() {
		return this.m_bMySelfAsModerator;
	}

	/**
	 * Both listener classes only forward to the protected handlers, so subclasses can override the
	 * handlers.
	 */
	private class BtnOKSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			btnOKWidgetSelected(event);
		}
	}

	private class BtnCancelSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			btnCancelWidgetSelected(event);
		}
	}
}
