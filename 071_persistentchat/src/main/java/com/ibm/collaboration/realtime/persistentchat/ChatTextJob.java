package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;

import org.apache.commons.httpclient.HttpMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Asks the server for a room's transcript: the last lines, or the lines of the last days when
 * byLines is false (-1 for the whole transcript); ChatTextResponseWriter writes the answer into the
 * room's chat window.
 */
class ChatTextJob extends Job {
    private final String spaceName;
    private final int lines;
    private final boolean byLines;
    /** The last speaker's name as cut to fit the transcript, set while the answer is written. */
    String cut;

    ChatTextJob(String name, String spaceName, int lines, boolean byLines) {
        super(name);
        this.spaceName = spaceName;
        this.lines = lines;
        this.byLines = byLines;
    }

    protected IStatus run(IProgressMonitor monitor) {
        ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName);
        if (handler == null) {
            return Status.OK_STATUS;
        }
        try {
            HttpMethod method = PersistentChatUtil.getMethod("GET", PersistentChatUtil.getRestUrl() //$NON-NLS-1$
                    + "?action=getChatText&meetingId=" + URLEncoder.encode(spaceName, "UTF-8") //$NON-NLS-1$ //$NON-NLS-2$
                    + "&lines=" + lines + "&byLines=" + byLines); //$NON-NLS-1$ //$NON-NLS-2$
            PersistentChatUtil.getHttpClient().execMethod(method, new ChatTextResponseWriter(this, handler, lines, spaceName));
        } catch (UnsupportedEncodingException e) {
            RtcRoomWindow.mLogger.log(Level.FINE, "getChatText", e); //$NON-NLS-1$
        }
        return Status.OK_STATUS;
    }
}
