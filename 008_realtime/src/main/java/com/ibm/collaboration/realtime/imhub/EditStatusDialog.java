/*
 * A JFace dialog where the user picks an online status and a status message for one community. The
 * caller must call setCommunity, and may call setTargetStatus, before the dialog opens, because
 * createDialogArea builds, lays out and fills the widgets from the community right away.
 * setInitialStatus then selects the matching status entry and replaces the message list with
 * LoginUtil's messages. Changing the status combo recomputes targetStatus and refills the title,
 * label and message list. OK applies the trimmed message, saves the community config and buddy
 * list, stores the edit-every-time preference and closes.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.login.strings.Messages;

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

public class EditStatusDialog extends Dialog {

    /**
     * Left and right form margin in pixels for the dialog area.
     */
    private static final int HORIZONTAL_MARGIN = 12;
    private static final Logger logger = Logger.getLogger(EditStatusDialog.class
            .getPackage().getName());

    protected Combo statusMsgCombo;
    protected Combo statusCombo;
    protected Label labelText;
    protected Label labelStatus;
    protected Button editEveryTimeBtn;

    /**
     * Required before open; updateWidgets dereferences it without a null check.
     */
    protected CommunityInternal community;
    /**
     * Expected to be one of active, away, inMeeting or busy; null is replaced with the community's
     * current status in updateWidgets.
     */
    protected String targetStatus;

    public EditStatusDialog(Shell shell) {
        super(shell);
    }

    protected Control createDialogArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginRight = HORIZONTAL_MARGIN;
        layout.marginLeft = HORIZONTAL_MARGIN;
        area.setLayout(layout);

        // Order matters: the form attachments need all widgets to exist, updateWidgets needs the
        // labels and combos, and setInitialStatus runs last so its message list replaces the one
        // updateWidgets loaded.
        createWidgets(area);
        layoutWidgets();
        updateWidgets();
        statusMsgCombo.setFocus();
        setInitialStatus();

        return area;
    }

    /**
     * <p>
     * Create the widgets
     * <p>
     *
     * @param area
     */
    private void createWidgets(Composite area) {
        labelStatus = new Label(area, SWT.NONE);

        // the combobox with the status values
        statusCombo = LoginUtil.getStatusCombo(area, Messages.in_a_meeting);
        // Every edit of the status combo recomputes targetStatus and refills the message combo,
        // discarding any text typed there.
        statusCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                targetStatus = LoginUtil.getRtcStatus(statusCombo);
                updateWidgets();
            }
        });

        labelText = new Label(area, SWT.NONE);

        // Editable drop-down, so the user can type a custom message or pick a stored one.
        statusMsgCombo = new Combo(area, SWT.DROP_DOWN | SWT.BORDER);

        // This runs before updateWidgets defaults targetStatus, so the decision uses whatever
        // setTargetStatus gave, possibly null. The checkbox may not exist, which is why
        // layoutWidgets and okPressed test for null.
        if (StatusUtil.isAlwaysEditStatusMsgPrefEditable(targetStatus)) {
            editEveryTimeBtn = new Button(area, SWT.CHECK);
            editEveryTimeBtn.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.editEveryTime);
            editEveryTimeBtn.setSelection(StatusUtil
                    .getAlwaysEditStatusMsgPref(targetStatus));
        }
    }

    protected void buttonPressed(int buttonId) {
        // Cancel closes without calling okPressed, so nothing is saved; other ids fall through to
        // the Dialog default.
        if (buttonId == IDialogConstants.CANCEL_ID) {
            close();
        } else if (buttonId == IDialogConstants.OK_ID) {
            okPressed();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * <p>
     * Layout the widgets
     * <p>
     */
    private void layoutWidgets() {
        FormData formData;

        /*
         * statusLabel
         */
        formData = new FormData();
        // Widgets stack top to bottom, each 7 pixels below the previous one and left-aligned with
        // the one above, stretched to the right edge.
        formData.top = new FormAttachment(0, 7);
        formData.left = new FormAttachment(0, 0);
        labelStatus.setLayoutData(formData);
        labelStatus.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.statusLabel);

        /*
         * statusCombo
         */
        formData = new FormData();
        formData.top = new FormAttachment(labelStatus, 7);
        formData.left = new FormAttachment(labelStatus, 0, SWT.LEFT);
        formData.right = new FormAttachment(100, 0);
        // Preferred combo width in pixels; the right attachment can still stretch it.
        formData.width = 250;
        statusCombo.setLayoutData(formData);

        /*
         * text
         */
        formData = new FormData();
        formData.top = new FormAttachment(statusCombo, 7);
        formData.left = new FormAttachment(statusCombo, 0, SWT.LEFT);
        formData.right = new FormAttachment(100, 0);
        labelText.setLayoutData(formData);

        /*
         * statusMsgCombo
         */
        formData = new FormData();
        formData.top = new FormAttachment(labelText, 7);
        formData.left = new FormAttachment(labelText, 0, SWT.LEFT);
        formData.right = new FormAttachment(100, 0);
        formData.width = 250;
        statusMsgCombo.setLayoutData(formData);

        if (editEveryTimeBtn != null) {
            /*
             * editEveryTime
             */
            formData = new FormData();
            formData.top = new FormAttachment(statusMsgCombo, 7);
            // Aligned with labelText's left edge rather than the message combo's.
            formData.left = new FormAttachment(labelText, 0, SWT.LEFT);
            formData.right = new FormAttachment(100, 0);
            editEveryTimeBtn.setLayoutData(formData);
        }

    }

    /**
     * <p>
     * Update the widget content.
     * <p>
     */
    protected void updateWidgets() {
        // Each known status sets the shell title to its edit text plus " - " and the community
        // host, and selects that status's message set and label. An unknown status disposes the
        // shell and leaves messages null, so the combos are not touched.
        CommunityConfig config = community.getConfig();
        String labelTxt = null;
        String[] messages = null;
        if (targetStatus == null) {
            targetStatus = community.getStatus();
        }

        /*
         * For the specific status, set the title, retrieve the message set and
         * the label text.
         */
        if ("active".equals(targetStatus)) {
            getShell().setText(
                    com.ibm.collaboration.realtime.imhub.strings.Messages.editAvailableMsg + " - "
                            + community.getHost());
            messages = config.getActiveMessages();
            labelTxt = com.ibm.collaboration.realtime.imhub.strings.Messages.currentAvailableMsg;
        } else if ("away".equals(targetStatus)) {
            getShell().setText(
                    com.ibm.collaboration.realtime.imhub.strings.Messages.editAwayMsg + " - "
                            + community.getHost());
            messages = config.getAwayMessages();
            labelTxt = com.ibm.collaboration.realtime.imhub.strings.Messages.currentAwayMsg;
        } else if ("inMeeting".equals(targetStatus)) {
            getShell().setText(
                    com.ibm.collaboration.realtime.imhub.strings.Messages.editInMtgMsg + " - "
                            + community.getHost());
            messages = config.getInAMtgMessages();
            labelTxt = com.ibm.collaboration.realtime.imhub.strings.Messages.currentInMtgMsg;
        } else if ("busy".equals(targetStatus)) {
            getShell().setText(
                    com.ibm.collaboration.realtime.imhub.strings.Messages.editDndMsg + " - "
                            + community.getHost());
            messages = config.getDndMessages();
            labelTxt = com.ibm.collaboration.realtime.imhub.strings.Messages.currentDndMsg;
        } else {
            // unknown status: close the dialog
            getShell().dispose();
        }

        if (messages != null) {
            statusMsgCombo.setItems(messages);
            // The config's message array must hold at least one entry, since the first one becomes
            // the current text.
            statusMsgCombo.setText(messages[0]);
            labelText.setText(labelTxt);
        }
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // add the OK button
        createButton(parent, IDialogConstants.OK_ID,
                com.ibm.collaboration.realtime.imhub.strings.Messages.editstatusConfirm, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    protected void okPressed() {
        // trim strips leading and trailing whitespace including line breaks, so an entry of spaces
        // and a newline ends up empty.
        String msg = statusMsgCombo.getText().trim();

        while ((msg.length() > 0 && msg.endsWith("\n")) || msg.endsWith("\r")) {
            msg = msg.substring(0, msg.length() - 1);
        } ;

        // An empty message skips setting the status and saving; the preference is still stored and
        // the dialog still closes.
        if ((msg != null) && (msg.length() > 0)) {
            // The status comes from the combo's current selection, not from targetStatus.
            community.setStatus(LoginUtil.getRtcStatus(statusCombo), msg);

            try {
                CommunityUtil.getCommunityMgr().updateCommunity(
                        community.getConfig());
                BuddyListServiceUtil.getBuddyListService().saveBuddyList(true);
            } catch (CommunityException e) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO,
                            LogMessages.info_exUpdatingCommunityConfig, e);
                }
            }
        }

        if (editEveryTimeBtn != null)
            StatusUtil.storeAlwaysEditStatusMsgPref(LoginUtil
                    .getRtcStatus(statusCombo), editEveryTimeBtn.getSelection());

        super.okPressed();
    }

    public void setCommunity(CommunityInternal community) {
        // Must be called before the dialog is opened.
        this.community = community;
    }

    public void setTargetStatus(String targetStatus) {
        // Set before opening to preselect a status; without it the community's current status is
        // used.
        this.targetStatus = targetStatus;
    }

    /**
     * The indexes assume LoginUtil's combo lists active, away, inMeeting and busy in that order;
     * any other status leaves the selection unchanged. A null targetStatus here throws
     * NullPointerException from compareTo.
     */
    private void setInitialStatus() {
        if ("active".compareTo(targetStatus) == 0) {
            statusCombo.select(0);
        } else if ("away".compareTo(targetStatus) == 0) {
            statusCombo.select(1);
        } else if ("inMeeting".compareTo(targetStatus) == 0) {
            statusCombo.select(2);
        } else if ("busy".compareTo(targetStatus) == 0) {
            statusCombo.select(3);
        }
        statusMsgCombo.removeAll();
        // The message list is rebuilt from LoginUtil for the selected status, and getItem(0) needs
        // that list to be non-empty.
        statusMsgCombo.setItems(LoginUtil.getStatusMessages(statusCombo));
        statusMsgCombo.setText(statusMsgCombo.getItem(0));
    }

}
