/*
 * A UI job that runs the join/leave style script built by ChatTextResponseWriter in the chat
 * window's transcript browser. It does nothing when there is no browser or the browser is
 * disposed. It returns OK_STATUS in every case, so a skipped run is not reported as an error.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

class JoinStyleJob extends UIJob {
    final ChatTextResponseWriter outer;
    private final ImChatWindowHandler handler;
    private final StringBuffer js;

    JoinStyleJob(ChatTextResponseWriter outer, String name, ImChatWindowHandler handler, StringBuffer js) {
        super(name);
        this.outer = outer;
        this.handler = handler;
        this.js = js;
    }

    public IStatus runInUIThread(IProgressMonitor monitor) {
        Browser b = handler.getTranscriptArea().getBrowser();
        if ((b != null) && !(b.isDisposed())) {
        	b.execute(js.toString());
        }
        RtcRoomWindow.mLogger.log(Level.FINEST,"return status would be ok");
        return Status.OK_STATUS;
    }	 
}
