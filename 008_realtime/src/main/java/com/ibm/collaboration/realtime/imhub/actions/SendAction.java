/*
 * Drop-down action with the localized send label whose menu is built by a SendMenuCreator.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;

public class SendAction extends Action {

	private IMenuCreator sendMenuCreator;
	
	public SendAction() {
		super(Messages.sendMenuItem, AS_DROP_DOWN_MENU);
	}

	public IMenuCreator getMenuCreator() {
		// The creator is made on the first request and the same instance is returned afterwards.
		if (sendMenuCreator == null)
			sendMenuCreator = new SendMenuCreator();
		return sendMenuCreator;
	}
	
}
