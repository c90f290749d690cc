package com.ibm.collaboration.realtime.persistentchat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Once a transcript is shown, replays the room updates held back while it loaded, dropping those
 * the transcript already holds (up to its newest line's time).
 */
class ReplayBufferedUpdatesJob extends Job {
    final ChatTextResponseWriter outer;
    private final RtcRoomAdapter room;
    private final long endValue;
    private final long startValue;

    ReplayBufferedUpdatesJob(ChatTextResponseWriter outer, String name, RtcRoomAdapter room, long endValue, long startValue) {
        super(name);
        this.outer = outer;
        this.room = room;
        this.endValue = endValue;
        this.startValue = startValue;
    }

    protected IStatus run(IProgressMonitor monitor) {
        if (room != null) {
            room.processBufferedUpdates(Math.max(endValue, startValue));
        }
        return Status.OK_STATUS;
    }
}
