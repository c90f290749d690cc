/*
 * Supplies the text and picture for each row of a participant list: the partner's name, bound into
 * the left-the-chat message when an instant chat partner has left, and the status picture of the
 * partner's person.
 */
package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.chatwindow.strings.Messages;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * Shows a chat participant by name with the person's status picture; a participant who left is
 * marked so.
 */
public class ParticipantLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (!(element instanceof ChatWindowPartner)) {
			return super.getText(element);
		}
		ChatWindowPartner partner = (ChatWindowPartner) element;
		// Only instant chat partners carry a join state, so any other partner always shows its
		// bare name.
		if (partner instanceof ImChatWindowPartner && ((ImChatWindowPartner) partner).getJoinState() == ImChatWindowPartner.LEFT) {
			return NLS.bind(Messages.left_the_chat, partner.getName());
		}
		return partner.getName();
	}

	public Image getImage(Object element) {
		// A partner without a person gets no picture instead of failing the call.
		if (element instanceof ChatWindowPartner && ((ChatWindowPartner) element).getPerson() != null) {
			return ((ChatWindowPartner) element).getPerson().getStatusImage();
		}
		return null;
	}
}
