package com.ibm.collaboration.realtime.chat.logging;

import com.ibm.collaboration.realtime.people.Person;

/**
 * Represents a person with whom the user may have one-on-one chats or possibly group chats.
 *  
 */
public interface IChatPersonHistory {

	/**
	 * Returns the Id for this person
	 * @return The contact ID 
	 */
	public String getContactID();

	
	/**
	 * @return Whether the contact is external
	 */
	public boolean isExternalID();
	
	/**
	 * Returns a less specific Id
	 */
	public String getCommunityID();
	/**
	 * Returns the display name for this person. Will return the sametime display name if 
	 * available, otherwise will return the community display name if available.
	 * @return The display name for this person
	 */
	public String getDisplayName();
	
	/**
	 * Returns all transcripts associated with this person.
	 * @return A list of all available IChatTranscript objects associated with this person
	 */
	public IChatTranscript[] getAllTranscripts();
	
	/**
	 * Removes the transcript from the list of transcripts.
	 * 
	 * @param oldTranscript The transcript to remove
	 * @return Whether the transcript removal succeeded
	 */
	public boolean removeTranscript(IChatTranscript oldTranscript);

	/**
	 * @return the person object representing this person.
	 */
	public Person getPerson();
}
