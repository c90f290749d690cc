/*
 * Adds the person in a workbench selection to the phone book. selectionChanged stores the
 * structured selection and enables the action only when three conditions hold: a community is
 * logged in, a selected element yields a Person, and a telephony flag is set. run reads that same
 * stored selection through getFirstSelectedPerson. The number comes from the directory "Telephone"
 * entry, or else from the trimmed display name. The contact is then added through ContactsMgr and
 * saved through ContactMgr, after the phone book window is shown.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.actions;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AddToPhonebookAction implements IObjectActionDelegate {

    /**
     * The last structured selection seen by selectionChanged, or null for any other selection
     * type; getFirstSelectedPerson reads it in both selectionChanged and run.
     */
    private IStructuredSelection _selection;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    public void run(IAction action) {
        Person person = getFirstSelectedPerson();

        if (person == null) {
            return;
        }

        String displayName;
        String contactId;
        String communityId;
        String telNumber = null;

        displayName = person.getDisplayName();
        contactId = person.getContactId();
        communityId = person.getCommunityId();

        {
            // Directory info may be absent, leaving telNumber null so the fallback below decides.
            DirectoryInfo di = person.getDirectoryInfo();
            if (di != null) {
                telNumber = (String)di.get("Telephone");
            }
        }

        // Without a telephone number from the directory info, only non-anonymous external
        // numbers or display names that are phone numbers can be added; anything else
        // is reported as a failure.
        if (telNumber == null) {
            if ((TelephonyCoreUtil.isExternalNumberContactId(contactId) && !((PersonInternal)person).isAnonymous()) ||
                TelephonyCoreUtil.isPhoneNumber(displayName)) {
                // Check if already saved in the phone book.
                if (ContactMgr.getInstance().getContact(person) == null) {
                    // The outer test checked the untrimmed name, or skipped the check for external
                    // contacts, so the trimmed value is tested again here.
                    telNumber = displayName.trim();
                    if (!TelephonyCoreUtil.isPhoneNumber(telNumber)) {
                        MessageDialog.openInformation(null, Messages.dialog_phone_book_title, Messages.dialog_phone_book_add_failed);
                        return;
                    }
                }
            } else {
                MessageDialog.openInformation(null, Messages.dialog_phone_book_title, Messages.dialog_phone_book_add_failed);
            }
        }

        // If the person is already saved, telNumber is still null, so this returns without adding
        // anything and without a dialog.
        if (displayName == null || contactId == null || communityId == null || telNumber == null) {
            return;
        }

        PhoneBookWindowEx.show();
        // Persists with the ContactsMgr.saveRemotely flag after adding the contact.
        ContactsMgr.getInstance().addContact(displayName, contactId, communityId, telNumber);
        ContactMgr.getInstance().saveContacts(ContactsMgr.saveRemotely);
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // When no community is logged in, the action is disabled and _selection keeps its previous
        // value.
        if (!CommunityUtil.isAnyCommunityLoggedIn()) {
            action.setEnabled(false);
            return;
        }

        if (selection instanceof IStructuredSelection) {
            _selection = (IStructuredSelection) selection;
        } else {
            _selection = null;
        }

        // Any one of the three telephony flags is enough.
        boolean isSutEnabled = TelephonyCoreUtil.isSutLiteEnabled() || CommunityAdapter.isAllowTelephony() || CommunityAdapter.isSUTEnabled();
        action.setEnabled(getFirstSelectedPerson() != null && isSutEnabled);
    }

    /** Returns the first Person in the current selection. */
    protected Person getFirstSelectedPerson() {
        if (_selection == null) {
            return null;
        }

        List elements = _selection.toList();
        Object obj = null;

        // Elements that are not a PersonSelection are skipped. The first one found wins, even if
        // its getPerson() returns null.
        for (Iterator i = elements.iterator(); i.hasNext();) {
            obj = i.next();

            if (obj instanceof PersonSelection) {
                return ((PersonSelection) obj).getPerson();
            }
        }
        return null;
    }
}
