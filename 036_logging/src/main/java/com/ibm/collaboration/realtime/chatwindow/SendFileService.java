package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;

import java.util.ArrayList;

/**
 * Sends the files and folders put into a chat window's send area to its partners. The file
 * transfer part implements it.
 */
public interface SendFileService {

	/** Whether the files may be sent to the window's partners now; tells the user why not. */
	public boolean checkFileEmbedsForOnline(ImChatWindowHandler handler, ArrayList<FileEmbeddable> fileEmbeds);

	public void sendFiles(ImChatWindowHandler handler, ArrayList<FileEmbeddable> fileEmbeds);
}
