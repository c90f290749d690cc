// Stand-in for the meeting-server client toolkit: runs posted commands in order, off the caller's thread.
package com.ibm.rtccore.util;

public interface CommandDispatcher {

	public void postCommand(AbstractCommand command);

	public void stop(boolean finishPending);
}
