/*
 * A dialog that offers two ways to identify a meeting participant: rename their call entry, or
 * associate it with another meeting-room participant who is not connected to the call.
 * createDialogArea builds the rename section and then the association section. The association
 * combo's rows after the prompt line up with the entries of associatablePtIds. okPressed picks a
 * path based on the rename radio, validates it and applies the change through the AVController's
 * call participants. It closes the dialog only if the change does not throw.
 */
package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class IdentifyParticipantDialog extends Dialog {

    Shell _parent;
    Participant _meetingParticipant;
    AVController _avc;
    Button renameBtn;
    Button associateBtn;
    Combo participantsCombo;
    /**
     * Replaced in createAssociateControls by an array sized to the full participant count. It is
     * filled from index 0, so entry k belongs to combo row k+1, and the trailing entries stay
     * null.
     */
    String[] associatablePtIds = new String[10];
    Text renameText;

    private static final String CNAME = IdentifyParticipantDialog.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CNAME);

    public IdentifyParticipantDialog(Shell parent, Participant p, AVController avc) {
        super(parent);
        _parent = parent;
        _meetingParticipant = p;
        _avc = avc;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Identify Participant");
        setShellStyle(352);
    }

    /**
     * One column: the rename radio, label and text come first, followed by the associate radio,
     * label and combo.
     */
    protected Control createDialogArea(Composite parent) {
        Composite mainComp = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout(1, false);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.grabExcessHorizontalSpace = true;
        layout.marginRight = 20;
        layout.marginLeft = 10;
        layout.marginHeight = 20;
        layout.verticalSpacing = 10;
        mainComp.setLayout(layout);
        mainComp.setLayoutData(gd);

        createRenameControls(mainComp);
        createAssociateControls(mainComp);
        mainComp.layout();
        return mainComp;
    }

    /**
     * The rename radio takes priority. Any other state goes down the association path, which
     * rejects the prompt entry. The dialog stays open when validation or the update fails.
     */
    protected void okPressed() {
        if (renameBtn.getSelection()) {
            if (validateNewName()) {
                // The call-side participant for the meeting participant receives the trimmed new
                // name as its display-name property.
                ParticipantInternal ptp = _avc.getCallParticipant(_meetingParticipant);
                try {
                    ptp.setProperty("com.ibm.telephony.conferencing.property.ParticipantDisplayName",
                        renameText.getText().trim());
                }
                catch (TelephonyServiceException ex) {
                    LOGGER.log(Level.WARNING, ex.getMessage());
                    MessageDialog.openError(getShell(), "Rename Failed",
                        "The participant could not be renamed. Please try again.");
                    return;
                }
            }
            else
                return;
        }
        else if (validateParticipant()) {
            // The selected combo row minus the prompt row gives the index into associatablePtIds.
            String id = associatablePtIds[getAssociatablePtId()];
            ParticipantInternal ptp = _avc.getCallParticipant(_meetingParticipant);
            ParticipantInternal aptp = _avc.getCallParticipant(id);
            try {
                ((CallInternal) _avc.getCall()).associate(aptp.getId(), ptp.getId());
            }
            catch (TelephonyServiceException ex) {
                LOGGER.log(Level.WARNING, ex.getMessage());
                MessageDialog.openError(getShell(), "Association Failed",
                    "The participant could not be associated. Please try again.");
                return;
            }
        }
        else
            return;
        // Reached only after a successful rename or association. It closes the dialog with the OK
        // return code.
        super.okPressed();
    }

    /**
     * Maps a combo row to an array index by subtracting the prompt row, so row 2 gives index 1.
     */
    private int getAssociatablePtId() {
        if (participantsCombo == null || participantsCombo.isDisposed())
            return 1;
        return participantsCombo.getSelectionIndex() - 1;
    }

    /**
     * Rejects a blank name and a name unchanged from the current one. Because the field starts
     * with the current name, "Bob " for a participant named "Bob" trims to "Bob" and is rejected.
     */
    private boolean validateNewName() {
        String newName = renameText.getText().trim();
        if (newName.isEmpty() || newName.equals(_meetingParticipant.getDisplayName())) {
            String msg = "The name you entered is not valid. Please check and enter again.";
            MessageDialog.openError(getParentShell(), "Invalid Rename", msg);
            return false;
        }
        return true;
    }

    /**
     * Row 0 is the prompt and is rejected. A row with no stored ID, or whose ID has no call
     * participant, is also rejected. No selection (-1) gives index -2, which lands in the catch
     * and returns false.
     */
    private boolean validateParticipant() {
        int selectIndex = participantsCombo.getSelectionIndex();
        if (selectIndex == 0)
            return false;
        try {
            String id = associatablePtIds[selectIndex - 1];
            if (id == null || _avc.getCallParticipant(id) == null) {
                return false;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return false;
        }
        return true;
    }

    /**
     * The combo starts with only the prompt row and is enabled only while the associate radio is
     * selected, through the radio's listener.
     */
    private void createAssociateControls(Composite parent) {
        associateBtn = new Button(parent, SWT.RADIO);
        associateBtn.setText("Associate ID");
        GridData associateBtnLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        associateBtnLayoutData.grabExcessHorizontalSpace = true;
        associateBtnLayoutData.grabExcessVerticalSpace = false;
        associateBtnLayoutData.horizontalIndent = 10;
        associateBtn.setLayoutData(associateBtnLayoutData);
        final Button btn = associateBtn;
        associateBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                participantsCombo.setEnabled(btn.getSelection());
            }
        });
        Label associateLabel = new Label(parent, SWT.NONE);
        associateLabel.setText("Identify the caller as one of the participants in the meeting room:");
        GridData associateLabelLayoutData = new GridData();
        associateLabelLayoutData.grabExcessHorizontalSpace = true;
        associateLabelLayoutData.grabExcessVerticalSpace = false;
        associateLabelLayoutData.horizontalIndent = 30;
        associateLabel.setLayoutData(associateLabelLayoutData);
        participantsCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        participantsCombo.add("Select a meeting room participant");
        participantsCombo.select(0);
        participantsCombo.setEnabled(associateBtn.getSelection());

        // Only non-null participants who are neither chair nor shadow and whose call entry is not
        // connected are listed.
        Participant[] participants =
                ParticipantListController.getController(_avc.getSession()).getParticipants();
        associatablePtIds = new String[participants.length];

        int idx = 0;
        for (int i = 0; i < participants.length; i++) {
            Participant ptp = participants[i];
            if (ptp != null && !ptp.isChair() && !ptp.isShadow()) {
                if (!_avc.getCallParticipant(ptp).isConnected()) {
                    participantsCombo.add(ptp.getDisplayName());
                    // idx advances separately from i so that skipped participants leave no gaps.
                    // For example, [chair, connected A, B] gives combo rows prompt and B, with B's
                    // contact ID at index 0.
                    associatablePtIds[idx++] = ptp.getSametimeContactID();
                }
            }
        }
        GridData comboLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        comboLayoutData.grabExcessHorizontalSpace = true;
        comboLayoutData.grabExcessVerticalSpace = false;
        comboLayoutData.horizontalIndent = 30;
        participantsCombo.setLayoutData(comboLayoutData);
    }

    /**
     * The text starts with the participant's current display name, which validateNewName requires
     * the user to change.
     */
    private void createRenameControls(Composite parent) {
        renameBtn = new Button(parent, SWT.RADIO);
        renameBtn.setText("Rename Participant");
        GridData checkBoxGridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        checkBoxGridData.grabExcessHorizontalSpace = true;
        checkBoxGridData.grabExcessVerticalSpace = false;
        checkBoxGridData.horizontalIndent = 10;
        renameBtn.setLayoutData(checkBoxGridData);
        Label label = new Label(parent, SWT.NONE);
        label.setText("Type a name that will help others know who this is:");
        GridData gLabel = new GridData();
        gLabel.grabExcessHorizontalSpace = true;
        gLabel.grabExcessVerticalSpace = false;
        gLabel.horizontalIndent = 30;
        label.setLayoutData(gLabel);
        renameText = new Text(parent, SWT.BORDER | SWT.WRAP);
        renameText.setText(_meetingParticipant.getDisplayName());

        int charWidth = 30;

        GC gc = new GC(renameText);
        FontMetrics fm = gc.getFontMetrics();
        fm.getAverageCharWidth();
        fm.getHeight();
        gc.dispose();

        renameText.setSize(201, 21);
        GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
        textGridData.grabExcessHorizontalSpace = true;
        textGridData.grabExcessVerticalSpace = false;
        textGridData.horizontalIndent = 30;
        renameText.setLayoutData(textGridData);

        renameText.getSize();

    }

}
