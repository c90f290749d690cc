/*
 * Pulldown delegate that supplies a new SendMenuCreator on every getMenuCreator call; ACTION_ID is
 * this class's fully qualified name.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.action.IMenuCreator;

public class SendActionDelegate extends MenuCreatorPulldownDelegate {

	public static final String ACTION_ID = SendActionDelegate.class.getName();

	protected IMenuCreator getMenuCreator() {
		return new SendMenuCreator();
	}

}
