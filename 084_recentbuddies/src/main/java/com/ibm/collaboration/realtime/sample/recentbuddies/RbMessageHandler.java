package com.ibm.collaboration.realtime.sample.recentbuddies;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.ResetUserMessage;
import com.ibm.collaboration.realtime.messages.im.ImConnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImDisconnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextSendMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextSendMessage;
import com.ibm.collaboration.realtime.messages.im.PartnerStatusUpdateMessage;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.sample.recentbuddies.ui.RecentBuddiesView;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * MessageHandler listens to chat start/end events and decides when RecentBuddyList should be updated.
 */
public class RbMessageHandler extends DefaultMessageHandler
{
    // Only implements the message types of interest
    
	public void handleDefaultMessage(Message message) {
		// DO NOTHING FOR MESSAGES WE ARE NOT INTERESTED IN
	}

	/**
	 * A null buddy and null property tell listeners to refresh everything. The view is then told
	 * the connection dropped.
	 */
	public void handleMessage(ImDisconnectedMessage message) {
		
		RecentBuddy.firePropertyChangeRefresh();
		RecentBuddiesView.handleConnectionStatusChange(message, false);
	}
	
	/**
	 * Same refresh as on disconnect, with the view told the connection is up.
	 */
	public void handleMessage(ImConnectedMessage message) {
		
		RecentBuddy.firePropertyChangeRefresh();
		RecentBuddiesView.handleConnectionStatusChange(message, true);
	}
	
	/**
	 * Notify the RecentBuddyList of this chat if the partner is known.
	 *
	 * @param message The message to check.
	 */
    public void handleMessage(ImTextSendMessage message)
    {
    	// Chats whose partner cannot be resolved are not recorded, including when the people
    	// service lookup fails.
    	Person person = getPersonById(message.getPartnerUniqueId());
    	if  (person != null )
    	{
    		RecentBuddyList.getInstance().handleRecentChat( person, message);
    	}
    }

    /**
	 * Notify the RecentBuddyList of this chat if the partner is known.
	 *
     * @param message The message to check.
	 */
	public void handleMessage(ImTextReceivedMessage message)
	{
		// Same rule as for sent text: an unresolved partner is skipped.
		Person person = getPersonById(message.getPartnerUniqueId());
		if  (person != null )
		{
			RecentBuddyList.getInstance().handleRecentChat( person, message);
		}
	}
    
	/**
	 * Notify the RecentBuddyList of this chat if the partner is known.
	 *
	 * @param message The message to check.
	 */
	public void handleMessage(ManyToManyTextReceivedMessage message)
	{
		// Many-to-many text received is recorded the same way as one-to-one chat.
		Person person = getPersonById(message.getPartnerUniqueId());
		if  (person != null )
		{
			RecentBuddyList.getInstance().handleRecentChat( person, message);
		}
	}

	/**
	 * Notify the RecentBuddyList of this chat if the partner is known.
	 *
	 * @param message The message to check.
	 */
	public void handleMessage(ManyToManyTextSendMessage message)
	{
		// Many-to-many text sent is recorded the same way as one-to-one chat.
		Person person = getPersonById(message.getPartnerUniqueId());
		if  (person != null )
		{
			RecentBuddyList.getInstance().handleRecentChat( person, message);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.messages.DefaultMessageHandler#handleMessage(com.ibm.collaboration.realtime.messages.im.PartnerStatusUpdateMessage)
	 */
	public void handleMessage(PartnerStatusUpdateMessage message)
	{
    	Person person = getPersonById(message.getPartnerUniqueId());
    	// Status updates for partners that are not recent buddies are ignored. A match gets an
    	// event with a null property name.
    	RecentBuddy recentBuddy = RecentBuddyList.getInstance().findRecentBuddy(person);
    	if ( recentBuddy != null )
    		recentBuddy.firePropertyChangeEvent( recentBuddy, null );
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.messages.DefaultMessageHandler#handleMessage(com.ibm.collaboration.realtime.messages.ResetUserMessage)
	 */
	public void handleMessage(ResetUserMessage message)
	{
		// A user reset drops every recent buddy.
		RecentBuddyList.getInstance().clearBuddies();
	}
	
	/*
	 * Get a person using their person ID.
	 */
	private Person getPersonById(String partnerId) {

		// This stays null when the id is unknown or the people service throws.
		Person person = null;
		try
		{
			PeopleService peopleService = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
			person = peopleService.getPersonById ( partnerId );
		}
		catch ( ServiceException e )
		{
			e.printStackTrace();
		}
		return person;
	}
}
