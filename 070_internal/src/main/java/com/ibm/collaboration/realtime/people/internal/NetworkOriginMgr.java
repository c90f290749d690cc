package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.strings.LogMessages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;
import org.xml.sax.InputSource;

/**
 * Manages contact network origin information.
 * 
 */
public class NetworkOriginMgr
{
	// Logger
	private final static Logger logger = Logger.getLogger(NetworkOriginMgr.class.getPackage().getName());

	/**
	 * The file is looked up relative to the root of the people plugin bundle.
	 */
	private static final String NET_ORIGIN_CONFIG = "network_origin_config.xml"; //$NON-NLS-1$

	private List<NetworkOriginConfig> netOriginConfigs;

	/**
	 * Created once when the class loads. getInstance always returns this same object.
	 */
	private static NetworkOriginMgr nooMgr = new NetworkOriginMgr();

	/**
	 * Returns the network origin manager for this system.
	 * 
	 * @return NetworkOriginMgr.
	 */
	public static NetworkOriginMgr getInstance()
	{
		return nooMgr;
	}

	// Note: This provider map is not cleaned up
	// Maybe we should limit size and use LRU
	private final Hashtable<String, NetworkOriginStatusProvider> statusProviders = new Hashtable<String, NetworkOriginStatusProvider>();

	/**
	 * Returns the icon for this URL. No icon is currently provided.
	 * 
	 * @param iconUrl Icon URL.
	 * @return Image, always null.
	 */
	Image getIcon(String iconUrl)
	{
		return null;
	}

	/**
	 * Returns the network origin status provider for this icon
	 */
	NetworkOriginStatusProvider getStatusProvider(String iconUrl)
	{
		// Creating a provider starts its background info job from the constructor. A URL's first
		// request therefore triggers the fetch, and later requests share the cached result.
		NetworkOriginStatusProvider provider = statusProviders.get(iconUrl);
		if (provider == null)
		{
			provider = new NetworkOriginStatusProvider(iconUrl);
			statusProviders.put(iconUrl, provider);
		}
		return provider;
	}

	/**
	 * Returns TRUE if this person is from an external network.
	 * 
	 * @param person Person.
	 * @return boolean.
	 */
	public boolean isFromExternalNetwork(PersonInternal person)
	{
		boolean result = false;
		// Any non-null origin name marks the person external, whatever its content.
		String data = (String) person.getData("NetworkOriginName");
		if (data != null)
		{
			result = true;
		}
		return result;
	}

	/**
	 * Returns TRUE if this person is from the specified external network.
	 * 
	 * @param person Person.
	 * @param name Network origin name.
	 * @return boolean.
	 */
	public boolean isFromExternalNetwork(PersonInternal person, String name)
	{
		boolean result = false;
		String data = (String) person.getData("NetworkOriginName");
		if (data != null)
		{
			// A null name always gives false.
			if (data.equals(name))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the associated network origin configuration.
	 * 
	 * @param domain Domain.
	 * @return NetworkOriginConfig. Note: this returns null if not found.
	 */
	NetworkOriginConfig getNetworkOriginConfig(String domain)
	{
		NetworkOriginConfig result = null;

		// Loaded lazily on the first lookup. If loading fails the field stays null, so every later
		// call tries the load again.
		if (netOriginConfigs == null)
		{
			loadNetworkOriginConfig();
		}
		// the configuration may have failed to load
		if (netOriginConfigs == null)
		{
			return result;
		}
		// The first config whose domain matches wins, so parser order decides between overlapping
		// domains.
		Iterator<NetworkOriginConfig> cursor = netOriginConfigs.iterator();
		while (cursor.hasNext())
		{
			NetworkOriginConfig config = cursor.next();
			if (config.matchesDomain(domain))
			{
				result = config;
				break;
			}
		}
		return result;
	}

	/*
	 * Load the network origin configuration from file.
	 */
	private void loadNetworkOriginConfig()
	{
		try
		{
			NetworkOriginConfigParser parser = new NetworkOriginConfigParser();
			// When the file is absent, getInputStream returns null and the reader constructor
			// throws NullPointerException. That lands in the catch below as a logged warning.
			parser.parse(getInputSource(NET_ORIGIN_CONFIG));
			netOriginConfigs = parser.getNetworkOriginConfigs();
		}
		catch (Exception e)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, LogMessages.NetworkOriginMgr_1 + NET_ORIGIN_CONFIG, e);
			}
		}
	}

	/*
	 * Return an input source for this file name.
	 */
	private InputSource getInputSource(String fileName) throws IOException
	{
		InputStream stream = getInputStream(fileName);
		// Decoded as UTF-8 whatever the platform default is.
		InputStreamReader reader = new InputStreamReader(stream, "UTF8"); //$NON-NLS-1$
		return new InputSource(reader);
	}

	/*
	 * Return an input stream for this file name.
	 */
	private InputStream getInputStream(String fileName) throws IOException
	{
		InputStream stream = null;

		IPath path = new Path(fileName);
		// FileLocator.find returns null when the bundle has no such file.
		URL url = FileLocator.find(PeoplePlugin.getDefault().getBundle(), path, null);
		if (url != null)
		{
			stream = url.openStream();
		}
		return stream;
	}
}
