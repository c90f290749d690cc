/*
 * Modal invitation prompt that shows a place name, a sender and an invite message, then reports
 * whether the user accepted. Callers set the three strings before open, because createContents
 * copies them into widgets once. open builds the widgets, centers the shell on the primary monitor
 * and runs an event loop until a button or the close box disposes the shell. Only Accept sets
 * result to true. Decline and the close box leave it at its default of false, so open returns
 * false for both.
 */
package com.ibm.collaboration.realtime.instant.team;

import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ITDlgJoin extends Dialog {

	/**
	 * Defaults to false; only the Accept handler assigns it.
	 */
	protected boolean result;
	protected Shell shell;
	private Button declineButton;
	private Button acceptButton;
	private Text text;
	/**
	 * Empty defaults, so any value left unset shows as blank.
	 */
	private String m_Sender = new String("");
	private String m_PlaceName = new String("");
	private String m_InviteMessage = new String("");

	public ITDlgJoin(Shell parent, int style) {
		super(parent, style);
	}

	public ITDlgJoin(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Open the dialog.
	 */
	public boolean open() {
		Display display = getParent().getDisplay();
		createContents();

		// Centers on the primary monitor. Example: a 1920x1080 primary and the 500x230 shell give
		// x=710 and y=425.
		try {
			Rectangle rectThis = shell.getBounds();
			Rectangle rectPrimary = display.getPrimaryMonitor().getBounds();
			int x = rectPrimary.x + (rectPrimary.width - rectThis.width) / 2;
			int y = rectPrimary.y + (rectPrimary.height - rectThis.height) / 2;
			shell.setLocation(x, y);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		shell.open();
		// Applies the FormData attachments now that the shell is open.
		shell.layout();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	/**
	 * A null passed to any of these setters makes setText throw in createContents.
	 */
	public void setInviteMessage (String message_swtRes) {
		m_InviteMessage = message_swtRes;
	}
	
	public void setSender (String sender_swtRes) {
		m_Sender = sender_swtRes;
	}
	
	public void setPlaceName (String placename_swtRes) {
		m_PlaceName = placename_swtRes;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		ITWindowIcons.apply(shell);
		shell.setLayout(new FormLayout());
		// Fixed size; the message box's fixed top at y=112 and the bottom-anchored buttons depend
		// on it.
		shell.setSize(500, 230);
		shell.setText("Join Instant TeamSession");

		// --- White header with icon and title ---
		CLabel headerLabel = new CLabel(shell, SWT.SHADOW_OUT);
		headerLabel.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "images/ITS.png"));
		// Display.getCurrent is null off the UI thread, so this must run on that thread.
		headerLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		FormData fd_headerLabel = new FormData();
		// The header starts one pixel left of the client area, spans the full width and is 40px
		// tall.
		fd_headerLabel.left = new FormAttachment(0, -1);
		fd_headerLabel.bottom = new FormAttachment(0, 40);
		fd_headerLabel.right = new FormAttachment(100, 0);
		fd_headerLabel.top = new FormAttachment(0, 0);
		headerLabel.setLayoutData(fd_headerLabel);
		headerLabel.setText("Invitation to join an Instant TeamSession");

		// --- "For Place" caption + value ---
		// Both captions share the same fixed left margin, width and 5px gap so
		// the two values line up.
		Label labelPlace = new Label(shell, SWT.NONE);
		FormData fd_labelPlace = new FormData();
		// The Place row starts 6px below the 40px header, at y=46.
		fd_labelPlace.top = new FormAttachment(headerLabel, 6);
		fd_labelPlace.left = new FormAttachment(0, 9);
		fd_labelPlace.height = 18;
		fd_labelPlace.width = 60;
		labelPlace.setLayoutData(fd_labelPlace);
		labelPlace.setText("For Place");

		Label valuePlace = new Label(shell, SWT.NONE);
		FormData fd_valuePlace = new FormData();
		// Values begin 5px after the 60px caption, at x = 9+60+5 = 74 for both rows.
		fd_valuePlace.left = new FormAttachment(labelPlace, 5);
		fd_valuePlace.top = new FormAttachment(headerLabel, 6);
		fd_valuePlace.right = new FormAttachment(100, -6);
		fd_valuePlace.height = 18;
		valuePlace.setLayoutData(fd_valuePlace);
		valuePlace.setText(m_PlaceName);

		// --- "From" caption + value ---
		Label labelFrom = new Label(shell, SWT.NONE);
		FormData fd_labelFrom = new FormData();
		// The From row sits 6px below the 18px Place caption, at y = 46+18+6 = 70.
		fd_labelFrom.top = new FormAttachment(labelPlace, 6);
		fd_labelFrom.left = new FormAttachment(0, 9);
		fd_labelFrom.height = 18;
		fd_labelFrom.width = 60;
		labelFrom.setLayoutData(fd_labelFrom);
		labelFrom.setText("From");

		Label valueFrom = new Label(shell, SWT.NONE);
		FormData fd_valueFrom = new FormData();
		fd_valueFrom.right = new FormAttachment(100, -6);
		// Anchored to valuePlace rather than labelFrom; both Place controls are 18px tall, so
		// caption and value still share y=70.
		fd_valueFrom.top = new FormAttachment(valuePlace, 6);
		fd_valueFrom.left = new FormAttachment(labelFrom, 5);
		fd_valueFrom.height = 18;
		valueFrom.setLayoutData(fd_valueFrom);
		valueFrom.setText(m_Sender);

		// --- Invite message: caption, then read-only text ---
		Label lblNewLabel = new Label(shell, SWT.NONE);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.right = new FormAttachment(0, 145);
		fd_lblNewLabel.left = new FormAttachment(0, 10);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText("Invite message");

		text = new Text(shell, SWT.BORDER | SWT.MULTI
				| SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		// The caption spans from 25px above the message box's top to 6px above it: with the box at
		// 112, that is y=87 to 106.
		fd_lblNewLabel.top = new FormAttachment(text, -25, SWT.TOP);
		fd_lblNewLabel.bottom = new FormAttachment(text, -6);
		FormData fd_text = new FormData();
		fd_text.left = new FormAttachment(0, 10);
		fd_text.right = new FormAttachment(100, -10);
		fd_text.top = new FormAttachment(0, 112);
		text.setLayoutData(fd_text);
		text.setText(m_InviteMessage);

		// --- Accept / Decline buttons ---
		acceptButton = new Button(shell, SWT.NONE);
		// Set once the button exists, so the message box stretches down to 6px above Accept.
		fd_text.bottom = new FormAttachment(acceptButton, -6);
		acceptButton.addSelectionListener(new AcceptButtonSelectionListener());
		FormData fd_btnAccept = new FormData();
		fd_btnAccept.bottom = new FormAttachment(100, -8);
		fd_btnAccept.height = 28;
		fd_btnAccept.width = 60;
		acceptButton.setLayoutData(fd_btnAccept);
		// The ampersand makes A, and D below, keyboard mnemonics.
		acceptButton.setText("&Accept");

		declineButton = new Button(shell, SWT.NONE);
		// Decline's right edge is at -8 and it is 60 wide, so its left edge is at -68; Accept ends
		// at -74, leaving a 6px gap.
		fd_btnAccept.right = new FormAttachment(100, -74);
		declineButton.addSelectionListener(new DeclineButtonSelectionListener());
		FormData fd_btnDecline = new FormData();
		fd_btnDecline.right = new FormAttachment(100, -8);
		fd_btnDecline.bottom = new FormAttachment(100, -8);
		fd_btnDecline.height = 28;
		fd_btnDecline.width = 60;
		declineButton.setLayoutData(fd_btnDecline);
		declineButton.setText("&Decline");

	}
	private class AcceptButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_acceptButton_widgetSelected(e);
		}
	}
	private class DeclineButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			do_declineButton_widgetSelected(e);
		}
	}
	/**
	 * result is set before dispose, so the loop in open sees true when it exits.
	 */
	protected void do_acceptButton_widgetSelected(SelectionEvent e) {
		try {
			result=true;
			shell.dispose();
		} catch (Exception e1) {}
	}
	/**
	 * Leaves result at false.
	 */
	protected void do_declineButton_widgetSelected(SelectionEvent e) {
		try {
			shell.dispose();
		} catch (Exception e1) {}
	}
}
