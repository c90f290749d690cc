package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * Tells in the room's transcript that the transcript is being loaded; the transcript answer
 * replaces it.
 */
class RtcRoomWindow$6$1$5 extends UIJob {
    final RtcRoomWindow$6$1 outer;
    private final ImChatWindowHandler handler;

    RtcRoomWindow$6$1$5(RtcRoomWindow$6$1 outer, String name, ImChatWindowHandler handler) {
        super(name);
        this.outer = outer;
        this.handler = handler;
    }

    public IStatus runInUIThread(IProgressMonitor monitor) {
        if (handler.getTranscriptArea() != null && !handler.getTranscriptArea().isDisposed()) {
            handler.getTranscriptArea().replaceContents(Messages.msgLoadTranscript);
        }
        return Status.OK_STATUS;
    }
}
