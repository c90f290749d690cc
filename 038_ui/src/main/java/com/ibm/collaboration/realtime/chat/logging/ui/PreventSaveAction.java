/*
 * A checkbox chat action. When run, it posts an ImTextSendMessage and then an
 * ImTextReceivedMessage, both of type data and subtype command, with the same one-byte payload,
 * for the current conversation. It then checks and disables itself, and a private flag keeps it
 * one-shot for the life of the instance. It is hidden in chat rooms and otherwise visible only
 * when the allowSaveOverride preference is true. It is disabled for multi-way, offline and
 * chat-room chats.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.actions.RichTextAction;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextSendMessage;

import org.eclipse.jface.action.IAction;

public class PreventSaveAction extends RichTextAction {
	/**
	 * Set on the first run and never cleared, so isEnabled returns false from then on.
	 */
	private boolean didit = false;

	public int getStyle() {
		return IAction.AS_CHECK_BOX;
	}

	/**
	 * Both messages take the conversation ID, community ID and local partner contact ID from the
	 * chat window handler.
	 */
	public void run() {
			if (!didit) {
			didit = true;
			ImTextSendMessage textSend = new ImTextSendMessage();
			textSend.setConversationId(getChatWindowHandler().getConversationId());
			textSend.setCommunityId(getChatWindowHandler().getCommunityId());
			textSend.setPartnerContactId(getChatWindowHandler().getLocalPartner().getContactId());		
			textSend.setProperty("msgType", "data");
			textSend.setProperty("msgSubtype", "command");
			byte[] dataToSend = new byte[] { (byte) 0x86 };
			textSend.setProperty("bytes", dataToSend);
			textSend.post();
			
			ImTextReceivedMessage textRecv = new ImTextReceivedMessage();
			textRecv.setConversationId(getChatWindowHandler().getConversationId());
			textRecv.setCommunityId(getChatWindowHandler().getCommunityId());
			textRecv.setPartnerContactId(getChatWindowHandler().getLocalPartner().getContactId());		
			textRecv.setProperty("msgType", "data");
			textRecv.setProperty("msgSubtype", "command");
			byte[] dataTo = new byte[] { (byte) 0x86 };
			textRecv.setProperty("bytes", dataTo);
			textRecv.post();
			
			setChecked(true);
			setEnabled(false);
		}
	}

	public boolean isEnabled() {
		if (didit)
			return false;
		else 
			if (getChatWindowHandlerInternal().isMultiChat() || getChatWindowHandlerInternal().isOfflineChat()) {
			return false;
		}
		else if (getChatWindowHandlerInternal().isChatRoom()) {
			return false;
		}
		else
			return super.isEnabled();
	}

	public boolean isVisible()
	{
		if (getChatWindowHandlerInternal().isChatRoom())
		{
			return false;
		}
		else	
		{
			return ChatHistoryPlugin.getDefault().getPrefAsBoolean("allowSaveOverride");
		}
	}
	/**
	 * Runs after the base enablement, so chat rooms and offline chats stay disabled whatever super
	 * decides.
	 */
	public void doEnablement() {
		super.doEnablement();
		if (getChatWindowHandlerInternal().isChatRoom() || getChatWindowHandlerInternal().isOfflineChat()) {
			this.setEnabled(false);
		}
	}
}
