package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Utility methods.
 * 
 */
public class PeopleInternalUtil
{
	static final String INCOMING_PERSON = "incomingPerson";

	public static List<PersonAction> getPersonActions()
	{
        return PeopleUtil.getPeopleService().getPersonActions();
	}
	
	public static PersonAction getPersonAction(String id)
	{
		return PeoplePlugin.getDefault().getPersonAction(id);
	}

	

	/**
	 * Holds the failed persons from the most recent getEmailDelimString call only. It is filled
	 * from index 0, and unused trailing slots stay null.
	 */
	public static Person [] mailFailePersons = null;

	/**
	 * Returns '; delimited' string of email address to send email via compose mail.
	 * 
	 * @param participants persons to collect email addresses from
	 * @return semicolon delimited email address string, or null if any
	 * person has no valid email address. Those persons are stored in
	 * mailFailePersons.
	 */
		public static String getEmailDelimString(Person[] participants)
	{
		// Null or empty input returns null and leaves mailFailePersons as it was.
		if (participants == null || participants.length <= 0)
			return null;

		StringBuffer s = new StringBuffer();
		int mailFaileIndex = 0;
		mailFailePersons = new Person[participants.length];
		
		// email validation
		Pattern p = Pattern.compile("^[\\w-.]+@([\\w-]+.)+[\\w-]{2,4}$");
		
		for (int i = 0; i < participants.length; i++)
		{
			String email = getEmail((PersonInternal) participants[i]);

			// Apostrophes are removed only for the validation match. The address is appended with
			// its apostrophes intact.
			String emailColon = email;
			if ( email != null && emailColon.indexOf("'") != -1 )
				emailColon =  emailColon.replaceAll("'", "");

			if (email != null && p.matcher(emailColon).matches())
			{
				s.append(email);
				// Any failure makes the method return null. A returned string therefore holds
				// every address, as in a;b;c.
				if (i < participants.length - 1)
					s.append(";");
			}
			else {
				mailFailePersons [mailFaileIndex] = participants[i];
				mailFaileIndex++;
			}
		}
		// A single invalid or missing address nulls the whole result. Callers read
		// mailFailePersons to find which persons failed.
		if (mailFailePersons != null && mailFailePersons.length != 0 && mailFailePersons [0] != null) {
			return null;
		}
		
		return s.toString();
	}
	
	

	/**
	 * Returns emailId to send email via compose mail.
	 * 
	 * @param pInternal
	 *            Person
	 * 
	 * @return email address string, or null if none is known
	 *         
	 */
	public static String getEmail(PersonInternal pInternal ){
		
		String emailAddress = null;

		// External persons whose contact id is a mail address use that id. Everyone else uses the
		// directory MailAddress, and an empty one gives null.
		if (pInternal.isExternal() && PeopleUtil.isMailAddress(pInternal.getContactId())) 
		{
			emailAddress = pInternal.getContactId();
		}
		else 
		{
			DirectoryInfo info = pInternal.getDirectoryInfo();
			if (info != null)
			{
				String email = (String) info.get("MailAddress");
				if (email != null && ! "".equals(email))
				{
					emailAddress =  email;
				}
			}
		}

		return emailAddress;
	}


	public static void broadcastCurrentStatus(Person sender) 
	{
		// Persons that are not PersonImpl are ignored.
		if (sender instanceof PersonImpl) 
		{
			PersonImpl pi = (PersonImpl) sender;
			pi.broadcastCurrentStatus();
		}
	}

}
