package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * A sender of a REQUEST blocks in sendData until dataReceived queues the RESPONSE with the same
 * number. Requests and notifications from the remote end go to the listener.
 */
public class IMSession implements MsgSession, ImListener 
{
	private static final Logger logger = Logger.getLogger(IMSession.class.getPackage().getName());

	/** Default time to wait for a response (millisec) before giving up */
	private static final long ERROR_TIMEOUT = 60 * 1000;
	/** In case response takes longer than this (millisec) then log a warning */
	private static final long WARNING_TIMEOUT = 15 * 1000;

	/** The IM bound to this session */
	private Im im = null;
	/** counter to give each message a unique number */
	private int msgCount = 0;
	/** Session listener that we notify of notifications (messages originated at the remote end) */
	private MsgSessionListener listener = null;
	/**  {@link Reflector} if this session is assumed to need one. */
	private Reflector reflector = null;

	/** STUN server of the local user */
	private InetSocketAddress _stun = null;

	/** responses to requests that we have sent */
	private Hashtable responses = new Hashtable();

	/** Userid of the remote user whose IM is bound by this session */
	private String userId = null;

	public IMSession (Im im, String userId) 
	{
		this.im = im;
		this.userId = userId;
	}

	public void open () 
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine(LogMessages.IMSession_0 + userId );
		im.open();
	}
	public void close (int reason) 
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("close IM session");
		im.close(reason);
	}

	public boolean isOpen() {
		return im.isOpen();
	}
	public void addMsgListener(MsgSessionListener listener) {
		this.listener = listener;
	}

	/**
	 * For a REQUEST, waits until the matching response arrives, the session closes or the timeout
	 * passes. Always returns null for responses and notifications.
	 */
	public Msg sendData (Msg msg) throws PhoneGridException
	{
		Msg response = null;
		/** wait for this number of milliseconds before giving up */
		long timeout = ERROR_TIMEOUT;

		/** set up message ID */
		int number;
		synchronized (responses) { number = msgCount++; }
		// A response reuses the number of the request it answers so the remote side can match it.
		// The counter still advances.
		if (msg.getType() == Msg.RESPONSE)
		{
			number = msg.getNum();
		}
		else
		{
			msg.setNum(number);
		}

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine(NLS.bind(LogMessages.IMSession_1,userId,msg));
		}

		im.sendData(true, msg.getType(), number, msg.getOutgoing());

		/** only wait for responses to requests, not for responses or notifications */
		if (msg.getType() == Msg.REQUEST) 
		{
			/** INVITE requests get a longer timeout */
			String msgData = new String(msg.getOutgoing());
			// The payload must start with "INVITE " or "INVITE_TEL ", trailing space included.
			// Such requests wait 300000 ms instead of 60000 ms.
			if (msgData.indexOf("INVITE ")==0||msgData.indexOf("INVITE_TEL ")==0)
			{
				/** INVITE times-out at 5 minutes */
				timeout = 5 * 60 * 1000;
			}

			try
			{
				/** for timing responses */
				long sentTime = System.currentTimeMillis();
				// Used only in log output.
				int loop = 1;
				for (;;)
				{
					if (logger.isLoggable(Level.FINE))
					{
						logger.fine(new StringBuilder("request loop ").append(loop).append(" for response ").append(number).toString());
					}

					/** check that session is still open each time we loop */
					if (!isOpen())
					{
						if (logger.isLoggable(Level.WARNING))
						{
							logger.warning("IM session closed");
						}
						throw new PhoneGridException(PhoneGridException.CONNECTION_CLOSED);
					}

					synchronized (responses) 
					{
						/** how long since we sent the message */
						long elapsedTime = System.currentTimeMillis() - sentTime; 
						// Keys are decimal strings, as put by dataReceived, so request 7 is found
						// under "7".
						if (responses.containsKey(Integer.toString(number)))
						{
							if (logger.isLoggable(Level.FINE))
							{
								logger.fine(new StringBuilder("rec'd response ").append(number).append(" in ").append(elapsedTime).append("ms").toString());
							}
							if (elapsedTime > WARNING_TIMEOUT && logger.isLoggable(Level.WARNING))
							{
								logger.warning("abnormally high response time");
							}
							// Removing the entry means each response is handed out once.
							response = (Msg)responses.remove(Integer.toString(number));
							return response;
						}
						else if (timeout > elapsedTime)
						{
							/** remaining time to wait */
							long t0 = timeout - elapsedTime;
							if (logger.isLoggable(Level.FINE))
							{
								logger.fine(new StringBuilder("waiting for response ").append(number).append("; timeout ").append(t0).append("ms").toString());
							}
							// Any queued response wakes every waiter, so the loop rechecks its own
							// key and recomputes the wait. For example, with a 60000 ms timeout
							// and a wake at 20000 ms, the next wait is 40000 ms.
							responses.wait(t0);
							if (logger.isLoggable(Level.FINE))
							{
								logger.fine(new StringBuilder("check queue for response ").append(number).toString());
							}
							loop++;
						}
						else
						{
							if (logger.isLoggable(Level.WARNING))
							{
								logger.warning(new StringBuilder("timeout waiting for response ").append(number).append("; ").append(elapsedTime).append("ms > ").append(timeout).append("ms").toString());
							}
							throw new PhoneGridException(PhoneGridException.REQUEST_TIMED_OUT);
						}
					}
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt is reported with the same error code as a closed session.
				throw new PhoneGridException (12);
			}
		}
		return response;
	}
	/**
	 * The listener must be set through addMsgListener first. An exception it throws is logged and
	 * not passed back into the IM callback.
	 */
	public void dataReceived(ImEvent event) 
	{
		/** create our msg instance from the IM event */
		Msg msg = new Msg();
		msg.setType(event.getDataType());
		msg.setIncoming(event.getData());
		msg.setNum(event.getDataSubType());
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine(NLS.bind(LogMessages.IMSession_3,userId,msg));
		}

		if (event.getDataType() == Msg.RESPONSE)
		{
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(new StringBuilder("waiting to queue response ").append(event.getDataSubType()).toString());
			}
			synchronized (responses)
			{
				responses.put(Integer.toString(event.getDataSubType()),msg);
				// notifyAll, not notify, because several senders may be waiting on different
				// numbers.
				responses.notifyAll();
			}
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(new StringBuilder("queued response ").append(event.getDataSubType()).toString());
			}
		}
		/** notify listener of any notification or request */
		else try
		{
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(new StringBuilder("calling listener for msg ").append(event.getDataSubType()).toString());
			}
			listener.msgReceived (msg);
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(new StringBuilder("listener processed msg ").append(event.getDataSubType()).toString());
			}
		}
		catch (Exception e)
		{
			if (logger.isLoggable(Level.SEVERE))
			{
				logger.severe(new StringBuilder("listener exception: ").append(e.getLocalizedMessage()).toString());
			}
		}
	}

	/**
	 * True exactly when a reflector has been set.
	 */
	public boolean isReflectorRequired() {
		if (reflector != null)
			return true;
		else return false;
	}
	public boolean isAuthenticated() {
		return false;
	}
	public Reflector getReflector() {
		return reflector;
	}

	public void setReflector(Reflector reflector) {
		this.reflector = reflector;
	}

	public void textReceived(ImEvent event) {
	}

	public void imClosed(ImEvent event) {
		if (logger.isLoggable(Level.FINE)) logger.fine("IM session closed");
		// The listener is called before waiting senders are woken, so it must already be set.
		listener.sessionClosed(3);
		synchronized (responses) {
			responses.notifyAll();
		}
	}

	public void imOpened(ImEvent event) {
		listener.sessionOpened();
	}

	public void openImFailed(ImEvent event) {
		listener.openFailed();
	}

	public void setStunServer(InetSocketAddress host) {
		this._stun = host;
	}

	public InetSocketAddress getStunServer() {
		return _stun;
	}
}
