/*
 * Translates location notifications from the DOM browser engine into the application's
 * LocationEvent and forwards them to a wrapped listener. changed copies the event, calls the
 * listener and writes its doit choice back. changing also percent-decodes the URL for the
 * listener, and it first checks the wrapping Browser's "openlink" listeners on anchors; when one
 * of them claims the location by protocol or expression, the navigation is cancelled and the
 * wrapped listener is not called. isUTF8Url is a separate string check that neither handler calls.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserEventDescriptor;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.dombrowser.browser.LocationEvent;
import com.ibm.rcp.dombrowser.browser.LocationListener;

import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocationListenerWrapper implements LocationListener
{
	private static final Logger logger = Logger.getLogger(LocationListenerWrapper.class.getName());

	private final com.ibm.collaboration.realtime.browser.LocationListener _listener;
	private final Browser _wrapperBrowser;

	public LocationListenerWrapper(Browser wrapperBrowser, com.ibm.collaboration.realtime.browser.LocationListener listener)
	{
		_wrapperBrowser = wrapperBrowser;
		_listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.LocationListener getListener()
	{
		return _listener;
	}

	public void changed(LocationEvent event)
	{
		com.ibm.collaboration.realtime.browser.LocationEvent le = new com.ibm.collaboration.realtime.browser.LocationEvent(
				_wrapperBrowser);
		le.data = event.data;
		le.display = event.display;
		le.doit = event.doit;
		le.location = event.location;
		le.time = event.time;
		_listener.changed(le);

		// Copying doit back lets the wrapped listener veto the change by setting it to false.
		event.doit = le.doit;
	}

	public void changing(LocationEvent event)
	{
		com.ibm.collaboration.realtime.browser.LocationEvent le = new com.ibm.collaboration.realtime.browser.LocationEvent(
				_wrapperBrowser);
		le.data = event.data;
		le.display = event.display;
		le.doit = event.doit;

		String url = event.location;
		// For example "a+b%20c" is rewritten to "a%2bb%20c" and decodes to "a+b c", while plain
		// decoding would have given "a b c".
		try
		{
			// keep literal '+' characters from being decoded to spaces
			url = URLDecoder.decode(url.replaceAll("\\+", "%2b"), "UTF-8");
		}
		catch (Exception e)
		{
			// If UTF-8 decoding throws, for instance on a malformed % sequence, non-Mac platforms
			// retry with the file.encoding default charset; on Mac, url keeps its undecoded value.
			if (!OSUtils.isMac())
			{
				try
				{
					url = URLDecoder.decode(url, System.getProperty("file.encoding"));
				}
				catch (Throwable t)
				{
					//Back off to not translating the URL
					if (logger.isLoggable(Level.WARNING))
					{
						// Only a warning is logged and url stays exactly as the engine reported
						// it.
						logger.log(Level.WARNING, t.getMessage());
					}
				}
			}
		}

		le.location = url;
		le.time = event.time;

		// if we have a listener registered for openlink on anchor then we don't allow this event
		boolean performListen = true;

		// Looks up listeners registered for "openlink" on "a" elements; a null result skips the
		// check and the event goes to the wrapped listener.
		BrowserEventDescriptor[] events = _wrapperBrowser.getEventListeners("openlink", null, "a");
		if (events != null)
		{
			for (int i = 0; i < events.length; i++)
			{
				// A descriptor with a non-empty protocols property is tested by protocol alone,
				// and only descriptors without one fall back to their expression; both tests use
				// the raw event.location, not the decoded url.
				String protocols = events[i].getProperty("protocols");
				if (protocols != null && protocols.length() > 0)
				{
					if (Browser.matchesProtocol(event.location, events[i].getProperty("protocols")))
					{
						// The loop does not stop here, but once performListen is false no later
						// descriptor can set it back to true.
						performListen = false;
					}
				}
				else if (events[i].hasExpression() && events[i].matchesExpression(event.location))
				{
					performListen = false;
				}
			}
		}

		if (performListen)
		{
			_listener.changing(le);
			event.doit = le.doit;
		}
		else
		{
			// The engine navigation is cancelled without consulting the wrapped listener.
			event.doit = false;
		}
	}

	// true if the URL contains any non-ASCII character
	public boolean isUTF8Url(String url)
	{
		// "café" returns true because 'é' is 233, above 127; an empty string returns false.
		for (int i = 0; i < url.length(); i++)
		{
			if (url.charAt(i) > 127)
				return true;
		}
		return false;
	}
}
