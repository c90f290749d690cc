/*
 * A JFace dialog that lets the user pick or type the message shown with one status (active, away,
 * inMeeting or busy) in a single community. Callers must call setCommunity, and may call
 * setTargetStatus, before the dialog area is built, because createDialogArea reads both fields.
 * The dialog area is built in three steps: create the widgets, lay them out, then fill the combo
 * and the window title from the community config. okPressed writes the trimmed message back with
 * community.setStatus, saves the config and buddy list, and stores the edit-every-time preference.
 * A null targetStatus falls back to the community's current status only in updateWidgets, which
 * runs after createWidgets has already read the field.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to enable editing the default status message.
 * 
 */
public class EditStatusTextDialog extends Dialog {
	private static final int HORIZONTAL_MARGIN = 12;
	private static final Logger logger = Logger.getLogger(EditStatusTextDialog.class.getPackage().getName());
	
	protected Combo statusMsgCombo;
	protected Label labelText;
	protected Button editEveryTimeBtn;
	/**
	 * Supplies the message lists and host name, and receives the new status; updateWidgets
	 * dereferences it without a null check.
	 */
	protected CommunityInternal community;
	/**
	 * One of active, away, inMeeting or busy; null means the community's current status is used.
	 */
	protected String targetStatus;

	public EditStatusTextDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginRight = HORIZONTAL_MARGIN;
		layout.marginLeft = HORIZONTAL_MARGIN;
		composite.setLayout(layout);
		
		// The order matters: layoutWidgets attaches data to the widgets createWidgets made, and
		// updateWidgets sets their text.
		createWidgets(composite);
		layoutWidgets();
		updateWidgets();
		statusMsgCombo.setFocus();
		return composite;
	}

	private void createWidgets(Composite parent) {
		labelText = new Label(parent, SWT.NONE);
		statusMsgCombo = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN);
		// Only allow confirming when the message is not blank.
		statusMsgCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// JFace builds the dialog area before the button bar, so this is null while
				// updateWidgets sets the first message and that initial change leaves the button
				// alone. Later, typing "   " trims to empty and disables OK.
				Button okButton = getButton(IDialogConstants.OK_ID);
				 if (okButton != null && statusMsgCombo.getText() != null) {
					 if (statusMsgCombo.getText().trim().length() == 0) {
						 okButton.setEnabled(false);
					 } else {
						 okButton.setEnabled(true);
					 }
				 }
			}
		});

		// When the preference is not editable for this status, editEveryTimeBtn stays null, and
		// both layoutWidgets and okPressed skip it.
		if (StatusUtil.isAlwaysEditStatusMsgPrefEditable(targetStatus)) {
			editEveryTimeBtn = new Button(parent, SWT.CHECK);
			editEveryTimeBtn.setText(Messages.editEveryTime);
			editEveryTimeBtn.setSelection(StatusUtil.getAlwaysEditStatusMsgPref(targetStatus));
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel closes directly instead of going through cancelPressed; OK goes to the okPressed
		// override, and any other id gets default handling.
		if (buttonId == IDialogConstants.CANCEL_ID) {
			close();
		} else if (buttonId == IDialogConstants.OK_ID) {
			okPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	private void layoutWidgets() {
		final int labelMargin = 7;
		// FormData for label.
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(0, labelMargin);
		labelData.left = new FormAttachment(0, 0);
		labelText.setLayoutData(labelData);
		// FormData for status message combo.
		FormData ipData = new FormData();
		// The combo sits 7 pixels below the label, lines up with its left edge, stretches to the
		// right edge, and asks for a width of 250.
		ipData.top = new FormAttachment(labelText, labelMargin);
		ipData.left = new FormAttachment(labelText, 0, SWT.LEFT);
		ipData.right = new FormAttachment(100, 0);
		ipData.width = 250;
		statusMsgCombo.setLayoutData(ipData);
		
		if (editEveryTimeBtn != null) {
			FormData editEveryTimeBtnData = new FormData();
			editEveryTimeBtnData.top = new FormAttachment(statusMsgCombo, labelMargin);
			editEveryTimeBtnData.left = new FormAttachment(labelText, 0, SWT.LEFT);
			editEveryTimeBtnData.right = new FormAttachment(100, 0);
			editEveryTimeBtn.setLayoutData(editEveryTimeBtnData);
		}
	}

	protected void updateWidgets() {
		CommunityConfig config = community.getConfig();
		String currentStatusLabel = null;
		String[] statusMessages = null;

		// Check to see if targetStatus is actually set.
		if (targetStatus == null){
			targetStatus = community.getStatus();
		}
		
		// Get the community status.
		if ("active".equals(targetStatus)) {
			getShell().setText(Messages.editAvailableMsg + " - "
					+ community.getHost());
			statusMessages = config.getActiveMessages();
			currentStatusLabel = Messages.currentAvailableMsg;
		} else if ("away".equals(targetStatus)) {
			getShell().setText(Messages.editAwayMsg + " - "
					+ community.getHost());
			statusMessages = config.getAwayMessages();
			currentStatusLabel = Messages.currentAwayMsg;
		} else if ("inMeeting".equals(targetStatus)) {
			getShell().setText(Messages.editInMtgMsg + " - "
					+ community.getHost());
			statusMessages = config.getInAMtgMessages();
			currentStatusLabel = Messages.currentInMtgMsg;
		} else if ("busy".equals(targetStatus)) {
			getShell().setText(Messages.editDndMsg + " - "
					+ community.getHost());
			statusMessages = config.getDndMessages();
			currentStatusLabel = Messages.currentDndMsg;
		} else {
			// The dialog is still being built here, so it closes once it has opened.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					close();
				}
			});
		}
		
		// Only a recognised status sets statusMessages; otherwise the combo and label stay empty.
		// The first entry becomes the initial text, so a list {"Lunch", "Back soon"} shows
		// "Lunch".
		if (statusMessages != null) {
			
			statusMsgCombo.setItems(statusMessages);
			statusMsgCombo.setText(statusMessages[0]);
			labelText.setText(currentStatusLabel);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Passing true makes the confirm button the default, so Return in the combo triggers it.
		createButton(parent, IDialogConstants.OK_ID,
				Messages.editstatusConfirm, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		
	}

	@Override
	protected void okPressed() {
		String message = statusMsgCombo.getText().trim();

		// Strip trailing line breaks.
		while ((message.length() > 0) && (message.endsWith("\n")) || message.endsWith("\r")) {
			message = message.substring(0, message.length() - 1);
		}
		
		// message cannot be null here. Blank input such as "  " becomes "" and skips saving, but
		// the preference is still stored and the dialog still closes.
		if (message != null && message.length() > 0){
			community.setStatus(targetStatus, message);
			
			try {
				// If updateCommunity throws, saveBuddyList is skipped; the exception is only
				// logged at INFO level and the dialog still closes.
				CommunityUtil.getCommunityMgr().updateCommunity(
						community.getConfig());
				BuddyListServiceUtil.getBuddyListService().saveBuddyList(true);
			} catch (CommunityException e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.info_exUpdatingCommunityConfig, e);
				}
			}
		}
		if (editEveryTimeBtn != null) {
			StatusUtil.storeAlwaysEditStatusMsgPref(targetStatus, editEveryTimeBtn.getSelection());
		}
		// JFace's okPressed sets the OK return code and closes the dialog.
		super.okPressed();
	}
	
	/**
	 * Must be called before the dialog opens.
	 */
	public void setCommunity(CommunityInternal community) {
		this.community = community;
	}

	public void setTargetStatus(String targetStatus) {
		this.targetStatus = targetStatus;
	}
}
