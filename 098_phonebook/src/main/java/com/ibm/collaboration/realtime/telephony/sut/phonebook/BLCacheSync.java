package com.ibm.collaboration.realtime.telephony.sut.phonebook;

import com.ibm.collaboration.realtime.buddylist.BuddyListEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListListener;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.logging.Logger;

/** 
 * This class is used to maintain a cache of the most up to date BuddyList
 * persons.
 * <p>
 * A cache is required in order to allow iterating over the persons in the BL
 * without modifying the list of available persons in the BL (which is done when
 * getting a persons status).
 * <p>
 * This cache is also syncronized with the BL persons. A BuddyListListener is
 * added to listen for the BL being loaded and repopulate the cache.
 * The cache is initialised when the directory data or status (post
 * initialisation of availability info) of the local person changes.
 */
class BLCacheSync implements BuddyListListener, PropertyChangeListener
{
    private static final Logger _logger = Logger
                               .getLogger(BLCacheSync.class.getPackage()
                                                           .getName());

    private final HashMap<String, Person> _blCache;

    /**
     * Created when the class loads. The constructor registers with the local telephony person, so
     * PhoneBookUtil.getTelephonyLocalPerson() must return a person by then.
     */
    static final BLCacheSync _cacheSync = new BLCacheSync();

    private boolean initialised = false;

    BLCacheSync()
    {
        _blCache = new HashMap<String, Person>();

        // listen for changes to 'local' Person
        PhoneBookUtil.getTelephonyLocalPerson().addPropertyChangeListener(
                                                                          this);
    }

    /**
     * Try cache initialisation procedure. 
     */
    void initializeCache()
    {
        Person[] persons = null;
        // Runs only until the first success. If the buddy list gives no persons or throws a
        // NullPointerException, initialised stays false. A later directoryInfo or status event, or
        // ContactsMgr.getPersonFromCache, then tries again.
        if (!initialised)
        {
            try
            {
                // first get all persons from BL service
                persons = BuddyListMgr.getInstance().getBuddyList()
                                      .getAllPersons(true);

                if (persons != null)
                {
                    populateCache(persons);
                    // listen for Buddy List changes
                    BuddyListMgr.getInstance().addBuddyListListener(this);
                    // Set only after the listener is added, so each instance adds itself to the
                    // buddy list manager once.
                    initialised = true;
                }
            }
            catch (NullPointerException e)
            {
                // The exception is only logged at fine level and the cache is left uninitialised
                // for a later retry.
                _logger.fine(e.getMessage());
            }
        }
    }

    private void populateCache(Person[] persons)
    {
        // Cleared first so that persons dropped from the buddy list since the last load do not
        // stay cached.
        _blCache.clear();

        // cache all the Persons
        Person cachePerson;
        ContactsMgr contactMgr = ContactsMgr.getInstance();
        for (int i = 0; i < persons.length; i++)
        {
            // cachePerson may be swapped for a person built from the matching contact. The key
            // comes from that swapped person, but the listener is added to the buddy list person
            // persons[i].
            cachePerson = persons[i];
            // populate Person object
            if (contactMgr != null)
            {
                Contact contact = contactMgr.getContact(cachePerson);
                if (contact != null)
                {
                    // keep existing phone numbers and other person attributes
                    // updated
                    // with data from contact
                    cachePerson = PhoneBookUtil.populatePersonFromContact(
                                                                          contact,
                                                                          false);
                }
            }
            // If two persons give the same key, the later one wins.
            _blCache.put(getPersonKey(cachePerson), cachePerson);
            // Registering on every buddy list person lets their displayName changes reach
            // propertyChange.
            persons[i].addPropertyChangeListener(this);
        }

    }

    /** Return instance of cache. No guarantee that its been populated though */
    static BLCacheSync getCache()
    {
        return _cacheSync;
    }

    /**
     * containsValue compares with equals against every cached person, so a person already cached
     * under any key is not added twice.
     */
    void addPerson(Person person)
    {
        // check if contact alredy present in cache
        if (!_blCache.containsValue(person))
        {
            _blCache.put(getPersonKey(person), person);
        }
    }

    /**
     * Only persons already cached are replaced. The entry is removed and put again under getId().
     */
    void updatePerson(Person person)
    {
        // person is already in cache
        if (_blCache.containsValue(person))
        {
            // id as key should stay the same
            _blCache.remove(person.getId());
            _blCache.put(person.getId(), person);
        }
    }

    void removePerson(Person person)
    {
        if (_blCache.containsValue(person))
        {
            _blCache.remove(getPersonKey(person));
        }
    }

    Person getPerson(Contact contact)
    {
        // contactID as key should be the same as BL
        return _blCache.get(getPersonKey(contact));
    }

    /**
     * Builds the key the same way as for a Person, so a contact finds the buddy list person it is
     * linked to. External ids are lowercased first, so "ABC" and "abc" give the same key.
     */
    private String getPersonKey(Contact contact)
    {
        // contacts are stored as LC that should be used as person id
        String contactId = contact.getContactId();
        if (contact.isExternal())
        {
            contactId = contactId.toLowerCase();
        }

        return PeopleUtil.getPersonKey(contactId, contact.isExternal(),
                                       contact.getCommunityId());
    }

    private String getPersonKey(Person person)
    {
        // contactID as key should be the same as BL
        String contactId = person.getContactId();
        if (person.isExternal())
        {
            contactId = contactId.toLowerCase();
        }
        return PeopleUtil.getPersonKey(contactId, person.isExternal(),
                                       person.getCommunityId());
    }

    // ---------------- buddy list listener --------------------

    public void handleBuddyListEvent(BuddyListEvent event)
    {

        // Only event type 6 is acted on; all other buddy list events are ignored.
        switch (event.getType())
        {
            // buddy list loaded
            case BuddyListEvent.TYPE_SAVED_LOCALLY:
                // After a reload every contact is pushed to the phone book listeners again, so
                // their shown statuses follow the new persons.
                Person[] persons = BuddyListMgr.getInstance().getBuddyList().getAllPersons(true);

                populateCache(persons);

                // update the statuses of any existing contacts
                ContactsMgr.getInstance().propertyChanged(ContactsMgr.getInstance().getAllContacts());
                break;
        }
    }

    // ----------------- person event------------------------------
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        String propertyType = event.getPropertyName();
        // A changed display name is copied onto the linked contact, then the listeners are told
        // and the contacts are saved.
        if (propertyType.equals("displayName"))
        {
            // update corresponding contact's name and save
            Contact contact = ContactsMgr.getInstance().getContact(
                                                                   (Person) event.getSource());
            if (contact != null)
            {
                contact.setName((String) event.getNewValue());
                // contact store
                ContactsMgr.getInstance().propertyChanged(
                                                          ContactsMgr.getInstance()
                                                                     .getAllContacts(ContactsMgr.saveRemotely));
                // PB store
                ContactsMgr.getInstance().saveContacts(ContactsMgr.saveRemotely);
            }
        }
        // statuses and phones are updated with empty values when Blob is Loaded
        // don't start populating the cache before the load happen or
        // phones will not be cached properly at startup
        else
        // first cache population happens when directory info is provided
        if (propertyType.equals("directoryInfo") && !initialised)
        {
            // Only reached while uninitialised, so later directoryInfo changes do not repopulate
            // the cache.
            initializeCache();
        }
        else
        // post initialise if the availability change
        if (propertyType.equals("status") &&
                ((Integer) event.getNewValue()).intValue() != 0)
        {
            // can't populate cache at startup because we might be artificially
            // making persons removed whereas in the BL they're still present
            // so only populate with non offline persons
            initializeCache();
        }

    }

    /**
     * @return the initialised
     */
    public boolean isInitialised()
    {
        // ContactsMgr uses this flag to decide whether a lookup must first attempt initialisation.
        return initialised;
    }

}
