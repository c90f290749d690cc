package com.ibm.collaboration.realtime.telephony.ui.contacts;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps the shared ContactMgr instance. Every method that changes contacts ends with saveContacts,
 * so the stored list follows each change.
 */
public class ContactStorage
{
    public void displayPhoneNumbers(Person person)
    {
        getContactMgr().getPhoneNumbers(person);

    }

    public void removePhoneNumber(Person person, PhoneNumber number)
    {
        getContactMgr().removePhoneNumber(person, number);
        getContactMgr().saveContacts();

    }

    public PhoneNumber[] getPhoneNumbers(Person person)
    {
        return getContactMgr().getPhoneNumbers(person);
    }

    /**
     * Convert the contact name to its corresponding <code>PersonInternal</code> object.
     * 
     * @param name
     * @return
     */
    public PersonInternal convertContactToPerson(String name)
    {
        // Returns null when no contact has this name. When several do, only the first is used.
        Contact[] contacts = getContactMgr().getContactsByName(name);
        if (contacts == null || contacts.length == 0)
        {
            return null;
        }
        
        Contact contact = contacts[0];
        
        PeopleServiceInternal peopleSvc = PeopleUtil.getPeopleService();
        PersonInternal person = 
            (PersonInternal)peopleSvc.getPerson(
                contact.getContactId(), contact.getCommunityId(), true);
        // The contact's name replaces whatever display name the people service gave.
        person.setDisplayName(contact.getName());
        updateExternalNumberPerson(person);
        return person;
    }

    public void addPhoneNumber(Person person, PhoneNumber number)
    {
        // The single contact must also carry this exact name. Any other result, including none,
        // goes to the contact manager.
        Contact[] contacts = getContactMgr().getContactsByName(person.getDisplayName());

        // if there is exactly one contact with this display name, add the number to it
        // unless it is already there; otherwise let the contact manager add it
        if (contacts != null && contacts.length == 1 && contacts[0].getName().equals(person.getDisplayName()))
        {
            boolean match = false;
            // see if this number is already there for this contact and user id
            List phoneNumbers = contacts[0].getPhoneNumbers();
            for (int i = 0; i < phoneNumbers.size(); i++)
            {
                PhoneNumber num = (PhoneNumber) phoneNumbers.get(i);
                // Labels are compared after trimming, and values through isSamePhoneNumber on the
                // trimmed text.
                if (num.getLabel().trim().equals(number.getLabel().trim())
                    && TelephonyCoreUtil.isSamePhoneNumber(num.getValue().trim(),
                                                    number.getValue().trim()))
                {
                    match = true;
                    break;
                }
            }
            if (match == false)
            {
                contacts[0].addPhoneNumber(number);
            }
        }
        else
        {
            getContactMgr().addPhoneNumber(person, number);
        }
        // Saved in both branches, even when a duplicate meant nothing was added.
        getContactMgr().saveContacts();
    }

    /**
     * Adds the fixed work-labelled number from getPhoneNumber, not one from the caller.
     */
    public void addPhoneNumbers(Person person)
    {
        PhoneNumber pn = getPhoneNumber(); 
        getContactMgr().addPhoneNumbers(person, new PhoneNumber[] { pn });
        getContactMgr().saveContacts();
    }

    public void removePhoneNumbers(Person person)
    {
        PhoneNumber pn = getPhoneNumber(); 
        getContactMgr().removePhoneNumbers(person, new PhoneNumber[] { pn });
        getContactMgr().saveContacts();
    }

    public List getPhoneNumbers(String name)
    {
        return getContactMgr().getContactPhoneNumbersByContactName(name);
    }

    public Contact[] getContactsByName(String name)
    {
        // A null name returns null without querying the contact manager.
        if (name != null)
        {
            return getContactMgr().getContactsByName(name);
        }

        return null;
    }

    public void storeUpdatedPhoneNumbers(Person person, PhoneNumber[] updatedNumbers)
    {
        getContactMgr().setPhoneNumbers(person, updatedNumbers);
        getContactMgr().saveContacts();
    }

    private ContactMgr getContactMgr()
    {
        return ContactMgr.getInstance();
    }

    public void resetContactList()
    {
        List contacts = getContactMgr().getAllContacts();
        for (int i = 0; i < contacts.size(); i++)
        {
            Contact contact = (Contact) contacts.get(i);
            getContactMgr().removeContact(contact);
        }
        getContactMgr().saveContacts(); // write out empty file
    }
    private PhoneNumber getPhoneNumber()
    {
        PhoneNumber pn = new PhoneNumber();
        pn.setLabel(Messages.work);
        pn.setValue("111-111-1111"); //$NON-NLS-1$
        return pn;
    }
    
    /**
     * Returns an ArrayList of phone numbers of the named contacts that match the input parameters
     * @param name
     * @param num
     * @param isExactMatch
     * @return
     */
    public ArrayList getAllMatchingPhoneNumbers(String name, String num, boolean isExactMatch)
    {
        // Null when getContactsByName gives null, as for a null name. Otherwise a list that may be
        // empty.
        Contact[] contacts = getContactsByName(name);
        ArrayList numbers = new ArrayList();
        if (contacts == null) return null;

        for (int i = 0; i < contacts.length; i++)
        {
            Contact c = contacts[i];
            List nums = c.getPhoneNumbers();
            for (int j = 0; j < nums.size(); j++)
            {

                PhoneNumber n = (PhoneNumber) nums.get(j);
                // Prefix matching is case-sensitive, while exact matching ignores case. With num
                // "555", "555-0100" matches by prefix but "1-555-0100" does not. The contains
                // check keeps each number listed once across contacts.
                if (isExactMatch == false && n.getValue().startsWith(num) && numbers.contains(n) == false)
                {
                    numbers.add(n);
                }
                if (isExactMatch && n.getValue().equalsIgnoreCase(num) && numbers.contains(n) == false)
                {
                    numbers.add(n);
                }
            }
        }
        return numbers;
    }
    
    /**
     * Returns an ArrayList of contacts that have phone numbers starting with the given number
     * @param num
     * @return
     */
    public ArrayList getAllMatchingPhoneNumbers(String num)
    {
        // Despite the name, the list holds Contact objects. Each is added once, however many of
        // its numbers start with num.
        List contacts = ContactMgr.getInstance().getAllContacts();
        ArrayList numbers = new ArrayList();
        if (contacts == null) return null;

        for (int i = 0; i < contacts.size(); i++)
        {
            Contact c = (Contact)contacts.get(i);
            List nums = c.getPhoneNumbers();
            for (int j = 0; j < nums.size(); j++)
            {

                PhoneNumber n = (PhoneNumber) nums.get(j);
                if (n.getValue().startsWith(num) && numbers.contains(c) == false)
                {
                    numbers.add(c);
                }
            }
        }
        return numbers;
    }

    public PersonInternal getPerson(Contact c)
    {
        if (c == null)
        {
            return null;
        }

        // A contact lacking either id gives null.
        if (c.getContactId() != null && c.getCommunityId() != null)
        {
            PersonInternal p =
                PeopleUtil.getPerson(c.getContactId(), c.getCommunityId(), c.isExternal());
            // The contact name is used only when the display name is just the contact id, compared
            // ignoring case.
            if (c.getContactId().equalsIgnoreCase(p.getDisplayName()))
                p.setDisplayName(c.getName());
            
            updateExternalNumberPerson(p);
            return p;
        }

        return null;
    }

    /**
     * Get a list of PersonInternal for phone numbers that match the given number string or match
     * the given number string after unformatting both numbers. Note that the number may be an
     * external number string or an endpoint number.
     * 
     * @param number the number to match
     * @return a List<PersonInternal>
     */
    @SuppressWarnings("unchecked")
    public List<PersonInternal> getMatchingPersonsFromPhoneNumber(String number)
    {
        ArrayList<PersonInternal> people = new ArrayList();
        // Always returns a list, empty when nothing matches, never null.
        List<Contact> contacts = getContactMgr().getAllContacts(false);
        if (contacts == null || contacts.isEmpty())
        {
            return people;
        }

        String unformattedNumber = TelephonyCoreUtil.unformatPhoneNumber(number);

        for (Iterator i = contacts.iterator(); i.hasNext();)
        {
            Contact contact = (Contact) i.next();
            boolean isExternal = contact.isExternal();
            List<PhoneNumber> numbers = contact.getPhoneNumbers();
            if (numbers == null || numbers.isEmpty())
            {
                continue;
            }
            // possibly more than one phone number is a match? e.g. '123876543' and 'send me to voice mail 123876543'
            ArrayList<String> matchingNumbers = new ArrayList(numbers.size());
            for (Iterator j = numbers.iterator(); j.hasNext();)
            {
                PhoneNumber pn = (PhoneNumber) j.next();
                String pnNumber = pn.getValue();
                // A substring match on the raw text, or on both unformatted forms. A stored number
                // with extra words or punctuation around the digits still matches.
                if (pnNumber.indexOf(number) >= 0 ||
                    TelephonyCoreUtil.unformatPhoneNumber(pnNumber).indexOf(unformattedNumber) >= 0)
                {
                    matchingNumbers.add(pnNumber);
                }
            }
            if (!matchingNumbers.isEmpty())
            {
                PersonInternal person = PeopleUtil.getPerson(contact.getContactId(), contact
                    .getCommunityId(), isExternal);
                person.setDisplayName(contact.getName());
                updateExternalNumberPerson(person);
                
                // Several matches are stored as a String[] under "matchingPhoneNumbers", and a
                // single one as a String under "matchingPhoneNumber". Readers must check both
                // keys.
                if (matchingNumbers.size() > 1)
                {
                    person.setData("matchingPhoneNumbers", matchingNumbers.toArray(new String[0])); //$NON-NLS-1$
                }
                else
                {
                    person.setData("matchingPhoneNumber", matchingNumbers.get(0)); //$NON-NLS-1$
                }
                people.add(person);
            }
        }

        return people;
    }

    /**
     * Get a PersonInternal for the phone number string by matching up two different unformatted
     * phone number strings. Note that the number may be an external number string or an endpoint
     * number. Only checks internal contacts for matches.
     * 
     * @param number the number to match
     * @return a PersonInternal
     */
    public PersonInternal getPersonFromPhoneNumber(String number)
    {
        // Unlike getMatchingPersonsFromPhoneNumber, this needs the whole unformatted number to be
        // equal. It skips external contacts and returns the first match in contact order, or null.
        List<Contact> contacts = getContactMgr().getAllContacts(false);
        if (contacts != null && !contacts.isEmpty())
        {
            String unformattedNum = TelephonyCoreUtil.unformatPhoneNumber(number);
            for (Iterator i = contacts.iterator(); i.hasNext();)
            {
                Contact contact = (Contact) i.next();
                if (contact.isExternal())
                {
                    continue;
                }
                List<PhoneNumber> numbers = contact.getPhoneNumbers();
                if (numbers == null || numbers.isEmpty())
                {
                    continue;
                }
                for (Iterator j = numbers.iterator(); j.hasNext();)
                {
                    PhoneNumber pn = (PhoneNumber) j.next();
                    String num = pn.getValue();
                    if (unformattedNum.equals(TelephonyCoreUtil.unformatPhoneNumber(num)))
                    {
                        PersonInternal person = PeopleUtil.getPerson(contact.getContactId(), contact
                            .getCommunityId(), false);
                        person.setDisplayName(contact.getName());
                        person.setData("matchingPhoneNumber", num); //$NON-NLS-1$
                        return person;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Update any external phone number person's that do not have their IsTelephony value set yet
     * 
     * @param person
     */
    private void updateExternalNumberPerson(PersonInternal person)
    {
        // Marks the person as a telephone number when it is external or its contact id has the
        // external-number form. It never clears the flag.
        if (person.isExternal() || TelephonyCoreUtil.isExternalNumberContactId(person.getContactId()))
        {
            person.setIsTelephoneNumber(true);
        }
    }

    /**
     * The values of the person's stored phone numbers.
     */
    public List<String> getPhoneNumbersAsStrings(Person person)
    {
        List<String> result = new java.util.ArrayList<String>();
        PhoneNumber[] numbers = getPhoneNumbers(person);
        if (numbers != null) {
            for (PhoneNumber number : numbers) {
                result.add(number.getValue());
            }
        }
        return result;
    }
}
