/*
 * Buddy-list action that opens the phone book window and is always enabled.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.actions;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;

public class ShowPhoneBookAction extends BuddyListAction{

    public void run() {
        PhoneBookWindowEx.show();
    }
    
    /**
     * Overrides the inherited enabled check with a constant true.
     */
    public boolean isEnabled() {
    return true; 
    };
}
