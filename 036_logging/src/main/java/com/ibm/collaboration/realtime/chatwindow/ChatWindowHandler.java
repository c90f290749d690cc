package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.chatwindow.ui.BrowserChatTranscript;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * What actions, add-ons and extensions of a chat window see of it.
 */
public interface ChatWindowHandler {

	public String getConversationId();

	public String getCommunityId();

	public Shell getShell();

	public boolean isMultiChat();

	public ChatWindowPartner getLocalPartner();

	public ImChatWindowPartner getFirstPartner();

	public ImChatWindowPartner[] getRemotePartners();

	public Person[] getParticipants();

	/** Shows the participant-list extension of that id in this window's list. */
	public void enableListExtension(String extensionId);

	public String getMetaProperty(String name);

	/** Sends the text to the partners; html is the rich form of the same text. */
	public void sendText(String text, String html);

	public void embedObject(Object embeddable);

	public BrowserChatTranscript getTranscriptArea();

	public void createPopupMessageArea(String addOnId, int height);

	public void closePopup(String name);

	public void hidePopupMessageArea();

	public boolean isPopupVisible();

	public void addActivity(String activity);

	public void removeActivity(String activity);

	public void setBackground(Color color);

	public void setCustomizedPlainChatWindowIcon(Image small, Image large);

	public void setCustomizedPencilChatWindowIcon(Image small, Image large);

	public void close();
}
