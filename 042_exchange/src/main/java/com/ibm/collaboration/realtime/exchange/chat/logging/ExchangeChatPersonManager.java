/*
 * Lazily created shared instance that lists chat histories from the current storage session,
 * wrapping each PersonMemento in an ExchangeChatPersonHistory, one per memento and in the order
 * the session returns them.
 */
package com.ibm.collaboration.realtime.exchange.chat.logging;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.exchange.storage.PersonMemento;
import com.ibm.collaboration.realtime.exchange.storage.StorageFactory;

public class ExchangeChatPersonManager
{
    private static ExchangeChatPersonManager s_Singleton = null;
    
    public static ExchangeChatPersonManager getInstance()
    {
        if (s_Singleton == null)
            s_Singleton = new ExchangeChatPersonManager();

        return s_Singleton;
    }

    /**
     * A new array of new wrappers is built on each call; nothing is cached, so each call reflects
     * the session's current person list.
     */
    public IChatPersonHistory[] getChatPersonHistory()
    {
        PersonMemento[] historyMementoList = StorageFactory.getInstance().getSession().getPersonHistory();
        ExchangeChatPersonHistory[] personHistoryList = new ExchangeChatPersonHistory[historyMementoList.length];

        for (int i=0; i < historyMementoList.length; i++)
            personHistoryList[i] = new ExchangeChatPersonHistory(historyMementoList[i]);

        return personHistoryList;
    }
}
