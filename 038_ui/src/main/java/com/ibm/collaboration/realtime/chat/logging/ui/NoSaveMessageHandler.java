package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.ui.strings.Messages;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.progress.UIJob;

/**
 * Handles in-chat prevent-save (0x86) and allow-save (0x87) commands. It posts a system line,
 * shows or removes a status icon and refreshes the prevent-save menu item. Commands that arrive
 * before the chat window exists are buffered for NoSaveWindowHandler.
 */
public class NoSaveMessageHandler extends DefaultMessageHandler {
    /**
     * Maps a conversation id to the status image index from addStatusEndImage. It is created
     * lazily, and an entry means the prohibit icon is shown.
     */
    private HashMap<String, Integer> convToIndex = null;
    /**
     * Conversations that received a command before their window existed. Access synchronizes on
     * the list itself, and NoSaveWindowHandler shares it.
     */
    protected static final ArrayList<String> bufferedConv = new ArrayList<String>(2);
	
	/**
	 * @param message
	 *
	 * @see com.ibm.collaboration.realtime.messages.MessageHandler#handleDefaultMessage(com.ibm.collaboration.realtime.messages.Message)
	 */
	@Override
	public void handleDefaultMessage(Message message)
	{
		// Don't do anything with unhandled messages
	}

	/**
	 * Handles prevent save / allow save commands (0x86 / 0x87).
	 */
	public void handleMessage(ImTextReceivedMessage message) {
		final String msgType = (String)message.getProperty("msgType");
		final String msgSubtype = (String)message.getProperty("msgSubtype");
		byte[] bytes = (byte[])message.getProperty("bytes");
		String partnerid = message.getPartnerContactId();

		if ("data".equals(msgType) && "command".equals(msgSubtype) && (bytes != null) && (bytes.length > 0) &&
			((bytes[0] == (byte)0x86) || (bytes[0] == (byte)0x87))) {
			final boolean preventSave = (bytes[0] == (byte)0x86) ? true : false;
			final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(message.getConversationId());

			if (handler != null) {
				// The command may come from the local user or from the partner, and only the
				// wording differs.
				boolean fromMe = handler.getLocalPartner().getContactId().equals(partnerid);
				String partnerName = message.getPartnerDisplayName();
				// The window's first partner name takes precedence over the name on the message.
				if (handler.getFirstPartner() != null) {
					partnerName = handler.getFirstPartner().getName();
				}

				String resString = null;

				if (fromMe) {
					resString = (preventSave) ? Messages.youTurnedOffSave : Messages.youTurnedOnSave;
				} else if (partnerName != null) {
					resString = NLS.bind((preventSave) ? Messages.userTurnedOffSave : Messages.userTurnedOnSave, partnerName);
				}
				if (resString != null) {
					handler.appendSystemMessage(resString);
				}

				// Runs even when no text was built, so the icon always follows the command.
				appendIcon(handler, preventSave, resString);
				final IContributionItem item = handler.getMenuManager().find("com.ibm.collaboration.realtime.chat.logging.ui.preventsave");
				if (item != null) {
					item.update("enabled");
				}
			} else {
				// With no window yet, the conversation is recorded once and the message is marked
				// skipped. NoSaveWindowHandler reposts a prevent-save command when the window
				// opens.
				synchronized(bufferedConv) {
					if (!bufferedConv.contains(message.getConversationId())) {
						bufferedConv.add(message.getConversationId());
						message.setSkipProcessing(true);
					}
				}
			}
		}
	}

	private void appendIcon(final ImChatWindowHandler handler, boolean preventSave, final String tooltip) {
		if (preventSave) {
			
			
			// The image index is known only after addStatusEndImage runs on the UI thread. The
			// balloon needs that index to point at the icon.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					if ((NoSaveMessageHandler.this.convToIndex != null) && NoSaveMessageHandler.this.convToIndex.containsKey(handler.getConversationId())) {
						// icon already shown for this conversation
						return;
					}
					final int idx = handler.addStatusEndImage(ImageCache.getImage(ChatHistoryPlugin.getDefault(), "icons/Prohibit_Chat_Save.png"), tooltip);
					if (NoSaveMessageHandler.this.convToIndex == null) {
						NoSaveMessageHandler.this.convToIndex = new  HashMap<String, Integer>(5);
					}
					NoSaveMessageHandler.this.convToIndex.put(handler.getConversationId(), idx);	

					UIJob showToolTipJob = new UIJob("showToolTipJob") { //$NON-NLS-1$
						public IStatus runInUIThread(IProgressMonitor monitor) {
							ToolTip tt = new ToolTip(handler.getShell(), SWT.BALLOON);
							tt.setText(Messages.saving_disabled_title);
							tt.setMessage(tooltip);
							handler.showStatusBubbleToolTip(tt, idx);								
							return Status.OK_STATUS;
						}
					};
					showToolTipJob.setSystem(true);
					showToolTipJob.schedule();
				}
			});
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Nothing to remove if no icon was ever recorded.
					if (NoSaveMessageHandler.this.convToIndex == null) return;
					// remove index from hash.
					Integer idx = NoSaveMessageHandler.this.convToIndex.remove(handler.getConversationId());
					if ((idx != null)) {
						handler.removeStatusEndImage(idx.intValue());
					}
				}
			});
		}
	}
}
