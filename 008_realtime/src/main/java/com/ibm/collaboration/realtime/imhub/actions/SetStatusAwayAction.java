/*
 * Supplies status code 2 for SetStatusAction to convert and apply globally.
 */
package com.ibm.collaboration.realtime.imhub.actions;

public class SetStatusAwayAction extends SetStatusAction {

    protected int getStatus() {
        return 2;
    }
}
