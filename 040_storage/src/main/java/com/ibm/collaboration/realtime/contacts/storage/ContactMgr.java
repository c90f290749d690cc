package com.ibm.collaboration.realtime.contacts.storage;

import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A singleton class that serves as an interface to the contacts operations.
 */

public class ContactMgr {

  /**
   * Stores a single instance of this class.
   */
  private static ContactMgr phoneNumberMgr = new ContactMgr();

  /**
   * A default constructor. There can be only one instance of this class. Allowing only
   * ContactMgr to create instances of this class is a part of the singleton pattern.
   */
  protected ContactMgr() {
  }

  /**
   * Obtains a single instance of this class.
   * @return An instance of ContactMgr.
   */
  public static ContactMgr getInstance() {
    // The instance is created eagerly when the class loads, so this never returns null.
    return phoneNumberMgr;
  }

  /**
   * Retrieves the phone numbers for the given person.
   * @param person The person whose numbers will be retrieved.
   * @return The phone numbers associated with the given person.
   */
  public PhoneNumber[] getPhoneNumbers(Person person) {
    // Never returns null. A null person and a person without a contact both give an empty array.
    Contact c;
    Object[] objArray;
    PhoneNumber[] phoneNumberArray = null;

    if (person != null)
    {
      c = getContact(person);
      if (c != null)
      {
        // The numbers are copied into a new array, so writing into the returned array does not
        // change the stored list.
        objArray = c.getPhoneNumbers().toArray();
        phoneNumberArray = new PhoneNumber[objArray.length];
        System.arraycopy(objArray, 0, phoneNumberArray, 0, objArray.length);
      }
      else
        phoneNumberArray = new PhoneNumber[0];
    }
    else
      phoneNumberArray = new PhoneNumber[0];

    return phoneNumberArray;
  }

  /**
   * Adds the given phone number to the phone number list for the given person.
   * @param person The person whose number will be added.
   * @param phoneNumber The phone number to add.
   */
  public void addPhoneNumber(Person person, PhoneNumber phoneNumber) {
    // Wraps the single number so both paths share the lookup-or-create logic of addPhoneNumbers.
    PhoneNumber[] pa = { phoneNumber };

    addPhoneNumbers(person, pa);
  }

  /**
   * Adds the given phone numbers to the phone number list for the given person.
   * @param person The person whose numbers will be added.
   * @param phoneNumberArray The numbers to add.
   */
  public void addPhoneNumbers(Person person, PhoneNumber[] phoneNumberArray) {
    // For a new person, the contact is created and registered with the storage manager before any
    // number is appended. Numbers are appended with no duplicate check, and a null array throws
    // NullPointerException.
    Contact c = getContact(person);
    if (c == null)
    {//does not exist yet
      c = createContact(person);
      ContactsStorageMgr.getInstance().addContact(c);
    }
    List phoneNumbers = c.getPhoneNumbers();
    for (int i = 0; i < phoneNumberArray.length; i++)
      phoneNumbers.add(phoneNumberArray[i]);
  }

  /**
   * Adds a contact to the existing contact list. 
   * @param contact Contact to be added
   */
  public void addContact(Contact contact) {
    if (contact.getCommunityId() != null && contact.getCommunityId().equals(""))
      contact.setCommunityId(null);
    // Only a null ID sets the external flag. An empty ID is turned into null below, but the
    // contact keeps whatever flag it already had.
    if (contact.getContactId() == null)
    {// local case
      contact.setIsExternal(true);
    }
    else if (contact.getContactId().equals(""))
    { // an empty contact ID is stored as null
      contact.setContactId(null);
    }
    ContactsStorageMgr.getInstance().addContact(contact);
  }
  
  /**
   * Removes the phone number from the phone numbers for the given person.
   * @param person The person whose number will be removed.
   * @param phoneNumber The number to remove.
   */
  public void removePhoneNumber(Person person, PhoneNumber phoneNumber) {
    PhoneNumber[] pa = { phoneNumber };

    removePhoneNumbers(person, pa);
  }

  /**
   * Removes the phone numbers from the phone numbers for the given person.
   * @param person The person whose numbers will be removed.
   * @param phoneNumberArray The numbers to remove.
   */
  public void removePhoneNumbers(Person person, PhoneNumber[] phoneNumberArray) {
    // Does nothing when the person has no contact. Unlike the add path, removal never creates one.
    Contact c = getContact(person);
    if (c != null)
    {
      for (int i = 0; i < phoneNumberArray.length; i++)
        c.removePhoneNumber(phoneNumberArray[i]);
    }
    return;
  }

  /**
   * Sets the phone numbers in the phones list for the given person.
   * @param person The person whose numbers will be set.
   * @param pNumbers The numbers to set.
   */
  public void setPhoneNumbers(Person person, PhoneNumber[] pNumbers) {
    Contact c = getContact(person);
    List phones = null;
    if (c == null)
    {
      c = createContact(person);
      ContactsStorageMgr.getInstance().addContact(c);
    }
    // A null array hands null to the contact, not an empty list. An empty array gives an empty
    // list.
    if (pNumbers != null)
    {
      // Builds a new list, so the caller's array is not shared with the contact.
      phones = new ArrayList(pNumbers.length);
      for (int i = 0; i < pNumbers.length; i++)
       phones.add(pNumbers[i]);
    }
    c.setPhoneNumbers(phones);
  }

  /**
   * Removes the contact of the given person.
   * @param person The person to remove.
   */
  public void removeContact(Person person) {
    Contact contact = getContact(person);
    if (contact != null)
      ContactsStorageMgr.getInstance().removeContact(contact);
  }

  /**
   * Removes the contact from the contacts list.
   * @param contact The contact to remove.
   */  
  public void removeContact(Contact contact) {
    if (contact != null){
      ContactsStorageMgr.getInstance().removeContact(contact);
    }
  }
  
  /**
   * Saves the contacts.
   */
  public void saveContacts() {
    ContactsStorageMgr.getInstance().saveContacts();
  }

  /**
   * Saves the contacts.
   * @param bAll The flag passed on to the storage manager.
   */
  public void saveContacts(boolean bAll) {
    ContactsStorageMgr.getInstance().saveContacts(bAll);
  }

  /**
   * Retrieves the Contact for the given person.
   * @param person The person whose contact object will be found.
   * @return The contact found.
   */
  public Contact getContact(Person person) {
    // Lookup is by person ID. A null person throws NullPointerException here, although
    // getPhoneNumbers checks for null first.
    return ContactsStorageMgr.getInstance().getContact(person.getId());
  }

  /**
   * Returns a list of Contact objects which includes all contacts in the contacts list.
   * @return A list of all Contact objects
   */
  public List<Contact> getAllContacts() {
    return ContactsStorageMgr.getInstance().getContacts(true);
  }

  /**
   * Returns a list of Contact objects from the contacts list.
   * @param allContacts The flag passed on to the storage manager.
   * @return A list of Contact objects.
   */
  public List<Contact> getAllContacts(boolean allContacts)
  {
    return ContactsStorageMgr.getInstance().getContacts(allContacts);
  }

  /**
   * Searches for contacts whose names start with the given name.
   * @param name The name to be searched for.
   * @return An array of matched contact objects.
   */
  public Contact[] getContactsByName(String name) {
    // Prefix match that ignores case by lowercasing both sides in the default locale; for example,
    // "jo" matches "John". A null name, or a contact with a null name, throws
    // NullPointerException.
    final String nameLower = name.toLowerCase();
    final List contactList = new ArrayList();
    List allContacts = ContactsStorageMgr.getInstance().getContacts(true);
    for (Iterator iter = allContacts.iterator(); iter.hasNext();) {
      Contact c = (Contact) iter.next();
      if (c.getName().toLowerCase().startsWith(nameLower))
        contactList.add(c);
    }
    return (Contact[]) contactList.toArray(new Contact[contactList.size()]);
  }

  /**
   * Searches for contacts whose names start with or contain the given name.
   * @param name The name to be searched for.
   * @param partial Only matches names starting with the given name if this flag is
   * <code>true</code>, otherwise matches names containing it anywhere.
   * @return An array of matched contact objects.
   */
  public Contact[] getContactsByName(String name, boolean partial) {
    // When partial is false, the search matches a substring anywhere in the name; for example,
    // "ohn" matches "John".
    if (partial)
      return getContactsByName(name);
    final String nameLower = name.toLowerCase();
    final List contactList = new ArrayList();
    List allContacts = ContactsStorageMgr.getInstance().getContacts(true);
    for (Iterator iter = allContacts.iterator(); iter.hasNext();)
    {
      Contact c = (Contact) iter.next();
      if (c.getName().toLowerCase().contains(nameLower))
        contactList.add(c);
    }
    return (Contact[]) contactList.toArray(new Contact[contactList.size()]);
  }

  /**
   * Searches for the contact whose name equals the given name, ignoring case. Depending on the
   * result of the search, the phone numbers for the contact found are returned.
   * @param name The name to be searched for.
   * @return The phone numbers List for the contact found. The list is empty if a contact is not 
   * found.
   */
  public List<PhoneNumber> getContactPhoneNumbersByContactName(String name) {
    List <PhoneNumber> phoneNumberList = new ArrayList<PhoneNumber>();
    // The trimmed name first narrows the candidates by prefix, then each candidate is compared in
    // full, ignoring case. If several contacts match, the last one's numbers are returned, as
    // given by getPhoneNumbers.
    Contact[] contactsArr = getContactsByName(name.trim());
    for (int i=0; i < contactsArr.length; i++)
      if(contactsArr[i].getName().equalsIgnoreCase(name.trim()))
        phoneNumberList = contactsArr[i].getPhoneNumbers();
    
    return phoneNumberList;
  }

  /**
   * Creates the contact object for the given person.
   * @param person The person for whom a contact will be created.
   * @return The newly created contact object.
   */
  private Contact createContact(Person person) {
    // The new contact is not registered here. Callers add it to the storage manager themselves.
    Contact contact = new Contact();
    contact.setContactId(person.getContactId());
    contact.setName(person.getDisplayName());
    contact.setCommunityId(person.getCommunityId());
    contact.setIsExternal(person.isExternal());
    return contact;
  }

  /**
   * Adds the given listener for the ContactStorageEvent.
   * 
   * @param listener
   *          The listener to add.
   */
  public void addContactStorageListener(ContactStorageListener listener) {
    ContactsStorageMgr.getInstance().addContactStorageListener(listener);
  }

  /**
   * Removes the given listener from the ContactStorageEvent.
   * 
   * @param listener
   *          The listener to remove.
   */
  public void removeContactStorageListener(ContactStorageListener listener) {
    ContactsStorageMgr.getInstance().removeContactStorageListener(listener);
  }
}
