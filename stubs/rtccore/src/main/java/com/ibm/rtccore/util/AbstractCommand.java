// Stand-in for the meeting-server client toolkit: a unit of work run by a CommandDispatcher.
package com.ibm.rtccore.util;

public abstract class AbstractCommand {

	public abstract void process();
}
