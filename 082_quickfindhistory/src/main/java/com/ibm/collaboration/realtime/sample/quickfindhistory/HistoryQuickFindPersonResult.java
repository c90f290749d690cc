/*
 * Wraps a chat person history as a quick find person result. The underlying person becomes the
 * result's data and the display name its single result string. The first transcript's date becomes
 * the timestamp. The default action opens a conversation with that person through the people
 * service.
 */
package com.ibm.collaboration.realtime.sample.quickfindhistory;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

public class HistoryQuickFindPersonResult extends QuickFindPersonResult {

    public HistoryQuickFindPersonResult(IChatPersonHistory person)
    {
        super(person.getPerson());
        setResults(new String[]{person.getDisplayName()});
        // With no transcripts, no timestamp is set.
        if (person.getAllTranscripts().length > 0) {
            setTimestamp(person.getAllTranscripts()[0].getDate());
        }
    }
    
    public void performDefaultAction () {
        try {
            ((PeopleService)(ServiceHub.getService(PeopleService.SERVICE_TYPE))).createConversation((Person)getData());
        } catch (ServiceException e) {
            // A failure to get the service is only printed, and no conversation opens.
            e.printStackTrace();
        }
    }
}
