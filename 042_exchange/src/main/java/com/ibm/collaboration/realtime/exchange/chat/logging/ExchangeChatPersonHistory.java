/*
 * Wraps a stored person record as a chat history entry. Contact and community IDs come from the
 * memento, with null mapped to an empty string. getPerson resolves these IDs through PeopleUtil.
 * getAllTranscripts asks the current storage session for this person's messages and wraps each one
 * as an ExchangeChatTranscript linked back to this history, while removal delegates to the
 * transcript's own delete.
 */
package com.ibm.collaboration.realtime.exchange.chat.logging;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.exchange.storage.MessageMemento;
import com.ibm.collaboration.realtime.exchange.storage.PersonMemento;
import com.ibm.collaboration.realtime.exchange.storage.StorageFactory;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

public class ExchangeChatPersonHistory implements IChatPersonHistory
{
    private boolean m_isExternalId;
    private String m_gwCommId;

    private final PersonMemento m_memento;

    public ExchangeChatPersonHistory(PersonMemento personMemento)
    {
        m_memento = personMemento;
    }

    /* @see IChatPersonHistory#getCommunityID() */
    public String getCommunityID()
    {
        // An empty string stands in for null, so the PeopleUtil lookups and other callers always
        // receive a non-null ID.
        String communityId = m_memento.getCommunityId();
        if (null == communityId)
            communityId = ""; //$NON-NLS-1$
            
        return communityId;
    }

    /* @see com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory#getContactID() */
    public String getContactID()
    {
        String contactId = m_memento.getContactId();
        if (null == contactId)
            contactId = ""; //$NON-NLS-1$
        return contactId;
    }

    /* @see IChatPersonHistory#getDisplayName() */
    public String getDisplayName()
    {
        return m_memento.getName();
    }

    private String getGWCommId()
    {
        return m_gwCommId;
    }

    /* @see IChatPersonHistory#getPerson() */
    public Person getPerson()
    {
        // Tries the full lookup first, then falls back to a search by contact and community alone;
        // the result can still be null if neither finds the person.
        PersonInternal person = PeopleUtil.getPerson(getContactID(), getCommunityID(), getGWCommId(), isExternalID());
        
        if (null == person) {
            person = PeopleUtil.findPerson(getContactID(), getCommunityID());
        }

        return person;
    }

    /* @see com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory#isExternalID() */
    public boolean isExternalID()
    {
        return m_isExternalId;
    }
    
    /* @see IChatPersonHistory#getAllTranscripts() */
    public IChatTranscript[] getAllTranscripts()
    {
        // The session is queried on every call, and the results are not cached.
        MessageMemento[] historyMementos = StorageFactory.getInstance().getSession().getMessageHistory(m_memento);
        ExchangeChatTranscript[] messageList = new ExchangeChatTranscript[historyMementos.length];
        
        for (int i=0; i < historyMementos.length; i++)
        {
            // getPerson runs once per transcript, so each one repeats the PeopleUtil lookup; the
            // back-link lets a transcript reach its history.
            messageList[i] = new ExchangeChatTranscript(getPerson(), historyMementos[i]);
            messageList[i].setChatPersonHistory(this);
        }
        
        return messageList;
    }

    public boolean removeTranscript(IChatTranscript transcript)
    {
        return transcript.delete();
    }
}
