/*
 * Receives content history change callbacks without acting on them, and reports no transfer types
 * by returning null rather than an empty array.
 */
package com.ibm.rtc.meetings.library.ui;

import com.ibm.rtc.meetings.ui.content.ContentHistoryListener;
import com.ibm.rtc.meetings.ui.content.ContentMemento;

import org.eclipse.swt.dnd.Transfer;

/**
 * History view
 */
public class HistoryView implements ContentHistoryListener {
    @Override
    public void changed(String contentId, ContentMemento[] state) {

    }

    
    /**
     * Returns no transfer types.
     */
    public Transfer[] getTransferTypes() {
        return null;
    }
}
