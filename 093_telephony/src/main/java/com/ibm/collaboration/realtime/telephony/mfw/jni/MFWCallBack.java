package com.ibm.collaboration.realtime.telephony.mfw.jni;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.collaboration.realtime.telephony.mfw.events.MFWEvent;
import com.ibm.collaboration.realtime.telephony.mfw.events.MFWEventListner;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;

/**
 * The object the native media framework calls back (set with MFWNative.setPLCMCallBack); each call
 * becomes an MFWEvent handed to every registered listener.
 */
public class MFWCallBack
{
	private static final Logger LOGGER = LoggingUtil.LOGGERMFW;

	private static final MFWCallBack INSTANCE = new MFWCallBack();

	private final List listeners = new CopyOnWriteArrayList();

	private MFWCallBack()
	{
	}

	public static MFWCallBack getInstance()
	{
		return INSTANCE;
	}

	public void registerPLCMEventListener(MFWEventListner listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unregisterPLCMEventListener(MFWEventListner listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Called by the media framework with an event id and its data.
	 */
	public void callBack(int eventId, Map eventData)
	{
		MFWEvent event = new MFWEvent(eventId, eventData);
		for (int i = 0; i < listeners.size(); i++) {
			try {
				((MFWEventListner) listeners.get(i)).processPLCMEvent(event);
			} catch (RuntimeException e) {
				LOGGER.log(Level.WARNING, "callBack", e); //$NON-NLS-1$
			}
		}
	}
}
