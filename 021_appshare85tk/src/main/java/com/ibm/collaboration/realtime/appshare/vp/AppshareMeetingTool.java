package com.ibm.collaboration.realtime.appshare.vp;

/**
 * The appshare tool of a meeting.
 */
public interface AppshareMeetingTool {

	public void dispose();
}
