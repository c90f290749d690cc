package com.ibm.collaboration.realtime.core;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin main class for the core plugin.
 *
 */
public class CorePlugin extends Plugin
{
	/**
	 * Set by the constructor and cleared by stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static CorePlugin plugin;
	/** ID of the plugin */
	public final static String PLUGIN_ID = "com.ibm.collaboration.realtime.core"; //$NON-NLS-1$
	
	/** Property used to specify an ordered set of ServiceHub listener class that SHOULD be created first.*/
	public final static String PROP_PREFERRED_SVC_HUB_LISTENERS = "preferredServiceHubListeners";
	private List prefSvcHubListeners;
	
	public CorePlugin()
	{
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);
		plugin = null;
	}

	public static CorePlugin getDefault()
	{
		return plugin;
	}
	
	/**
	 * @return Returns an ordered set of ServiceHub listener class that SHOULD be created first..
	 */
	public List getPreferredServiceHubListeners()
	{
		// Parsed once and cached, so later preference changes are not seen. An empty preference
		// leaves the cache null, so it is read again on every call.
		if ( prefSvcHubListeners == null )
		{
			String val = getPluginPreferences().getString( PROP_PREFERRED_SVC_HUB_LISTENERS );
			if ( val != null && val.length() > 0 )
			{
				// comma separated list
				StringTokenizer tokenizer = new StringTokenizer( val, "," );
				prefSvcHubListeners = new ArrayList( tokenizer.countTokens() );
				while ( tokenizer.hasMoreTokens() )
				{
					prefSvcHubListeners.add( tokenizer.nextToken() );	 	
				}
			}	
		}
		
		// Null, not an empty list, when the preference is empty.
		return prefSvcHubListeners;
	}

	/** Whether n-way chats are kept as persistent chats (preference "imPersistentChatEnabled"). */
	public boolean isImPersistentChatEnabled()
	{
		return getPluginPreferences().getBoolean( "imPersistentChatEnabled" ); //$NON-NLS-1$
	}

	/** Whether emoticons are shown as emoji (preference "useEmoji"). */
	public boolean useEmoji()
	{
		return getPluginPreferences().getBoolean( "useEmoji" ); //$NON-NLS-1$
	}
}
