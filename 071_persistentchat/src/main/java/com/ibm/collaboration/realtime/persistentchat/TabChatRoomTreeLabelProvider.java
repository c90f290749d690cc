/*
 * Builds labels for chat room tree nodes. A chat shows its title, active count and unread count
 * separated by vertical bars, and a folder shows its title plus a new-activity marker when
 * flagged.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;

public class TabChatRoomTreeLabelProvider extends TabStructuredChatTreeLabelProvider {
	public TabChatRoomTreeLabelProvider(TreeViewer treeviewer) {
		super(treeviewer);
	}
	
	/**
	 * For a chat titled Dev with 3 active and 2 unread, the text is Dev, then TreeActive bound to
	 * 3, then TreeUnread bound to 2, joined by " | ". Any other element gets an empty string.
	 */
	public String getText(Object element) {
		String s = "";
		
		if (element instanceof PCItemChat) {
			PCItemChat chatRoom = (PCItemChat) element;
			s = chatRoom.getTitle();
			s += " | ";// | vertical bar space
			s += NLS.bind(Messages.TreeActive,Integer.toString(chatRoom.getActive()));
			s += " | ";// | vertical bar space
			s += NLS.bind(Messages.TreeUnread,Integer.toString(chatRoom.getUnread()));
		} else if (element instanceof PCItemFolder) {
			PCItemFolder chatRoomFolder = (PCItemFolder) element;
			if (chatRoomFolder.isNewActivity()) {
				s = chatRoomFolder.getTitle() + " | "+ Messages.TreeNewActivity + "     ";
			} else {
				s = chatRoomFolder.getTitle();
			}
		}
		
		return s;
	}	
}
