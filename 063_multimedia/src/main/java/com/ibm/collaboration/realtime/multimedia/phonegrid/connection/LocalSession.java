/*
 * Delivers messages to this process's own listener instead of a network peer, calling it on the
 * sender's thread. A request is answered only if the listener, while handling it, sends a response
 * with the same number. That response waits in the responses table and is returned once the
 * listener comes back. Open, close, reflector and STUN calls do nothing or return fixed values.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Session to the local user itself; messages are delivered directly to the listener
 */
public class LocalSession implements MsgSession
{

	public static final Logger logger = Logger.getLogger(LocalSession.class.getPackage().getName());

	/** responses to requests that we have sent */
	private final Hashtable responses = new Hashtable();
	/** counter to give each message a unique number */
	private int msgCount = 0;
	/** Session listener that we notify of requests and notifications */
	private MsgSessionListener listener;

	public void addMsgListener(MsgSessionListener msl) {
		listener = msl;
	}

	public boolean isAuthenticated() {
		return false;
	}

	public boolean isReflectorRequired() {
		return false;
	}

	public Reflector getReflector() {
		return null;
	}

	public Msg sendData(Msg msg) throws PhoneGridException {
		if (msg.getType() == Msg.REQUEST)
		{
			// Only requests draw a fresh number; a response must keep the number of the request it
			// answers.
			synchronized (responses) { msg.setNum(msgCount++); }
		}

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine(LogMessages.LocalSession_0 + msg.toString());
		}

		if (msg.getType() == Msg.RESPONSE)
		{
			// Moving the payload to incoming lets the requester read it like a remote answer; the
			// key is the number as a decimal string, such as "7".
			msg.setIncoming(msg.getOutgoing());
			msg.setOutgoing(null);
			responses.put(msg.getNum()+"",msg);
			synchronized (this) {
				this.notifyAll();
                        }
                        return null;
		}
		else
		{
			Msg rcv = new Msg();
			rcv.setIncoming(msg.getOutgoing());
			rcv.setNum(msg.getNum());
			rcv.setType(msg.getType());
			// Without a listener no response can be posted, so any request fails below.
			if (listener != null) {
				listener.msgReceived(rcv);
		        }
			
			if (msg.getType() == Msg.REQUEST)
			{
				if (responses.containsKey(Integer.toString(msg.getNum())))
				{
					return (Msg)responses.remove(Integer.toString(msg.getNum()));
				}
				else
                                {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, LogMessages.LocalSession_2 + msg);
					}
					throw new PhoneGridException (12);
				}
			}
                }
                
		return null;
	}

	public void close(int reason) {

	}

	public boolean isOpen() {
		return true;
	}

	public void open() {

	}

        public InetSocketAddress getStunServer() {
            return null;
        }
}
