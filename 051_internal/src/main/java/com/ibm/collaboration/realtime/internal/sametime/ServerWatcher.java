/*
 * Watches the logged-in user's home server for attribute changes and fans each event out to
 * registered STServerListener objects. The constructor sets the awareness filter and creates a
 * watch list with this object as its listener. subscribe later adds the server from the current
 * login, and unsubscribe removes it. Listener registration swaps in a copied Vector, so dispatch
 * in attrChanged and attrRemoved runs over a snapshot without holding a lock.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.awareness.AttributeListener;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STServer;

import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerWatcher implements AttributeListener
{
	protected WatchList m_watchList;
	protected CommunityService _commService;
	protected STServer _stServer;
	protected Vector _serverAttributesListeners = new Vector();
	/**
	 * Set only by subscribe when a login exists; unsubscribe clears it even when nothing was
	 * removed.
	 */
	protected boolean _isSubscribed;

	private static final Logger _logger = Logger.getLogger(ServerWatcher.class.getName());

	public ServerWatcher(STSession session)
	{
		AwarenessService wio = (AwarenessService) session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
		// When the awareness component is absent, the watch list and community service stay null.
		// subscribe then does nothing, and unsubscribe only clears the flag.
		if (wio == null)
		{
			_logger.logp(Level.SEVERE, ServerWatcher.class.getName(), "ServerWatcher", "Awareness Service is null, return");
			return;
		}

		// filter attr types.
		int[] attrKeys = { 9001, 9002, 9003, 9009, 9010, 9013, 9014, 9019, 9024, 9025, 9018, 9028, 9029,

				9060, 9061,
				12000 };

		// Only these keys are reported for the watched server, and they match the keys
		// STServerDocument.attrChanged translates; a new key must be added in both places.
		wio.addToAttrFilter(attrKeys);
		// create watch list; the server is added to it on subscribe.
		m_watchList = wio.createWatchList();

		// set watch list listener
		m_watchList.addAttrListener(this);

		_commService = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
	}

	public synchronized void addServerAttributesListener(STServerListener listener)
	{
		_logger.entering(ServerWatcher.class.getName(), "addServerAttributesListener");

		// Copy-on-write: a new Vector replaces the field, so a dispatch loop already iterating the
		// old one is not disturbed. Adding the same listener twice delivers each event to it
		// twice.
		Vector temp = (Vector) _serverAttributesListeners.clone();
		temp.addElement(listener);
		_serverAttributesListeners = temp;
	}

	public synchronized void removeServerAttributesListener(STServerListener listener)
	{
		_logger.entering(ServerWatcher.class.getName(), "removeServerAttributesListener");
		Vector temp = (Vector) _serverAttributesListeners.clone();
		// removeElement drops only the first match, so a listener added twice stays registered
		// once.
		temp.removeElement(listener);
		_serverAttributesListeners = temp;
	}

	/**
	 * Pass event to each registered listener
	 * 
	 * @param event
	 */
	public void attrChanged(AttributeEvent event)
	{
		// Iterates a clone without locking; a listener added or removed during this loop takes
		// effect from the next event.
		Vector temp = (Vector) _serverAttributesListeners.clone();
		for (Enumeration enumeration = temp.elements(); enumeration.hasMoreElements();)
		{
			STServerListener current = (STServerListener) enumeration.nextElement();
			current.attrChanged(event);
		}
	}

	/**
	 * Pass event to each registered listener
	 * 
	 * @param event
	 */
	public void attrRemoved(AttributeEvent event)
	{
		_logger.entering(ServerWatcher.class.getName(), "attrRemoved");
		Vector temp = (Vector) _serverAttributesListeners.clone();
		for (Enumeration enumeration = temp.elements(); enumeration.hasMoreElements();)
		{
			STServerListener current = (STServerListener) enumeration.nextElement();
			current.attrRemoved(event);
		}

	}

	public void attrContentQueried(AttributeEvent event)
	{

	}

	public void queryAttrContentFailed(AttributeEvent event)
	{

	}

	public void subscribe()
	{
		// Does nothing before login. Calling it again after a successful call adds the same server
		// to the watch list again.
		if (_commService != null && _commService.isLoggedIn())
		{
			Login myLogin = _commService.getLogin();
			_stServer = myLogin.getServer();
			m_watchList.addItem(_stServer);
			_isSubscribed = true;
		}

	}

	public void unsubscribe()
	{
		if (_stServer != null)
		{
			// _stServer is kept after removal, so a later subscribe overwrites it with the current
			// login's server.
			m_watchList.removeItem(_stServer);
		}
		_isSubscribed = false;
	}

	public boolean isSubscribed()
	{
		return _isSubscribed;
	}

}
