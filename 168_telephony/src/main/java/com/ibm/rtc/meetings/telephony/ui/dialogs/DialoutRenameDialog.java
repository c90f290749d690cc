/*
 * A dialog that collects a display name and a phone number, then adds that number as a new
 * participant to the active call held by the AVController. The constructors take the name and
 * candidate numbers either directly or from a quick-find result. A quick-find result gives one
 * chosen number, all of a person's directory and stored contact numbers, or the typed search
 * string. createDialogArea builds a name field and a read-only combo of distinct, non-blank
 * numbers. Pressing OK, or typing a newline into the name, runs handleOKPressed. It settles the
 * name, normalises the number through modifyUri and calls addCallParticipant, which checks URI
 * type, participant limit and lock state before handing an Address to CallHandler. Only on success
 * does the dialog close, and a delayed UI job then closes the parent shell as well.
 */
package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.telephony.ui.quickfind.NumbersQuickFindResult;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class DialoutRenameDialog extends Dialog {

    private static final String CNAME = DialoutRenameDialog.class.getName();
    private static final Logger _logger = Logger.getLogger(CNAME);

    AVController _avc;
    /**
     * Preset display name. When non-null it is used, trimmed, at OK time and the name field's text
     * is ignored. When null, the typed text or a generated guest name is used.
     */
    String _name;
    /**
     * Set only when a quick-find result carried a Person. Its contact ID then becomes the
     * participant ID instead of a generated external-number ID.
     */
    Person _person;
    List<String> _phoneNumbers;
    private Label _dnameLbl;
    private Text _nameText;
    private Label _numberLbl;
    private Combo _numberCombo;
    /**
     * Stays null until createDialogArea fills it. handleOKPressed does nothing while it is null.
     */
    List<String> _uniqueNumberList;
    private String dialType;

    /**
     * Takes the name and numbers as given. _person stays null, so addCallParticipant generates an
     * external-number contact ID, and dialType stays null.
     */
    public DialoutRenameDialog(Shell shell, AVController avc, String name, List<String> phoneNumbers) {
        super(shell);
        _avc = avc;
        _name = name;
        _phoneNumbers = phoneNumbers;

        if (_logger.isLoggable(Level.FINER))
            _logger.finer("Displaying dial out with name dialog for call ID " + _avc.getCallId());

    }

    public DialoutRenameDialog(Shell shell, AVController avc, QuickFindResult result, Combo combo) {
        super(shell);
        // dialType is the data stored on the combo under its current text. The other constructors
        // leave it null, and modifyUri prefixes numbers with it only when it is set.
        dialType = (String) combo.getData(combo.getText());
        processResult(shell, avc, result);
    }

    /**
     * Same as the combo constructor, but with no dial type, so modifyUri only strips the telephony
     * prefix.
     */
    public DialoutRenameDialog(Shell shell, AVController avc, QuickFindResult result) {
        super(shell);
        processResult(shell, avc, result);
    }

    /**
     * Derives the name and numbers from the result's data. A Person gives its display name and
     * either the single chosen number or all associated numbers. Any other Person result gives the
     * name but no numbers. String data gives the search string as the only number and a null name.
     * Any other data leaves both empty, and the combo then has no entries.
     */
    private void processResult(Shell shell, AVController avc, QuickFindResult result) {

        _avc = avc;

        Object data = result.getData();
        List<String> phoneNumbers = new ArrayList<String>();
        String name = null;
        if (data instanceof Person) {
            // It's a person - either from contacts or SAMETIME
            _person = (Person) data;

            // Check if phone number was selected
            if (result instanceof NumbersQuickFindResult) {
                NumbersQuickFindResult numbersResult = (NumbersQuickFindResult) result;
                phoneNumbers.add(numbersResult.getPhoneNumber());
            }
            // Check if the person was selected, in which case diplay all phone numbers associated with this person
            else if (result instanceof QuickFindPersonResult) {
                // Get phone numbers and add to our list
                phoneNumbers.addAll(getPhoneNumbersAssociatedWithPerson((Person) data));
            }

            // The name comes from the person whichever branch supplied the numbers.
            name = ((Person) data).getDisplayName();
        }
        else if (data instanceof String) {
            // Add the typed phone number to our list
            phoneNumbers.add(result.getSearchString());
        }

        _name = name;
        _phoneNumbers = phoneNumbers;

        if (_logger.isLoggable(Level.FINER))
            _logger.finer("Displaying dial out with name dialog for call ID " + _avc.getCallId());

    }

    /**
     * The directory number is added first, so after filtering it becomes the default combo
     * selection. Null, blank or repeated entries from either source are dropped later when the
     * combo is filled.
     */
    protected List<String> getPhoneNumbersAssociatedWithPerson(Person person) {
        List<String> phones = new ArrayList<String>();
        phones.add(TelephonyCoreUtil.getDirectoryTelephoneNumber(person));
        phones.addAll(new ContactStorage().getPhoneNumbersAsStrings(person));
        return phones;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // see the super implementation
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
        dialogArea.setBackground(ColorCache
                .getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));

        // create the top level composite for the dialog area
        Composite composite = dialogArea;

        // Two columns: labels go in the first column and the name field or number combo in the
        // second.
        GridLayout layout = new GridLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.numColumns = 2;
        composite.setLayout(layout);

        _dnameLbl = new Label(composite, SWT.NONE);
        _dnameLbl.setText(Messages.dialout_disp_name);

        GridData _dnameLblGD = new GridData();
        _dnameLblGD.horizontalAlignment = 32;

        _dnameLbl.setLayoutData(_dnameLblGD);
        _dnameLbl.setBackground(composite.getBackground());

        _nameText = new Text(composite, SWT.BORDER | SWT.WRAP);
        if (_name != null) {
            _nameText.setText(_name);
        }

        GridData _nameTextGD = new GridData(GridData.FILL_HORIZONTAL);
        _nameTextGD.grabExcessHorizontalSpace = true;
        _nameTextGD.widthHint = 200;

        _nameText.setLayoutData(_nameTextGD);
        _nameText.setBackground(composite.getBackground());

        // Any newline in the name text triggers the same path as the OK button. Exceptions from
        // that path are discarded so they don't escape the listener.
        _nameText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                ((Text) e.widget).getText();

                // a newline in the name acts as confirmation
                try {
                    if (_nameText.getText().contains("\n") == true) {
                        handleOKPressed();
                    }
                } catch (Exception ex) {
                }

            }

        });

        _numberLbl = new Label(composite, SWT.NONE);
        _numberLbl.setBackground(composite.getBackground());
        _numberLbl.setText(Messages.dialout_phone_num);

        GridData _numberLblGD = new GridData();
        _numberLblGD.horizontalAlignment = 32;
        _numberLbl.setLayoutData(_numberLblGD);

        _numberCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);

        // Populate the combo box with the phone number(s)
        _uniqueNumberList = new ArrayList<String>();
        // Filters by exact string match. For example, ["555", null, " ", "555", "777"] gives the
        // combo entries "555" and "777". "555" and " 555" would both be kept. With no usable
        // numbers, the select(0) below selects nothing and the combo text stays empty.
        if (_phoneNumbers != null) {
            for (String number : _phoneNumbers) {
                if (number == null || number.trim().isEmpty() || _uniqueNumberList.contains(number))
                    continue;

                // Add to list and combo box
                _uniqueNumberList.add(number);
                _numberCombo.add(number);
            }

        }

        // Select the top item
        _numberCombo.select(0);
        _numberCombo.setBackground(composite.getBackground());
        GridData _numberComboGD = new GridData(GridData.FILL_HORIZONTAL);
        _numberComboGD.grabExcessHorizontalSpace = true;
        _numberCombo.setLayoutData(_numberComboGD);

        // The shell title is set here, once the dialog's shell exists.
        if (getShell() != null)
            getShell().setText(Messages.ibm_sametime);

        // return the top level composite
        return composite;
    }

    /**
     * OK is wired to handleOKPressed, which closes the dialog only after a successful add, so a
     * failed dial-out leaves it open for another try. Cancel closes it directly.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // create ok button
        Button okButton = createButton(parent, 999, Messages.dialout_ok, true);
        okButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                handleOKPressed();
            }

        });

        // create cancel button
        Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
                false);
        cancelButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                close();
            }

        });
    }

    /**
     * Needs createDialogArea to have run. With no active call, nothing is added and the dialog
     * stays open.
     */
    private void handleOKPressed() {
        boolean success = false;
        if (_uniqueNumberList != null) {
            String phoneNumber = _numberCombo.getText();
            // The address is derived from the selected combo text by modifyUri and then
            // extractPhoneNumber. modifyUri is applied again before adding, so the prefix is
            // stripped and the dial type, when set, is put back in front of the extracted number.
            String addressUri = TelephonyUtil.extractPhoneNumber(modifyUri(phoneNumber));

            Call call = _avc.getCall();
            if (call != null && call.isActive()) {
                // If the name was not set, attempt to re-use the name from the existing participant
                String initialName = _name;
                if (_name == null) {
                    _name = _nameText.getText();
                    if (_name == null || _name.trim().isEmpty()) {
                        // Name was not entered - make one up
                        _name = generateUniqueGuestName(call, phoneNumber, addressUri);
                    }
                    else
                        _name = _name.trim();
                }
                // Call participant has been selected, dont allow name editing
                else
                    _name = _name.trim();
                success = addCallParticipant(call, modifyUri(addressUri));

                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("Dial out to participant=" + _name + " addressUri=" + addressUri
                            + " callId=" + call.getId() + " result=" + success);

                if (!success)
                    _name = initialName;
            }
        }

        // The parent-shell close job is scheduled before this dialog closes. Its delay lets this
        // close finish first.
        if (success) {
            runCloseJob();
            close();

        }

    }

    /**
     * Returns false after showing a warning or error when a check fails. Returns true as soon as
     * the address has been handed to CallHandler. The checks run in order: URI type, then
     * participant limit, then lock state. Because || short-circuits, the lock check is skipped
     * once the limit is reached, so at most one message is shown.
     */
    protected boolean addCallParticipant(Call call, String addressUri) {
        // If the ContactId was set, call participant was picked, pass this to the address to maintain status

        if (!checkValidUri(call, addressUri))
            return false;

        // Check max call participants and call locked status
        if (checkExceedMaxNumberParticipants(call) || checkCallLocked(call))
            return false;

        // If participant was picked from contacts, maintain identity in address
        String contactId = null;
        // A picked contact keeps its own ID, so the new call participant stays linked to that
        // person.
        if (_person != null) {
            contactId = _person.getContactId();
        }
        else { // Generate a custom contact ID
            contactId = TelephonyCoreUtil.createExternalNumberContactId();
        }
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("Adding participant=" + _name + " addressUri=" + addressUri
                    + " participantId=" + contactId + " callId=" + call.getId());

        // Create the address to add to the participant type
        Address address = CallFactory.getInstance().createAddress();
        address.setParticipantName(_name);
        address.setParticipantId(contactId);
        address.setAddressUri(addressUri);
        address.setIsOffline(true);
        address.setCommunityId(((CallInternal) call).getServiceProvider().getCommunityId());
        List<Address> addresses = new ArrayList<Address>();
        addresses.add(address);

        CallHandler.addParticipants(call.getId(), addresses, "");
        return true;
    }

    /**
     * Classifies the URI in order: SIP, then H.323, then phone number. Only the first matching
     * kind's support flag is checked. A URI that matches none of them counts as valid. The warning
     * text is bound with the provider's display name.
     */
    private boolean checkValidUri(Call call, String addressUri) {
        ServiceProvider provider = ((CallInternal) call).getServiceProvider();

        boolean isUriValid = true;
        String message = null;
        if (TelephonyCoreUtil.isSipUri(addressUri)) {
            if (!provider.isSipUriSupported()) {
                message = Messages.sip_not_supported;
                isUriValid = false;
            }
        }
        else if (TelephonyCoreUtil.isH323Uri(addressUri)) {
            if (!provider.isH323UriSupported()) {
                message = Messages.h323_not_supported;
                isUriValid = false;
            }
        }
        else if (TelephonyCoreUtil.isPhoneNumber(addressUri)) {
            if (!provider.isTelUriSupported()) {
                message = Messages.tel_not_supported;
                isUriValid = false;
            }
        }

        if (message != null) {
            String substitutedMessage = NLS.bind(message, provider.getDisplayName());
            MessageDialog.openWarning(null, Messages.dial_out_title, substitutedMessage);
        }
        return isUriValid;
    }

    /**
     * The limit state and maximum come from the AVController. The warning shows the maximum, for
     * example a limit of 8 gives the exceeded-participants message bound with 8.
     */
    private boolean checkExceedMaxNumberParticipants(Call call) {
        boolean exceedMaxParticipants = _avc.isParticipantLimitReached();
        if (exceedMaxParticipants) {
            int max = _avc.getParticipantLimit();
            if (_logger.isLoggable(Level.FINER))
                _logger.fine("checkExceedMaxNumberParticipants=" + exceedMaxParticipants
                        + " callId=" + call.getId() + " max=" + max);
            MessageDialog.openWarning(
                null,
                Messages.exceed_call_limit_title,
                NLS.bind(Messages.exceeded_num_participants, Integer.valueOf(max)));
        }
        return exceedMaxParticipants;
    }

    /**
     * Reports a locked call with an error dialog that uses the same locked message as both title
     * and text.
     */
    private boolean checkCallLocked(Call call) {
        boolean locked = call.isLocked();
        if (locked || _logger.isLoggable(Level.FINER))
            _logger.fine("checkCallLocked=" + locked + " callId=" + call.getId());
        if (locked) {
            MessageDialog.openError(
                null,
                Messages.avshelf_call_locked,
                Messages.avshelf_call_locked);
        }
        return locked;
    }

    /**
     * Returns the display name of the first inactive participant with the same address URI. This
     * lets a rejoining caller get their old name back. Otherwise it collects every display name
     * and tries guest_with_index with 1, 2, 3 and so on until one is unused. For example, if the
     * names built for 1 and 2 are taken, index 3 is used. On TelephonyServiceException the error
     * is logged and guestName is returned as it stands, which is the passed-in name until a new
     * one has been built.
     */
    private String generateUniqueGuestName(Call call, String name, String addressUri) {
        String guestName = name;
        try {
            List<Participant> participants = call.getParticipants();
            Set<String> existingNames = new HashSet<String>();
            for (Participant p : participants) {
                // Current participant is not active and user re-joined with the same addressUri
                if (!p.isActive() && addressUri.equals(p.getAddressUri())) {
                    // re-use the existing name for this call participant using the previous connection
                    guestName = p.getDisplayName();
                    if (_logger.isLoggable(Level.FINER))
                        _logger.fine("Reusing guest name=" + guestName + ", addressUri="
                                + addressUri + ", callId=" + call.getId()
                                + ", previous participant=" + p.getId());
                    return guestName;
                }
                existingNames.add(p.getDisplayName());
            }
            int i = 0;
            while (true) {
                i++;
                guestName = MessageFormat.format(Messages.guest_with_index, Integer.toString(i));
                if (!existingNames.contains(guestName))
                    break;
            }

            if (_logger.isLoggable(Level.FINER))
                _logger.fine("Generated new guest name=" + guestName + ", addressUri="
                        + addressUri + " callId=" + call.getId());
        }
        catch (TelephonyServiceException e) {
            _logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }

        return guestName;
    }

    /**
     * Closes the dialog's parent shell from the UI thread about 100 milliseconds after scheduling.
     * It runs only after a successful dial-out.
     */
    private void runCloseJob() {
        UIJob closeJob = new UIJob("closeJob") {

            public IStatus runInUIThread(IProgressMonitor monitor) {
                getParentShell().close();
                return Status.OK_STATUS;
            }

        };

        closeJob.schedule(100);
    }

    /**
     * Strips the telephony prefix and then, when dialType is set, prefixes it and a colon. If anything throws, the
     * value from the last finished step is returned and only a warning is logged.
     */
    private String modifyUri(String uri) {
        try {
            uri = TelephonyCoreUtil.removePrefixOfTelephony(uri);
            if (dialType != null)
                uri = dialType + ":" + uri;
        }
        catch (Exception e) {
            _logger.warning("modifyUri :: " + e);
        }
        return uri;
    }

}
