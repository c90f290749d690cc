package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;

import java.net.InetSocketAddress;

/**
 * A message channel to the remote end of a call (IM session or in-process).
 */
public interface MsgSession {

	public void open();

	public void close(int reason);

	public boolean isOpen();

	public void addMsgListener(MsgSessionListener listener);

	/**
	 * Sends a message; for a request, returns the response.
	 */
	public Msg sendData(Msg msg) throws PhoneGridException;

	public boolean isAuthenticated();

	public boolean isReflectorRequired();

	public Reflector getReflector();

	public InetSocketAddress getStunServer();
}
