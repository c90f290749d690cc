package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

/**
 * Told of messages and state changes of a MsgSession.
 */
public interface MsgSessionListener {

	public void msgReceived(Msg msg);

	public void sessionOpened();

	public void sessionClosed(int reason);

	public void openFailed();
}
