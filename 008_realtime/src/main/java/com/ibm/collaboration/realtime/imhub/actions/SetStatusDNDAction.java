/*
 * Supplies status code 3 for SetStatusAction to convert and apply globally.
 */
package com.ibm.collaboration.realtime.imhub.actions;

public class SetStatusDNDAction extends SetStatusAction {

    protected int getStatus() {
        return 3;
    }
}
