// Stand-in for the meeting-server client toolkit: the outcome of one change sent to a meeting space.
package com.ibm.rtccore;

public interface RequestHandler {

	public void success();

	public void error(int errorCode, String errorMessage);
}
