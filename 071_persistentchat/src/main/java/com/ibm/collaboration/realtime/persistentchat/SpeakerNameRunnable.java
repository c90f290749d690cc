/*
 * Shortens one speaker's display name to fit the transcript, as measured with a bold form of the
 * transcript browser's font. ChatTextResponseWriter runs it through syncExec, so it runs on the UI
 * thread while the transcript worker waits. The result goes into outer.outer.cut, the ChatTextJob
 * field the writer reads back. The width limit is 67 on Mac and 95 elsewhere.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;

class SpeakerNameRunnable implements Runnable {
    final ChatTextResponseWriter outer;
    private final ImChatWindowHandler handler;
    private final String memberDisplayName;

    SpeakerNameRunnable(ChatTextResponseWriter outer, ImChatWindowHandler handler, String memberDisplayName) {
        this.outer = outer;
        this.handler = handler;
        this.memberDisplayName = memberDisplayName;
    }

    public void run() {
        int cutLineLength = OSUtils.isMac()?67:95;
        GC gc = new GC(handler.getTranscriptArea().getBrowser());
        Font orignalFont = handler.getTranscriptArea().getBrowser().getFont();
        FontData data = orignalFont.getFontData()[0];
        data.setStyle(SWT.BOLD);
        // A new bold font is made from the first FontData of the browser's font. It is disposed
        // below because it was created here, while the browser keeps its own font.
        Font boldFont = new Font(null, data);
        gc.setFont(boldFont);		    	    
        outer.outer.cut = SwtUtils.cutText(gc, memberDisplayName, cutLineLength);
        boldFont.dispose();
    	gc.dispose();
    }
}
