/*
 * Supplies default values for the exchange plugin's preference store, which apply only where no
 * value has been set. Three keys are seeded: the storage identifier, a boolean flag keyed by that
 * same identifier, and the transcript folder.
 */
package com.ibm.collaboration.realtime.exchange;

import com.ibm.collaboration.realtime.exchange.storage.outlook.OutlookSession;
import com.ibm.collaboration.realtime.exchange.strings.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Initializes outlook preferences.
 */
public class OutlookPreferenceInitializer extends AbstractPreferenceInitializer
{

	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(ExchangePlugin.class.getPackage().getName());

	/** Name of transcript storage provider implementation */
	public static final String STORAGEID = OutlookSession.class.getName();

	/**
	 * Initializes preferences
	 */
	public void initializeDefaultPreferences()
	{
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(OutlookPreferenceInitializer.class.getName(), "initializeDefaultPreferences");
		}

		final Preferences pluginPrefs = ExchangePlugin.getDefault().getPluginPreferences();

		pluginPrefs.setDefault("ExchangeStorageId", STORAGEID);
		// The key here is the storage class name itself; OutlookPreferenceListExtension.isVisible
		// reads this flag, so its default of true shows that section unless a stored value says
		// otherwise.
		pluginPrefs.setDefault(STORAGEID, true);
		pluginPrefs.setDefault("ExchangeTranscriptFolder", Messages.exampleTranscriptFolder);

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(OutlookPreferenceInitializer.class.getName(), "initializeDefaultPreferences");
		}
	}
}
