package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;

import java.io.File;

/**
 * Registers a FileTransferMessageHandler on the message bus, so that files dropped on a partner
 * are embedded in the chat once its connection is open.
 */
public class FileTransferMessageAdapter extends MessageHandlerAdapter {

	public FileTransferMessageAdapter(String partnerUID, File[] files) {
		super(new FileTransferMessageHandler());
		((FileTransferMessageHandler) m_handler).initialize(this, partnerUID, files);
		registerEvents();
	}

	public void deregister() {
		deRegisterEvents();
	}
}
