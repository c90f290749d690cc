/*
 * Supplies status code 1 for SetStatusAction to convert and apply globally.
 */
package com.ibm.collaboration.realtime.imhub.actions;

public class SetStatusActiveAction extends SetStatusAction {

    protected int getStatus() {
        return 1;
    }
}
