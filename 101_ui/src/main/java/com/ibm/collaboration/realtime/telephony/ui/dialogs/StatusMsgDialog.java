/*
 * Shows a message about a person before a call, with a "do not display again" check box and Call
 * anyway, Chat and Cancel buttons. Call closes the dialog and then starts a call through
 * TelephonyUtil, using the stored toolbar flag and call type. Chat opens a chat with the person,
 * and every button finishes by closing the dialog. open blocks until the dialog is closed and
 * reports only the check box state, not which button was pressed.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class StatusMsgDialog extends Dialog {

	String title;
	String msg;
	Person person;
	boolean isToolBarAction;
	String callType;
	/**
	 * Mirrors the check box and is read by open after the dialog is gone.
	 */
	boolean selected = false;
	/**
	 * Custom button ids that createButton is given and that buttonPressed matches on.
	 */
	private static final int CALL_ID = 300;
	private static final int VMAIL_ID = 301;
	private static final int CHAT_ID = 302;
	private static final int EMAIL_ID = 303;

	protected StatusMsgDialog(Shell shell) {
		super(shell);
	}

	public StatusMsgDialog(Shell parentShell, String title, String msg,
			Person person, boolean isToolBarAction, String callType) {
		super(parentShell);
		this.title = title;
		this.msg = msg;
		this.person = person;
		this.isToolBarAction = isToolBarAction;
		this.callType = callType;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite gridContainer = new Composite(parent, SWT.NONE);
		gridContainer.setBackground(parent.getBackground());
		GridLayout gridLayout = new GridLayout();
		gridContainer.setLayout(gridLayout);
		gridContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Message row
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalIndent = 10;
		gd.horizontalIndent = 5;
		Label msgLbl = new Label(gridContainer, SWT.WRAP);
		// A null message leaves the label empty.
		if (msg != null) {
			msgLbl.setText(msg);
		}
		msgLbl.setLayoutData(gd);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		
		// Check box row
		final Button displayCK = new Button(gridContainer, SWT.CHECK);
		displayCK.setText(Messages.donot_display_msg_again);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		displayCK.setLayoutData(gd);
		displayCK.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				// Copied on every toggle, so the value is still available after the check box
				// widget is disposed.
				selected = displayCK.getSelection();
			}
		});
		return gridContainer;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setImage(ImageCache.getImage(ImHub.getDefault(),
				"images/icon.png"));
		// Without a title, the shell keeps its default text.
		if (title != null)
			newShell.setText(title);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, CALL_ID, Messages.call_anyway, true);
		createButton(parent, CHAT_ID, Messages.tooltip_chat, true);
		// Chat is enabled only when PeopleUtil.canAcceptChat allows it for this person.
		getButton(CHAT_ID).setEnabled(PeopleUtil.canAcceptChat(person));
		createButton(parent, CANCEL, Messages.cancel, true);
	}

	@Override
	protected void buttonPressed(int buttonID) {
		switch (buttonID) {
		case CALL_ID:
			// Closes first, so the dialog is gone before the call starts.
			close();
			TelephonyUtil.startCall(new Person[] { person }, isToolBarAction,
					callType);
			break;
		case CHAT_ID:
			TelephonyUtil.chatWith(person, null);
			break;
		}
		// Reached for every button, Cancel included, because the inherited buttonPressed is not
		// called.
		close();

	}

	// Returns 64 if "do not display again" was checked, otherwise 128.
	@Override
	public int open() {
		super.open();
		if (selected) {
			return 64;
		} else {
			return 128;
		}

	}
}
