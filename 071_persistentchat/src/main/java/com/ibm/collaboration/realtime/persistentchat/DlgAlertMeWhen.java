/*
 * The dialog edits a list of alerts built from the alert manager's alerts, and hands a list back
 * to the manager only when OK is pressed. A combo lists the rooms from the plugin's data. Choosing
 * a room first writes the controls back into the alert shown so far, then finds or creates the
 * alert for the new room and loads its values into the controls. itsCurrent ties the controls to
 * one alert, so storeCurrent must run before itsCurrent changes and before OK collects the alerts.
 * Cancel leaves the manager's alerts as they were.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * "Alert me when" for chat rooms: pick one of my rooms and say when to be alerted (people active,
 * unread lines, keywords, with a sound). The settings are kept by the plugin's alert manager and
 * saved when the dialog closes with OK.
 */
public class DlgAlertMeWhen extends Dialog
{
	private PCItemChat[] itsChats;
	/**
	 * Holds one entry per alert read from the manager, plus one more for each room that had no
	 * alert when it was first shown.
	 */
	private final List<PersistentChatAlert> itsAlerts = new ArrayList<PersistentChatAlert>();
	/**
	 * Null before the first selection and after an out-of-range index, so storeCurrent then writes
	 * nothing.
	 */
	private PersistentChatAlert itsCurrent = null;

	private Combo cmbChat;
	private Button chkPeople;
	private Spinner spnPeople;
	private Button chkUnread;
	private Spinner spnUnread;
	private Button chkKeywords;
	private Text txtKeywords;
	private Button chkSound;

	public DlgAlertMeWhen(Shell parentShell)
	{
		super(parentShell);
		PersistentChatAlertMgr mgr = ExtPersistentChatPlugin.getDefault().getAlertMgr();
		for (PersistentChatAlert alert : mgr.getAlerts())
			itsAlerts.add(new PersistentChatAlert(alert));
		PersistentChatTree data = ExtPersistentChatPlugin.getDefault().getData();
		// Both a missing tree and a null list become an empty array, so the loops and the length
		// check below need no null tests.
		itsChats = data == null ? new PCItemChat[0] : data.getListElements();
		if (itsChats == null)
			itsChats = new PCItemChat[0];
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Messages.ChatActivityAlerts);
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout(2, false));

		new Label(comp, SWT.NONE).setText(Messages.PrmptSelectChatRoom);
		cmbChat = new Combo(comp, SWT.READ_ONLY);
		cmbChat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (PCItemChat chat : itsChats)
			cmbChat.add(chat.getTitle() == null ? chat.getId() : chat.getTitle());

		chkPeople = new Button(comp, SWT.CHECK);
		chkPeople.setText(Messages.CheckPeopleActive);
		spnPeople = new Spinner(comp, SWT.BORDER);
		// The minimum is 1, and selectChat clamps stored counts with Math.max, so a stored 0 shows
		// as 1.
		spnPeople.setMinimum(1);
		chkUnread = new Button(comp, SWT.CHECK);
		chkUnread.setText(Messages.CheckUnreadLines);
		spnUnread = new Spinner(comp, SWT.BORDER);
		spnUnread.setMinimum(1);
		chkKeywords = new Button(comp, SWT.CHECK);
		chkKeywords.setText(Messages.CheckKeywordsEntered);
		txtKeywords = new Text(comp, SWT.BORDER);
		txtKeywords.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		chkSound = new Button(comp, SWT.CHECK);
		chkSound.setText(Messages.CheckPlaySoundFile);
		chkSound.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		cmbChat.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				selectChat(cmbChat.getSelectionIndex());
			}
		});
		// With no rooms the controls stay disabled and itsCurrent stays null, so OK saves only the
		// enabled alerts read from the manager.
		if (itsChats.length > 0)
		{
			cmbChat.select(0);
			selectChat(0);
		}
		else
			setControlsEnabled(false);
		return comp;
	}

	/**
	 * Keeps what was entered for the room shown so far, then shows the alert of the room at index.
	 */
	void selectChat(int index)
	{
		// Storing must come before itsCurrent is reset, or the edits made for the previous room
		// are lost.
		storeCurrent();
		itsCurrent = null;
		if (index < 0 || index >= itsChats.length)
			return;
		String id = itsChats[index].getId();
		// The loop does not stop at a match, so if two alerts share the id, the last one wins.
		for (PersistentChatAlert alert : itsAlerts)
			if (id.equals(alert.getPersistentChatId()))
				itsCurrent = alert;
		if (itsCurrent == null)
		{
			// A new alert is kept in itsAlerts, but it reaches the manager only if a condition is
			// checked by the time OK is pressed.
			itsCurrent = new PersistentChatAlert();
			itsCurrent.setPersistentChatId(id);
			itsAlerts.add(itsCurrent);
		}
		chkPeople.setSelection(itsCurrent.isAlertPeopleActive());
		spnPeople.setSelection(Math.max(1, itsCurrent.getAlertPeopleActive()));
		chkUnread.setSelection(itsCurrent.isAlertUnreadLines());
		spnUnread.setSelection(Math.max(1, itsCurrent.getAlertUnreadLines()));
		chkKeywords.setSelection(itsCurrent.isAlertKeywords());
		txtKeywords.setText(itsCurrent.getAlertKeywords());
		chkSound.setSelection(itsCurrent.isAlertSoundFile());
		setControlsEnabled(true);
	}

	private void storeCurrent()
	{
		if (itsCurrent == null)
			return;
		itsCurrent.setIsAlertPeopleActive(chkPeople.getSelection());
		itsCurrent.setAlertPeopleActive(spnPeople.getSelection());
		itsCurrent.setIsAlertUnreadLines(chkUnread.getSelection());
		itsCurrent.setAlertUnreadLines(spnUnread.getSelection());
		itsCurrent.setIsAlertKeywords(chkKeywords.getSelection());
		itsCurrent.setAlertKeywords(txtKeywords.getText());
		itsCurrent.setIsAlertSoundFile(chkSound.getSelection());
		// Only the people, unread and keyword checks enable an alert. With only the sound box
		// checked, the alert stays disabled and OK drops it.
		itsCurrent.setIsEnabled(itsCurrent.isAlertPeopleActive() || itsCurrent.isAlertUnreadLines() || itsCurrent.isAlertKeywords());
	}

	private void setControlsEnabled(boolean enabled)
	{
		Control[] controls = { chkPeople, spnPeople, chkUnread, spnUnread, chkKeywords, txtKeywords, chkSound };
		for (Control c : controls)
			c.setEnabled(enabled);
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Hands the alerts that are set to the alert manager and saves them.
	 */
	protected void okPressed()
	{
		// Storing first makes the edits for the room on screen count.
		storeCurrent();
		List<PersistentChatAlert> enabled = new ArrayList<PersistentChatAlert>();
		for (PersistentChatAlert alert : itsAlerts)
			if (alert.isEnabled())
				enabled.add(alert);
		PersistentChatAlertMgr mgr = ExtPersistentChatPlugin.getDefault().getAlertMgr();
		mgr.setAlerts(enabled);
		mgr.saveAlerts(false);
		super.okPressed();
	}
}
