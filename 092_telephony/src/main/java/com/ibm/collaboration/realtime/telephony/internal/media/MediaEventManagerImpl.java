package com.ibm.collaboration.realtime.telephony.internal.media;

import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.media.MediaEventListener;
import com.ibm.collaboration.realtime.telephony.media.MediaEventManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The one media event manager of the client: the media layer passes its events in through
 * mediaEventReceived and they go to every registered listener.
 */
public class MediaEventManagerImpl implements MediaEventManager, MediaEventListener {

	private static final String CNAME = MediaEventManagerImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CNAME);

	private static final MediaEventManagerImpl INSTANCE = new MediaEventManagerImpl();

	private final List<MediaEventListener> _listeners = new CopyOnWriteArrayList<MediaEventListener>();

	public static MediaEventManagerImpl getInstance() {
		return INSTANCE;
	}

	public void addListener(MediaEventListener listener) {
		if (listener != null && !_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	public void removeListener(MediaEventListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * A listener that throws is logged and does not stop delivery to the others.
	 */
	public void mediaEventReceived(MediaEvent mediaEvent) {
		for (MediaEventListener listener : _listeners) {
			try {
				listener.mediaEventReceived(mediaEvent);
			} catch (RuntimeException e) {
				LOGGER.logp(Level.FINE, CNAME, "mediaEventReceived", e.getLocalizedMessage(), e);
			}
		}
	}
}
