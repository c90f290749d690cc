package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Retitles the window on the UI thread. It is posted only when the server's display name differs
 * from the stored title.
 */
class RtcRoomWindow$6$1$1 implements Runnable {
    final RtcRoomWindow$6$1 outer;
    private final ImChatWindowHandler handler;
    private final String displayName;

    RtcRoomWindow$6$1$1(RtcRoomWindow$6$1 outer, ImChatWindowHandler handler, String displayName) {
        this.outer = outer;
        this.handler = handler;
        this.displayName = displayName;
    }

    public void run() {
        handler.setTitle(NLS.bind(Messages.ChatRoomTitle, displayName));
    }
}
