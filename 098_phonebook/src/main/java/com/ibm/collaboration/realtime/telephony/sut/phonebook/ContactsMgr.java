package com.ibm.collaboration.realtime.telephony.sut.phonebook;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneNumberControl;
import com.ibm.icu.text.Normalizer;
import com.ibm.icu.text.UTF16;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contact manager. Static and Non-UI. Used as glue between contacts store /
 * PhoneBookStore / personalityProfile store and the telephony view.
 */
public class ContactsMgr extends ContactMgr
{
    private static final Logger _logger = Logger
                               .getLogger(ContactsMgr.class.getPackage()
                                                           .getName());

    /**
     * Listeners are called in the order they were added. The same listener added twice is called
     * twice.
     */
    private final List<PropertyChangeListener> _listeners = new ArrayList<PropertyChangeListener>();

    static final String PHONE_BOOK_LIST = "phone_book_list";

    // singleton implementation
    private static ContactsMgr s_manager = new ContactsMgr();

    /**
     * Starts as the shared static cache. rebuildBLCache may later replace it for this manager
     * only.
     */
    private BLCacheSync blCache = BLCacheSync.getCache();

    /**
     * Public and mutable. Every save in this package passes its current value.
     */
    public static boolean saveRemotely = false;
    
    private ContactsMgr()
    {

    }

    /**
     * @return contact manager singleton for table viewer interface
     */
    public static ContactsMgr getInstance()
    {
        return s_manager;
    }

    /**
     * Searches the internal BuddyList cache for a Person based on the Contacts
     * contact id and community id
     * 
     * @param contact
     * @return BuddyList Person
     */
    public Person getPersonFromCache(Contact contact)
    {
        // double check that the cache is initialised
        if (!blCache.isInitialised())
        {
            // Lookups retry initialisation, so a cache that missed the startup events can still
            // fill. The result is null while it stays uninitialised or the contact is not in the
            // buddy list.
            blCache.initializeCache();
        }

        return blCache.getPerson(contact);
    }
    
    /**rebuild the BL cache if it failed to initialise
     * 
     */
    public void rebuildBLCache()
    {
        // The new instance registers itself with the local person again. BLCacheSync.getCache()
        // still returns the static instance, not this one.
        blCache = new BLCacheSync();     
    }

    // -----------------------------
    // contact store wrapping and update to PB compliant
    // format
    // -----------------------------

    /**
     * only called when an update happens on core end which will reflect that on
     * local contacts cache and shows update on Phone book UI
     * 
     * @param contact
     */
    public synchronized void updatedPhoneBookEntry(Contact contact)
    {
        // Sends the whole contact list, not just the given contact.
        propertyChanged(getAllContacts());
    }

    /*
     * notify PhonBookWindow that list of contacts has changed.
     */
    @SuppressWarnings( { "unchecked" })
    protected void propertyChanged(Object newValue)
    {
        // The new value is either the full contact list or a single Contact, so listeners must
        // accept both.
        PropertyChangeEvent evt = new PropertyChangeEvent(this,
                                                          PHONE_BOOK_LIST,
                                                          null, newValue);

        Iterator<PropertyChangeListener> iter = _listeners.iterator();
        while (iter.hasNext())
        {
            iter.next().propertyChange(evt);
        }
    }

    /**
     * @return true if the contact is not yet in the contact list
     */
    public boolean isNewEntry(Contact contact)
    {
        
        // A null list counts as a new entry. Otherwise membership uses Contact.equals.
        if(getAllContacts() != null)
        {
            return !getAllContacts().contains(contact);
        }
        
        return true;
    }

    /**
     * Creates a new external contact id.
     * 
     * @return the new external contact id.
     */
    public String createExternalNumberContactId()
    {
        // Lowercased so the id matches the lowercased keys used for external contacts in
        // BLCacheSync.
        return TelephonyCoreUtil.createExternalNumberContactId().toLowerCase();
    }

    /**
     * Adds a new contacts to the Contact store.
     * 
     * @param name
     * @param contactId
     * @param communityId
     * @param numbers
     */
    public void addContact(String name, String contactId, String communityId, String numbers)
    {
        // After this, contactId is never null or empty.
        if (contactId == null || contactId.length() < 1)
        {
            contactId = createExternalNumberContactId();
        }

        String[] numsToAdd = null;
        
        if(numbers != null) 
        { 
            // Several numbers come as one string split on "/". For example, "555-1234/555-9876"
            // gives two numbers, and trailing empty parts are dropped.
            numsToAdd = numbers.split("/");
        }
        
        // check for contact by name and community id
        Contact contactToUse = null;
        
        // An existing contact is looked up only when both name and community are given.
        if(name != null && communityId != null)
        {
            contactToUse = getContactByNameAndComunityId(name, communityId);
        }
        
        // A new contact is made unless one exists with the same name, community and contact id.
        if ((contactToUse == null) ||
            (contactId != null && !contactId.equals(contactToUse.getContactId())))
        {
            contactToUse = new Contact();
            contactToUse.setName(name);
            // p key - use contact id over number.
            contactToUse.setContactId(contactId);
            if (TelephonyCoreUtil.isExternalNumberContactId(contactId))
            {
                // External ids always get the default community, whatever community was passed in.
                contactToUse.setIsExternal(true);
                // set community to default so that we can identify
                // external number types.
                communityId = CommunityUtil.getDefaultCommunityId();
            }
            contactToUse.setCommunityId(communityId);
            addContact(contactToUse);
        }

        // add new entry
        int startLabelId = 0;
        final String existingLabel = PhoneNumberControl.defaultNumType;
        List<PhoneNumber> phNos = contactToUse .getPhoneNumbers();
        
        if (phNos.size() > 0)
        {
            // A negative result means no numbers are added below.
            startLabelId = PhoneBookUtil.findLastMatchingLabel(existingLabel,
                                                                numbers, phNos);
        }

        if (startLabelId > -1 && numsToAdd != null)
        {

            // add all new numbers with increasing id appended.
            for (int i = 0; i < numsToAdd.length; i++)
            {
                PhoneNumber number = new PhoneNumber();
                // The first label is the bare default and later ones get the index appended. A
                // start of 0 with three numbers gives L, L1, L2; a start of 2 gives L2, L3, L4.
                number.setLabel(((startLabelId + i) > 0) ? existingLabel +
                                                                        (startLabelId + i) : existingLabel);
                number.setValue(numsToAdd[i]);
                contactToUse.addPhoneNumber(number);
            }
        }

        // set selected contact
        PhoneBookWindowEx phoneBookWindow = PhoneBookWindowEx.getWindow();
        // The contact has already been added at this point, so a failure to select it in the
        // window is only logged. Nothing is saved here; callers save.
        try
        {
            if (phoneBookWindow != null &&
                    PhoneBookWindowEx.getWindow().isOpen())
            {
                phoneBookWindow.setNewContactSelected(contactToUse);
            }
        }
        catch (NullPointerException e)
        {
            if (_logger.isLoggable(Level.WARNING))
            {
                _logger.log(Level.WARNING,
                            e.getMessage(),
                            e);
            }
        }

    }
    /**
     * @param name
     * @param contactIdToCheck community id to match
     * @return the last contact with the given name in the given community, or null
     */
    private Contact getContactByNameAndComunityId(String name,
            String contactIdToCheck)
    {
        Contact contactToUse;
        Contact[] currentContacts = ContactMgr.getInstance().getContactsByName(name);
        contactToUse = null;
        boolean contactIdFound = false;
        // contactIdFound is not set in the loop, so every contact is checked and the last one in
        // the matching community is returned.
        for (int i = 0; i < currentContacts.length && !contactIdFound; i++)
        {
            Contact currentContact = currentContacts[i];
            if(currentContact.getCommunityId().equals(contactIdToCheck))
            {
                contactToUse = currentContact;
            }
        }
        return contactToUse;
    }
    
    @Override
    public synchronized void addContact(Contact contact)
    {
        // Every add pushes the full list to the listeners. The contact is not saved here.
        super.addContact(contact);
        // send Contacts to listners
        propertyChanged(getAllContacts());
      
    }

    // wrap PhBookStroe
    /**
     * Adds a number to a contact.
     * 
     * @param index
     * @param ctc
     */
    public PhoneNumber addPhoneNumber(int index, Contact ctc)
    {
        PhoneNumber number = new PhoneNumber();

        List<PhoneNumber> phNos = ctc.getPhoneNumbers();
        // index must be between 0 and the list size. An empty number is inserted and returned for
        // the caller to fill in.
        phNos.add(index, number);
        ctc.setPhoneNumbers(phNos);

        // send contact to listeners, cell edit needs to be started
        // after the cell_entry removed
        propertyChanged(ctc);

        return number;
    }
    
    public void setPerson(Contact ctc, Person person)
    {
        
        if(person != null)
        {
            ctc.setContactId(person.getContactId());
            ctc.setCommunityId(person.getCommunityId());
        }
        // if unlink set to empty
        else
        {
            // Unlinking clears both the contact id and the community.
            ctc.setContactId(null);
            ctc.setCommunityId(null);
        } 

        propertyChanged(ctc);
    }

    @Override
    public void removeContact(Contact person)
    {
        // Order: remove from the store, clean up the buddy list for external contacts, notify the
        // listeners, then save.
        super.removeContact(person);
        if (person.isExternal())
        {
            // check for person object in BuddyList and remove it
            removeContactFromBuddyList(person);
        }
        // send contact to listeners
        propertyChanged(person);
        ContactMgr.getInstance().saveContacts(saveRemotely);
    }

    /** clean up any links in BL */
    public void removeContactFromBuddyList(Contact contact)
    {
        Person person = getPersonFromCache(contact);
        if (person != null)
        {

            // remove it from BL
            BuddyList bl = BuddyListMgr.getInstance().getBuddyList();
            if (bl.containsPerson(person, true))
            {
                bl.removePerson(person);
            }
            // The person is dropped from the people service and loaded again, so its data is
            // fetched fresh. Nothing happens when no people service is present.
            refreshSTPerson(person);
            BuddyListMgr.getInstance().saveBuddyList(true);
        }
    }

    private void refreshSTPerson(Person person) {
        final PeopleServiceInternal psi = PeopleUtil.getPeopleService();
        if (psi != null) {
            psi.remove(person, true);
            psi.loadPersonData(new Person[]{person});
        }
    }

    /**
     * Returns the cached BL person for the contact, updated with the
     * properties of a person created from the contact.
     * 
     * @param contact
     * @return
     */
    public Person getPersonForContactInBuddyList(Contact contact)
    {
        // Returns null when the contact has no cached buddy list person. Otherwise that person is
        // updated in place and returned. BLCacheSync listens for displayName changes on buddy list
        // persons and writes them back to the contact.
        Person person = PhoneBookUtil.populatePersonFromContact(contact, true);
        Person personInBL = getPersonFromCache(contact);

        // use BL person with properties of existing person
        if (personInBL != null && personInBL != person)
        {
            personInBL.setDirectoryInfo(person.getDirectoryInfo());
            // considered for a name change in WP which can't happen to a 'slave'
            // person but display name would be the same if it wasn't
            personInBL.setDisplayName(person.getDisplayName());
        }

        // use BL Person
        return personInBL;
    }

    /**
     * Removes a phone number from a contact.
     * 
     * @param number
     *            phone number to remove
     * @param ctc
     *            contact
     */
    public synchronized void removePhoneNumber(Contact ctc, PhoneNumber number)
    {
        // The number is removed from the contact first. A failure to update the buddy list person
        // is logged and skipped, and the contact is still saved and sent.
        ctc.removePhoneNumber(number);

        Person person = getPersonFromCache(ctc);
        if (person != null)
        {
            // remove it from BL person
            try
            {
                PhoneBookUtil.removeNumberInfoForPerson(blCache.getPerson(ctc),
                                                        number.getValue());
            }
            catch (Exception e)
            {
                if (_logger.isLoggable(Level.WARNING))
                {
                    _logger.log(Level.WARNING,
                                e.getMessage(),
                                e);
                }
            }

            // mark person as modified
            PeopleUtil.cachePerson(person, true);
        }

        ContactMgr.getInstance().saveContacts(saveRemotely);
        // true update - send contact to listeners
        propertyChanged(ctc);
    }

    /**
     * Returns the correspondng contact entry by going through all entries.
     * @param number
     * @return contact entry for number
     */
    public Contact getContactForNumber(PhoneNumber number)
    {
        // With an empty contact list or no match null is returned. break only leaves the inner
        // loop, so the last contact holding the number wins.
        List<Contact> contactsList = ContactMgr.getInstance().getAllContacts();

        List<PhoneNumber> phoneNumbersList = null;

        Contact retValueContact = null;

        for (int i=0; i<contactsList.size(); i++)
        {
            Contact contact = contactsList.get(i);
            phoneNumbersList = contact.getPhoneNumbers();
            for (PhoneNumber contactNumber : phoneNumbersList)
            {
                if(contactNumber.equals(number))
                {
                    retValueContact = contactsList.get(i);
                    break;
                }
            }
        }

        return retValueContact;
    }

    // -----------------------------
    // ----------------------

    /**
     * Add a PropertyChangeListener.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _listeners.add(listener);
    }

    /**
     * Remove a PropertyChangeListener.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * This will return a list of all the phone numbers that match the keyword
     * entered in the search box.
     */
    public List<PhoneNumber> getMatchingNumbers(String keyword)
    {
        // A null keyword or an empty contact list gives an immutable empty list.
        List<Contact> contacts = getAllContacts();
        if (keyword != null && contacts != null && !contacts.isEmpty())
        {

            keyword = keyword.toLowerCase();
            List<PhoneNumber> matchingNums = new ArrayList<PhoneNumber>();

            // loop through all of the contacts
            Iterator<Contact> iterator = contacts.iterator();
            while (iterator.hasNext())
            {
                Contact contact = iterator.next();
                List<PhoneNumber> phoneNums = contact.getPhoneNumbers();

                // add in matching phone numbers
                Iterator<PhoneNumber> numIterator = phoneNums.iterator();
                while (numIterator.hasNext())
                {
                    PhoneNumber phoneNumber = numIterator.next();

                    if (matches(phoneNumber, keyword))
                    {
                        matchingNums.add(phoneNumber);
                    }
                }
            }

            return matchingNums;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Check if the given phone number matches the give keyword.
     * 
     * @param phoneNumber
     * @param keyword
     * @return
     */
    public boolean matches(PhoneNumber phoneNumber, String keyword)
    {
        String num = phoneNumber.getValue();
        if (num != null)
        {
            // The raw value is tried first, then the value without format characters. For example,
            // "(585) 123-4567" becomes "5851234567", which matches the keyword "5851234".
            if (num.contains(keyword))
            {
                return true;
            }
            // support phone numbers like (585) 123-4567 for the keyword 585
            String cleaned = stripFormatChars(num);
            if (cleaned.contains(keyword))
            {
                return true;
            }
        }
        return false;
    }

    private String stripFormatChars(String num)
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<num.length(); i++)
        {
            char c = num.charAt(i);
            if (!isFormatChar(c))
            {
                // Lowercased to match the keyword, which callers lowercase.
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    private boolean isFormatChar(char c)
    {
        // Only these five characters are stripped, so '+' and '/' stay in the number.
        if (c == '-' || c == '.' || c == ' ' || c == '(' || c == ')')
        {
            return true;
        }
        return false;
    }

    /**
     * This will return a list of all the contacts that match the keyword
     * entered in the search box.
     */
    public List<Contact> getMatchingEntries(String keyword)
    {
        List<Contact> contacts = getAllContacts();
        if (keyword != null && contacts != null && !contacts.isEmpty())
        {
            keyword = keyword.toLowerCase();
            List<Contact> matchingCtc = new ArrayList<Contact>();
            // loop through all of the contacts

            Iterator<Contact> iterator = contacts.iterator();
            while (iterator.hasNext())
            {
                Contact contact = iterator.next();

                if (matches(contact, keyword, false))
                {
                    matchingCtc.add(contact);
                }
            }
            return matchingCtc;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Check if the given contact matches the give keyword.
     * 
     * @param contact
     * @param keyword
     * @param searchFromStart
     *            only matching matches from the start
     * @return
     */
    public boolean matches(Contact contact, String keyword,
                           boolean searchFromStart)
    {
        String company = null;
        List<PhoneNumber> phNums = null;
        // Both sides are NFKC-normalised, so compatibility forms such as full-width letters and
        // digits match their plain forms. With searchFromStart only a name prefix is checked.
        String contactNameToCompare = contact.getName() == null ? null
                : Normalizer.normalize(contact.getName()
                                                                  .toLowerCase(),
                                                           Normalizer.NFKC);

        String keywordToCompare = Normalizer.normalize(keyword.toLowerCase(),
                                                       Normalizer.NFKC);
        if (contactNameToCompare != null)
        {
            if (searchFromStart)
            {
                if (contactNameToCompare.toLowerCase().startsWith(keywordToCompare))
                {
                    return true;
                }
            }
            else
            {
                // else keep identifying a match

                phNums = contact.getPhoneNumbers();

                // search by name
                if (contactNameToCompare.contains(keywordToCompare))
                {
                    return true;
                }

                // search by company
                company = contact.getCompany();
                if (company != null &&
                    Normalizer.normalize(company.toLowerCase(), Normalizer.NFKC)
                              .contains(keywordToCompare))
                {
                    return true;
                }

                // Labels are lowercased but not normalised. The passcode is taken only from the
                // first number.
                if (!phNums.isEmpty())
                {
                    for (int j = 0; j < phNums.size(); j++)
                    {

                        // data is not NFC normalised
                        String nextNum = Normalizer.normalize(phNums.get(j).getValue(),
                                                              Normalizer.NFKC);
                        // search by type
                        if (phNums.get(j).getLabel().toLowerCase().contains(keywordToCompare) ||
                        	// search by number
                            nextNum.toLowerCase().contains(keywordToCompare))
                        {
                            return true;
                        }
                    }

                    // search by passcode - this should be valid for external
                    // numbers only
                    String passcode = phNums.get(0).getPasscode();
                    if (passcode != null &&
                        passcode.toLowerCase().contains(keywordToCompare))
                    {
                        return true;
                    }

                }

                return false;
            }
        }
        return false;

    }

    /**
     * Update the person list depending on change in contact id.
     * @param contact original contact
     * @param updatedContact new data
     */
    public void updatePersonInContactList(Contact contact,
                                          Contact updatedContact)
    {

        String contactId = null;
        Contact ctc = null;
        Person person = null;

        // select contact id from LC objects
        contactId = contact.getContactId();
        person = null;
        ctc = null;

        // if null use modified / deleted contact if the case is edit or when
        // not made public - clean up
        if (contactId == null)
        {
            contactId = updatedContact.getContactId();
        }

        // Compared ignoring case. When the id is unchanged, only the buddy list person's
        // properties are refreshed.
        if (contactId != null && !contactId.equalsIgnoreCase(updatedContact.getContactId()))
        {
            Person personFromCache = getPersonFromCache(contact);
            person = personFromCache;
            // was not in contact list and now
            if (person == null)
            {
                // try to get a person object with updated contact ID to be
                // added to a group
                person = getPersonFromCache(updatedContact);
                if (person != null)
                {
                    updatedContact.setIsExternal(false);
                }

                ctc = updatedContact;

            }
            else
            // was in contact list and contact id has changed
            {
                ctc = contact;
            }

            if (person != null)
            {
                // The groups are read before any removal, so the person can be re-added to the
                // same groups under the updated contact id. Each group must be a PrivateGroup for
                // the cast below.
                Group[] groups = BuddyListMgr.getInstance()
                                              .getBuddyList()
                                              .getGroups(person,
                                                         true);

                // external contact need to be manually removed once
                // associated person is changed - otherwise PS removes
                // the person
                if (ctc.isExternal())
                {
                    // For non-external contacts the cached person is reloaded instead, refreshing
                    // the UI and resetting its accepted flag.
                    removeContactFromBuddyList(ctc);
                }
                else
                {
                	// updated pi UI for the moved to contact
                	// also reset accepted flag
                    PeopleServiceInternal psi = PeopleUtil.getPeopleService();
                    if (psi != null)
                    {
                        psi.loadPersonData(new Person[] { person });
                    }
                }

                for (int i = 0; i < groups.length; i++)
                {
                    // add person
                    person = PhoneBookUtil.populatePersonFromContact(updatedContact,
                                                                     true);
                    ((PrivateGroup) groups[i]).addPerson(person);
                }

                BuddyListMgr.getInstance().saveBuddyList(true);
            }

        }
        else
        {
            person = getPersonForContactInBuddyList(updatedContact);
        }

        // mark any changes to make sure we're updated
        // even if the data is there already
        PeopleUtil.cachePerson(person, true);
        

    }

    /**
     * update person in cache so BL listener can refresh
     * 
     * @param person
     */
    public void updatePersonInBLCache(Person person)
    {

        // Does nothing for a person not already in the cache.
        blCache.updatePerson(person);
    }

    /**
     * Performs a search based on name and company name
     * 
     * @param name -
     *            the name that is being searched on
     * @param CompanyName -
     *            the company name that is being searched on
     * @return - an array of contacts matching on these fields, an empty array
     *         if none were found
     */
    public Contact[] getContactsByNameAndCompany(String name, String CompanyName)
    {

        List<Contact> contactsFound = new ArrayList<Contact>();

        List<Contact> allContacts = getAllContacts();

        String normalizedName;
        String normalizedCompany;

        // loop through all contacts
        Contact currentContact = null;
        final Iterator<Contact> it = allContacts.iterator();
        while (it.hasNext())
        {

            currentContact = it.next();
            // Only the name is lowercased here. The comparator ignores case and compares by code
            // point. A missing company is treated as "", so it matches an empty company name.
            normalizedName = currentContact.getName().toLowerCase();
            normalizedCompany = currentContact.getCompany();

            if (normalizedCompany == null)
            {
                normalizedCompany = "";
            }

            UTF16.StringComparator stringComparator = new UTF16.StringComparator(true, true,
                                                                     1);
            // /check for a match
            if ((stringComparator.compare(normalizedName, name) == 0) &&
                (stringComparator.compare(normalizedCompany, CompanyName) == 0))
            {
                // add the contact to the list
                contactsFound.add(currentContact);
            }

        }

        Contact[] returnArray = new Contact[contactsFound.size()];
        returnArray = contactsFound.toArray(returnArray);

        return returnArray;
    }

    public void saveContacts(Contact origContact, Contact modifContact, boolean isEdit)
    {
        // The modified contact is added and saved only if the original is really gone after
        // removal. saveRemotely is passed as the save flag.
        ContactMgr.getInstance().removeContact(origContact);

        if(!ContactMgr.getInstance().getAllContacts().contains(origContact))
        {
            ContactMgr.getInstance().addContact(modifContact);
            ContactsMgr.getInstance().saveContacts(saveRemotely);
        }
    }
}
