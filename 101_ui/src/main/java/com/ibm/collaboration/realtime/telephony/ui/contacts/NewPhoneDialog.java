/*
 * A dialog that asks for a phone number and a label, plus a name when it runs in new-person mode.
 * A caller calls openDialog, and on OK, okPressed builds phoneNum. In new-person mode okPressed
 * stores name, label and number as one string for getNewPerson. Otherwise it can save the number
 * as an endpoint through EndpointManager. The bnewPerson flag chosen at construction decides which
 * widgets createDialogArea builds and which branch okPressed takes.
 */
package com.ibm.collaboration.realtime.telephony.ui.contacts;

import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewPhoneDialog extends Dialog
{

    private static final Logger logger = Logger.getLogger(NewPhoneDialog.class.getPackage().getName());
    /**
     * An editable drop-down, so the label can be picked from the list or typed freely.
     */
    Combo labelCombo;

    Text phoneNumText;

    /**
     * Created only in new-person mode and null otherwise, so it may be read only when bnewPerson
     * is true.
     */
    Text name_txt;

    boolean bnewPerson;

    /**
     * Set by okPressed in new-person mode as "name;label;number" and null until then.
     */
    String newPerson;

    Person person;

    /**
     * Built in okPressed and returned by openDialog; it stays null if the dialog is cancelled.
     */
    PhoneNumber phoneNum;

    /**
     * The save check box; it is created only when not in new-person mode and stays null otherwise.
     */
    Button save = null;

    /**
     * Leaves bnewPerson false, so this dialog shows the save check box and no name field.
     */
    public NewPhoneDialog(Shell parentShell, Person person)
    {
        super(parentShell);
        this.person = person;
    }

    public NewPhoneDialog(Shell parentShell, boolean newPerson)
    {
        super(parentShell);
        this.bnewPerson = newPerson;
        // The person is the local person of the telephony community; the third constructor uses a
        // given community id instead.
        this.person = PeopleUtil.getLocalPerson(CommunityAdapter.getTelephonyCommunity().getId());
    }

    public NewPhoneDialog(Shell parentShell, boolean newPerson, String communityId)
    {
        super(parentShell);
        this.bnewPerson = newPerson;
        this.person = PeopleUtil.getLocalPerson(communityId);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite gridContainer = (Composite) super.createDialogArea(parent);
        gridContainer.setBackground(parent.getBackground());
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.verticalSpacing = 15;
        // Two columns: the header, and the name label and field when present, span both. The label
        // and number composites sit side by side.
        gridContainer.setLayout(gridLayout);
        gridContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        Label header1 = new Label(gridContainer, SWT.WRAP);
        String headerString = Messages.enter_new_number;

        header1.setText(SwtUtils.removeMnemonic(headerString));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        header1.setLayoutData(gd);

        if (bnewPerson)
        {
            Label name = new Label(gridContainer, SWT.WRAP);
            name.setText(Messages.username);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            name.setLayoutData(gd);

            name_txt = new Text(gridContainer, SWT.BORDER);

            gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalSpan = 2;
            name_txt.setLayoutData(gd);
            // In new-person mode focus starts on the name field; otherwise it starts on the number
            // field.
            name_txt.setFocus();

        }
        Composite gridContainer1 = new Composite(gridContainer, SWT.NONE);
        gridContainer1.setBackground(parent.getBackground());
        gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 15;
        gridContainer1.setLayout(gridLayout);
        gridContainer1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite gridContainer2 = new Composite(gridContainer, SWT.NONE);
        gridContainer2.setBackground(parent.getBackground());
        gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 15;
        gridContainer2.setLayout(gridLayout);
        gridContainer2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label lbl_label = new Label(gridContainer1, SWT.NULL);
        lbl_label.setText(Messages.label);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 1;
        lbl_label.setLayoutData(gd);

        Label phone_label = new Label(gridContainer2, SWT.NULL);
        phone_label.setText(Messages.phone_num);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 1;
        phone_label.setLayoutData(gd);

        labelCombo = new Combo(gridContainer1, SWT.DROP_DOWN | SWT.BORDER);
        String labels[] = new String[] { Messages.office, Messages.mobile, Messages.home };
        labelCombo.setItems(labels);
        // select first
        labelCombo.select(0);

        phoneNumText = new Text(gridContainer2, SWT.BORDER);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.widthHint = 250;
        gd.grabExcessHorizontalSpace = true;
        phoneNumText.setLayoutData(gd);
        if (bnewPerson == false) phoneNumText.setFocus();

        if (bnewPerson == false)
        {
            save = new Button(gridContainer, SWT.CHECK);
            save.setText(Messages.save_to_pref_numbers);
            // Ticked by default, so the number is saved as an endpoint unless the user unticks it.
            save.setSelection(true);
        }
        return gridContainer;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // create OK and Cancel buttons by default
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed()
    {
        // A blank or whitespace-only number shows an error and returns without closing, so the
        // user can correct it.
        if (phoneNumText.getText().trim().length() == 0)
        {
            MessageDialog.openError(getShell(), Messages.error, Messages.err_missing_phone_num);
            return;
        }

        String label = labelCombo.getText();
        // Appends ": " when the label has no colon; for example "Mobile" becomes "Mobile: ", while
        // "Home:" stays as typed.
        if (label.indexOf(":") == -1) //$NON-NLS-1$
        {
            label += ": "; //$NON-NLS-1$
        }
        // The number is kept untrimmed; trim is used only for the emptiness check above.
        String num = phoneNumText.getText();

        phoneNum = new PhoneNumber();
        phoneNum.setValue(num);
        phoneNum.setLabel(label);
        if (bnewPerson)
        {
            String displayName;
            // A blank name falls back to the number. For example, an empty name, label "Office"
            // and number "555 0100" give "555 0100;Office: ;555 0100".
            if (name_txt.getText().trim().length() == 0)
            {
                displayName = phoneNumText.getText();
            }
            else
            {
                displayName = name_txt.getText();
            }
            setNewPerson(displayName, label, num);

        }
        else
        {
            if (bnewPerson == false)
            {
                // The number is saved as an endpoint only when the check box exists and is ticked.
                // Otherwise it is only returned through openDialog.
                if (save != null && save.getSelection())
                {
                    savePhoneNumber(phoneNum);
                }
            }
            else
            {
                savePhoneNumber(phoneNum);
            }
            
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LogMessages.NewPhoneDialog_0 + phoneNum.getValue());
            }
        }
        // Closes the dialog directly instead of through the superclass okPressed; no return code
        // is set here.
        this.close();

    }

    public PhoneNumber openDialog()
    {
        // The result of open() decides the value: OK returns phoneNum as built in okPressed, and
        // any other result returns null.
        int result = open();
        if (result == OK)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, LogMessages.NewPhoneDialog_1);
            }
            return phoneNum;
        }
        return null;
    }

    @Override
    protected void configureShell(org.eclipse.swt.widgets.Shell newShell)
    {
        super.configureShell(newShell);
        String titleText = Messages.new_number_wo;
        newShell.setText(SwtUtils.removeMnemonic(titleText));

    }

    public String getNewPerson()
    {
        return newPerson;
    }

    public void setNewPerson(String name, String lbl, String phoneNum)
    {
        // The fields are joined in the order name, label, number; the label already ends in ": "
        // from okPressed.
        newPerson = name + ";" + lbl + ";" + phoneNum; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private void savePhoneNumber(PhoneNumber phone)
    {
        // When the number cannot be converted to an endpoint, nothing is added or saved. The
        // settings are saved after addEndpoint so that the new endpoint is included.
        EndpointDescriptor endpoint = EndpointManager.convertPhoneNumberToEndpoint(phone);
        if (endpoint != null)
        {
            EndpointManager.addEndpoint(endpoint);
            EndpointManager.saveSettings();
        }

    }

}
