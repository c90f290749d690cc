package com.ibm.collaboration.realtime.sample.quickfindhistory;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingUtil;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FilePersonHistory;
import com.ibm.collaboration.realtime.quickfind.QuickFindCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the place where you provide the persistent layer for your quick find
 * results dropdown. Since this isn't a live database thing here all of your
 * results should be in memory and we will scan through them, highlight them, etc.
 */
public class HistoryQuickFindCache implements QuickFindCache {
    
    private IChatPersonHistory[] histories = null;
    private boolean hasBeenLoaded = false;

    public HistoryQuickFindCache(){
        
    }
    
    public String getName() {
        return "Chat History"; //$NON-NLS-1$
    }
    
    /**
     * Chat persons are fetched once per cache instance. Later searches reuse that array, even when
     * the first fetch gave null.
     */
    private void loadHistories () {
        if (hasBeenLoaded) {
            return;
        }
        histories = ChatLoggingUtil.getChatLoggingService("service.file").getChatPersons(); //$NON-NLS-1$
        hasBeenLoaded = true;
    }
    
    /**
     * Take a string and return all the quick find stuff that matches it.
     * 
     * @param string the string to search on
     * @return QuickFindResults[] the results, null if there are none.
     */
    public QuickFindResult[] search(String string)
    {
        loadHistories();
        
        // With nothing loaded or no match, search returns null rather than an empty array.
        if (histories == null || string.equals(".")) { //$NON-NLS-1$
            return null;
        }
        String searchString = string;
        //escape regex special characters so the input is matched literally
        Pattern escapePattern = Pattern.compile("([\\{\\}\\[\\]\\'\\<\\>\\(\\)\\!\\$\\^\\&\\+\\|\\,\\?\\*\\.\\\\])"); //$NON-NLS-1$
        Matcher escapeMatcher = escapePattern.matcher(searchString);
        // Each listed special character gets a backslash in front, so "a+b" becomes "a\+b" and the
        // plus matches literally.
        String newSearchString = escapeMatcher.replaceAll("\\\\$1"); //$NON-NLS-1$
        // matches() must cover the whole text, so the ".*" wrapping turns this into a contains
        // test. For example, "ann" matches "Joanne".
        newSearchString = ".*" + newSearchString + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
        
        // The display name and the contact ID are both tested, ignoring case.
        Pattern pattern = Pattern.compile(newSearchString, Pattern.CASE_INSENSITIVE);
        ArrayList<QuickFindResult> results = new ArrayList<QuickFindResult>();
        
        for(int i = 0; i < histories.length; i++) {
            Matcher nameMatcher = pattern.matcher(histories[i].getDisplayName());
            Matcher idMatcher = pattern.matcher(histories[i].getContactID());
            if (nameMatcher.matches() || idMatcher.matches()) {
                // A file history holds its person only once resolved (the chat history window
                // does so through reallyGetPerson); one that can't be resolved gives no result.
                if (histories[i] instanceof FilePersonHistory && ((FilePersonHistory) histories[i]).reallyGetPerson() == null) {
                    continue;
                }
                HistoryQuickFindPersonResult result = new HistoryQuickFindPersonResult(histories[i]);
                // The raw input is passed on, not the escaped pattern.
                result.setSearchString(searchString);
                results.add(result);
            }
        }
        
        if (results.size() > 0) {
            return (QuickFindResult[])results.toArray(new HistoryQuickFindPersonResult[results.size()]);
        }
        return null;
    }
}
