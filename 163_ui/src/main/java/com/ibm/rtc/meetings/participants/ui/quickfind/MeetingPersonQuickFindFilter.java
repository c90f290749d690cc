/*
 * Quick-find filter that accepts a result only when its search string equals
 * MeetingPersonQuickFindService.SERVICE_NAME.
 */
package com.ibm.rtc.meetings.participants.ui.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

public class MeetingPersonQuickFindFilter implements QuickFindFilter {

    public boolean isAllowable(QuickFindResult result)
    {
        // Calling equals on the constant makes a null search string return false instead of
        // throwing.
        if(MeetingPersonQuickFindService.SERVICE_NAME.equals(result.getSearchString()))
        {
            return true;
        }
        
        return false;
    }
}
