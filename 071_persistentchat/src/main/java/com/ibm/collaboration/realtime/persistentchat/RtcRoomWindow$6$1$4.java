package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;

/**
 * Re-sends the "enabled" state of the invite-others action after allowInvite has changed.
 */
class RtcRoomWindow$6$1$4 implements Runnable {
    final RtcRoomWindow$6$1 outer;
    private final ImChatWindowHandler handler;

    RtcRoomWindow$6$1$4(RtcRoomWindow$6$1 outer, ImChatWindowHandler handler) {
        this.outer = outer;
        this.handler = handler;
    }

    public void run() {
        handler.updateChatAction("com.ibm.collaboration.realtime.persistentchat.inviteothersaction", "enabled"); //$NON-NLS-1$
    }
}
