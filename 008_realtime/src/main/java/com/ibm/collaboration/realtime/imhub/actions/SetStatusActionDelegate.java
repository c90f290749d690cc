/*
 * Hands MenuCreatorPulldownDelegate a new SetStatusMenuCreator on every getMenuCreator call.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.action.IMenuCreator;

public class SetStatusActionDelegate extends MenuCreatorPulldownDelegate {

    protected IMenuCreator getMenuCreator() {
        return new SetStatusMenuCreator();
    }
}
