/*
 * Runs a background thread that queues live-name requests parsed from broker documents and hands
 * them one at a time to the resolver. processMessage queues one request for a whole list of names.
 * processWatch, processIgnore and processRefresh queue a single-name request for the first
 * partnerID. The broker client must be set before any document is processed, and the resolver must
 * be set before the thread executes requests. stopHandler ends the loop at its next check.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class handles processing the messages into resolve requests.
 *
 */
public class LiveNameMessageHandler extends Thread implements BridgeMessageHandler
{
	static final Logger		s_logger	= Logger.getLogger(LiveNameMessageHandler.class.getName());
	
	/**
	 * Set by run and cleared by stopHandler; volatile so the worker thread sees a stop made from
	 * another thread.
	 */
	private volatile boolean			_started;
	private volatile boolean			_stopped = false;
	private LiveNameResolver _resolver = null;
	private BridgeBrokerClient _bbc = null;
	
	private String m_commId = null;
	
	/**
	 * Used as a first-in, first-out queue shared between the posting threads and the worker
	 * thread.
	 */
	private Stack<LiveNameResolutionRequest> _resolutionRequests;

	// Request types
	static final int WATCH = 0;
	/**
	 * WATCH, IGNORE and REFRESH are the codes LiveNameWatchRequest switches on; name lists go
	 * through LiveNameResolveRequest instead.
	 */
	static final int IGNORE = 1;
	static final int REFRESH = 2;
	static final int RESOLVE = 3;
	
	public LiveNameMessageHandler()
	{
		super("LiveNameMessageHandler requests processing thread");
		_started = false;

		_resolutionRequests = new Stack<LiveNameResolutionRequest>();
	}

	public void stopHandler()
	{
		_stopped = true;
		_started = false;
	}

	public void setBrokerClient(BridgeBrokerClient bbc)
	{
		_bbc = bbc;
	}

	@Override
	public void processMessage(Document doc)
	{
		// Build the message and add it to the queue.
		Element requests = (Element) doc.getElementsByTagName("lookupNames").item(0);
		// The stringArray is searched only inside lookupNames, while capabilitySubscribe is
		// searched anywhere in the document.
		requests = (Element) requests.getElementsByTagName("stringArray").item(0);
		Element subscribeEl = (Element) doc.getElementsByTagName("capabilitySubscribe").item(0);
		
		// With no name array, nothing is queued.
		if (requests == null)
		{
			if (s_logger.isLoggable(Level.FINE))
				s_logger.fine("stringArray element missing from liveNameResolve request");
			return;
		}

		String names[] = XMLUtilities.parseStringArray(requests);
		
		// A missing capabilitySubscribe means subscribe; parseBoolean gives false for any text
		// other than "true", ignoring case.
		boolean subscribe = true;
		if (subscribeEl == null)
		{
			if (s_logger.isLoggable(Level.FINE))
				s_logger.fine("capabilitySubscribe element missing from liveNameResolve request");
		}
		else
			subscribe = Boolean.parseBoolean(subscribeEl.getTextContent());
		
		// If a subscribe is in a resolve request, make sure the state is correctly set
		// in the bridge's listener.
		for (String name : names)
			_bbc.getBridgeLiveNameListener().setCapabilitySubscription(name, subscribe);

		LiveNameResolveRequest rr = new LiveNameResolveRequest(names);
		postResolverRequest(rr);
	}

	private void processOneUser(Document doc, int type)
	{
		Element person = (Element) doc.getElementsByTagName("partnerID").item(0);
		// The partner name is the text of partnerID's first child node.
		String name = person.getFirstChild().getNodeValue();
		String commId = getCommunityId();

		// If a subscribe is in a watch request, make sure the state is correctly set
		// in the bridge's listener.
		Element subEl = (Element) person.getElementsByTagName("capabilitySubscribe").item(0);
		boolean subscribe = true;
		// Only a watch reads capabilitySubscribe, here nested under partnerID; ignore and refresh
		// leave the listener's subscription state unchanged.
		if (type == WATCH)
		{
			subscribe = (subEl == null) ? true : Boolean.parseBoolean(subEl.getTextContent());
			_bbc.getBridgeLiveNameListener().setCapabilitySubscription(name, subscribe);
		}

		LiveNameWatchRequest rr = new LiveNameWatchRequest(type, name, commId);
		postResolverRequest(rr);
	}

	public void processWatch(Document doc)
	{
		processOneUser(doc, WATCH);
	}

	public void processIgnore(Document doc)
	{
		processOneUser(doc, IGNORE);
	}

	public void processRefresh(Document doc)
	{
		processOneUser(doc, REFRESH);
	}

	private String getCommunityId()
	{
		// Read from the broker client's server data on first use and kept; if the entry is
		// missing, the lookup repeats on the next call.
		if (m_commId == null)
			m_commId = (String) _bbc.getServerData().get("communityID");
		return m_commId;
	}
	
	public void setResolver(LiveNameResolver resolver)
	{
		_resolver = resolver;
	}

	protected void postResolverRequest(LiveNameResolutionRequest rr)
	{
		if (s_logger.isLoggable(Level.FINE))
			s_logger.fine("Posting request for LiveNameMessageHandler " + rr);
		// Inserting at the bottom while run pops from the top keeps arrival order: after posting A
		// then B the stack is [B, A], and pop returns A first.
		_resolutionRequests.insertElementAt(rr, 0);
	}

	public void run()
	{
		if (s_logger.isLoggable(Level.FINE))
			s_logger.fine("LiveNameMessageHandler thread started");
		_started = true;
		while (_started && !_stopped)
		{
			try {
				// Drains every queued request, then sleeps 250 ms, so a request posted while the
				// thread is idle waits at most about that long.
				while (_resolutionRequests.size() != 0)
				{
					LiveNameResolutionRequest rr = _resolutionRequests.pop();
					if (s_logger.isLoggable(Level.FINE))
						s_logger.fine("LiveNameMessageHandler thread processing request (" + _resolutionRequests.size()
								+ ") " + rr);
					rr.execute(_resolver);
				}
				sleep(250);
			}
			catch (Exception e)
			{
				if (s_logger.isLoggable(Level.FINE))
					s_logger.fine("LiveNameMessageHandler thread " + e.getClass().getName() + ": " + e.getMessage());
			}
		}
		if (s_logger.isLoggable(Level.FINE))
			s_logger.fine("LiveNameMessageHandler thread terminated");
	}
}
