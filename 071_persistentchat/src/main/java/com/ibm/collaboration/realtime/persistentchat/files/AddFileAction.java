/*
 * A menu action that passes its run straight to the owning FileViewer's uploadFile and takes its
 * label from Messages.AddFileMenu.
 */
package com.ibm.collaboration.realtime.persistentchat.files;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

public class AddFileAction extends ChatWindowAction{

	FileViewer parent = null;

	public AddFileAction(FileViewer parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		parent.uploadFile();
	}

	@Override
	public String getText() {
		return Messages.AddFileMenu;
	}

}
