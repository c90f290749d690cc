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
 * Asks the server for the details of the room shown in a chat window (title, owners, access,
 * transcript settings); RtcRoomWindow$6$1 applies the answer to the window.
 */
class RtcRoomWindow$6 extends Job {
    private final String spaceName;
    private final ImChatWindowHandler handler;

    RtcRoomWindow$6(String name, String spaceName, ImChatWindowHandler handler) {
        super(name);
        this.spaceName = spaceName;
        this.handler = handler;
    }

    protected IStatus run(IProgressMonitor monitor) {
        RtcRoomWindow.mLogger.log(Level.FINEST, "getting details of {0}", spaceName); //$NON-NLS-1$
        ImChatWindowHandler window = handler != null ? handler : ImChatPlugin.getChatWindow(spaceName);
        if (window == null) {
            return Status.OK_STATUS;
        }
        try {
            HttpMethod method = PersistentChatUtil.getMethod("GET", PersistentChatUtil.getRestUrl() //$NON-NLS-1$
                    + "?action=getChatDetails&meetingId=" + URLEncoder.encode(spaceName, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
            PersistentChatUtil.getHttpClient().execMethod(method, new RtcRoomWindow$6$1(this, window, spaceName));
        } catch (UnsupportedEncodingException e) {
            RtcRoomWindow.mLogger.log(Level.FINE, "getChatDetails", e); //$NON-NLS-1$
        }
        return Status.OK_STATUS;
    }
}
