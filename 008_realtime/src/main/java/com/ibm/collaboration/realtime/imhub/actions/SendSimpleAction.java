package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.IMenuCreator;

/**
 * Send action whose drop-down menu offers e-mail and announcement
 */
public class SendSimpleAction extends BuddyListAction {

	/**
	 * Created on first request and then reused, so one creator and its menu field serve every
	 * drop-down.
	 */
	private IMenuCreator sendMenuCreator;

	/**
	 * create the Send drop-down action
	 */
	public SendSimpleAction() {
		super(Messages.sendMenuItem, BuddyListAction.AS_DROP_DOWN_MENU);
	}

	public IMenuCreator getMenuCreator() {
		if (sendMenuCreator == null) {
			sendMenuCreator = new SendSimpleMenuCreator();
		}
		return sendMenuCreator;
	}
}
