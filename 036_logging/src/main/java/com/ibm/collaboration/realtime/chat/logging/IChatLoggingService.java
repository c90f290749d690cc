package com.ibm.collaboration.realtime.chat.logging;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.IInitializable;

import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Interface implemented by any chat transcript service. The service may implement
 * additional interfaces to access specialized operations.
 * 
 */
public interface IChatLoggingService extends IInitializable
{
	/**
	 * Service type
	 */
	public static final String SVC_TYPE = IChatLoggingService.class.getName();
	
	/**
	 * Returns whether logging is enabled, after the necessary
	 * preferences have been fetched.
	 * 
	 * @return whether logging is enabled
	 */
	public boolean isLogging();
	
	/**
	 * @return whether to include the preferred word rings
	 */
	public boolean isShowingContext();
	
	/**
	 * @return whether to include the colored background
	 */
	public boolean isShowingContextBackground();

	/**
	 * Add a new listener
	 * 
	 * @param listener The listener to add
	 */
	public void addListener(IChatLoggingServiceListener listener);
	
	/**
	 * Remove a listener
	 * 
	 * @param listener The listener to remove
	 */
	public void removeListener(IChatLoggingServiceListener listener);
	
	/**
	 * Creates a one to one chat transcript for the person with whom the user will chat.
	 * 
	 * @param contactId the contact's ID
	 * @param displayName the contact's displayName
	 * @param client the person representing this contact
	 * @param dateStamp the chat's datestamp
	 */
	public IChatTranscript createTranscript(String contactId, String displayName, Person client, String dateStamp);
	
	/**
	 * Creates a N-way transcript
	 * 
	 * @param contactId
	 * @param displayName
	 * @param recipients
	 * @param dateStamp
	 * @return the new transcript
	 */
	public IChatTranscript createNWayTranscript(String contactId, String displayName,  String recipients,  String dateStamp);
	
	/**
	 * Invoke getNewTranscript only when the transcript doesn't exist.
	 * If the transcript already exists and you extract all transcripts using
	 * getAllTranscripts(), the most recently created transcript is returned
	 * first, which may not be what you want.
	 * 
	 * 
	 * @param contactId Contact's ID
	 * @param displayName Contact's display name
	 * @param client The person representing this contact
	 * @param dateStamp The date stamp to put in the header
	 * @return An IChatTranscript object, but not automatically opened.
	 */
	public IChatTranscript getNewTranscript(String contactId, String displayName, Person client, String dateStamp);
	
	/**
	 * Invoke getNewNwayTranscript only when the transcript doesn't exist.  
	 * If the transcript already exists and you extract all transcripts using
	 * getAllTranscripts(), the most recently created transcript is returned
	 * first, which may not be what you want.
	 * 
	 * @param topic
	 * @param contactId
	 * @param displayName
	 * @param dateStamp
	 * @return the new transcript
	 */
	public IChatTranscript getNewNwayTranscript(String topic, String contactId, String displayName, String dateStamp);
	
	/**
	 * @return A list of available IChatPersonHistory objects
	 */
	public IChatPersonHistory[] getChatPersons();
	
	/*
	 * Returns true if Polices allow to run the command
	 */
	public boolean checkAllowSavePolicy(String CommandID) ;
	
	/*
	 * Returns true if Polices allow to auto save
	 */
	public boolean checkAllowAutoSavePolicy();
	
	/*
	 *Return -1 if Polices do not have expiration days or get the expiration day
	 */
	public int getAutoDeleteChatDaysPolicy();
	
	/*
	 * Display a Dialog when Policy Dose Not Allow Save
	 */
	public void displayPolicyDoesNotAllowSaveMsg(Shell shell);
}
