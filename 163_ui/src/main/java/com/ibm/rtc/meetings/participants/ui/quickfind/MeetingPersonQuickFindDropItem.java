/*
 * Drop-down entry for a quick-find result that reports no image and keeps the base item's
 * selectability.
 */
package com.ibm.rtc.meetings.participants.ui.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropItem;

import org.eclipse.swt.graphics.Image;

public class MeetingPersonQuickFindDropItem extends QuickFindDropItem {
    public MeetingPersonQuickFindDropItem(QuickFindDropDown dropDown, QuickFindResult result){
        // Both arguments go to the superclass unchanged, and this class keeps no state of its own.
        super(dropDown, result);
    }
    
    /**
     * No image
     */
    protected Image getImage() {
        return null;
    }
    
    /**
     * Selectability as defined by the base item.
     */
    @Override
    public boolean isSelectable() {
        return super.isSelectable();
    }
}
