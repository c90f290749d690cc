package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.locationawareness.LocationPreferencePage;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

public class PreferencesUtil
{
	private final static String PREFS_TELEPHONY = TelephonyAudioVideoPreferencePage.class.getName();
	private final static String PREFS_TELEPHONY_CONNECTIONS = TelephonyConnectionPreferencePage.class.getName();
	private final static String PREFS_TELEPHONY_NUMBERS = PreferredNumbersPreferencePage.class.getName();
	private final static String PREFS_CALL_WINDOW = CallWindowPreferencePage.class.getName();
	private static CallRoutingPreferencePage _callRoutingPreferences = null;
	private static String _callRoutingPreferencePageId = SametimeCallRoutingPreferencePage.class.getName();
	private static String _oldcallRoutingPreferencePageId = null;
	private static boolean _telephonyPreferencesEnabled = true;
	private static boolean _voicePreferencesEnabled = true;
	
	public static synchronized void disablePreferencesForSametimeEntry()
	{
		// Unlike disableTelephonyPreferences, this hides the voice page whatever the voice flag
		// says.
		disableTelephonyPreferences();
		DisplayLoop.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// disable voice preferences
				WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY);
			}
		});
	}
	
	public static synchronized void disableTelephonyPreferences()
	{
		// Only the first call after enabling does anything. The flag flips under the class lock
		// before the queued runnable runs.
		if (_telephonyPreferencesEnabled)
		{
			_telephonyPreferencesEnabled = false;
			
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run()
				{
					// disable general phone preferences
					WorkbenchAdapter.getInstance().filterPreferencePage(_callRoutingPreferencePageId);	WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY_CONNECTIONS);
					WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_CALL_WINDOW);
					// The numbers page stays visible when the telephony service is available.
					if (!CommunityAdapter.isTelephonyServiceAvailable()) WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY_NUMBERS);
					// The voice page is hidden only once both voice and telephony are disabled,
					// whichever of the two disable calls comes first. The flag is read when the
					// runnable runs, not when it is queued.
					if (_voicePreferencesEnabled == false) WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY);
				}
			});
		}
	}
	
	public static void disableVideoPreferences()
	{
		// no video preferences pages yet
	}
	
	public static synchronized void disableVoicePreferences()
	{
		if (_voicePreferencesEnabled)
		{
			_voicePreferencesEnabled = false;
			
			// While telephony is still enabled, hiding the voice page is left to
			// disableTelephonyPreferences.
			if (!_telephonyPreferencesEnabled)
			{
				DisplayLoop.getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						// disable voice preferences
						WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY);
					}
				});
			}
		}
	}
	
	public static void enablePreferredNumberPreferences()
	{
		// If the telephony UI is hidden, set the preferred numbers preference page as filtered.
		if (TelephonyUIPlugin.isHideTelephonyUI())
		{
			// This filters directly on the calling thread, whereas the else branch goes through
			// asyncExec.
			if (!WorkbenchAdapter.getInstance().isPreferencePageFiltered(PREFS_TELEPHONY_NUMBERS))
			{
				WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY_NUMBERS);
			}
		}
		else
		{
			DisplayLoop.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY_NUMBERS);
				}
			});
		}
	}
	
	public static synchronized void enableTelephonyPreferences()
	{
		// If the telephony UI is hidden, set the audio and video preference page as filtered.
		if (TelephonyUIPlugin.isHideTelephonyUI())
		{
			// While the telephony UI is hidden, only the voice page is filtered, directly on the
			// calling thread, and the enabled flag is left unchanged.
			if (!WorkbenchAdapter.getInstance().isPreferencePageFiltered(PREFS_TELEPHONY))
			{
				WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY);
			}
		}
		else
		{
			if (!_telephonyPreferencesEnabled)
			{
				_telephonyPreferencesEnabled = true;
				
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run()
					{
						
						//  enable general telephony preferences
						WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY);
						WorkbenchAdapter.getInstance().unfilterPreferencePage(_callRoutingPreferencePageId);
						WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY_CONNECTIONS);
						WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY_NUMBERS);
						WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_CALL_WINDOW);
						
						// Unfiltering all pages above would also show a replaced routing page, so
						// the previous one is hidden again.
						if (_oldcallRoutingPreferencePageId != null)
						{
							WorkbenchAdapter.getInstance().filterPreferencePage(_oldcallRoutingPreferencePageId);
						}
					}
				});
			}
		}
	}
	
	public static void enableVideoPreferences()
	{
		// no video preferences pages yet
		if (TelephonyUIPlugin.isHideTelephonyUI())  return;
	}
	
	public static synchronized void enableVoicePreferences()
	{
		// If the telephony UI is hidden, set the "Audio & Video" preference page as filtered.
		if (TelephonyUIPlugin.isHideTelephonyUI())
		{
			if (!WorkbenchAdapter.getInstance().isPreferencePageFiltered(PREFS_TELEPHONY))
			{
				WorkbenchAdapter.getInstance().filterPreferencePage(PREFS_TELEPHONY);
			}
		}
		else
		{
			if (!_voicePreferencesEnabled)
			{
				_voicePreferencesEnabled = true;
				
				// While telephony is enabled, nothing is queued; showing the voice page is left to
				// enableTelephonyPreferences.
				if (!_telephonyPreferencesEnabled)
				{
					DisplayLoop.getDisplay().asyncExec(new Runnable()
					{
						public void run()
						{
							// enable voice preferences
							WorkbenchAdapter.getInstance().unfilterPreferencePage(PREFS_TELEPHONY);
						}
					});
				}
			}
		}
	}
	
	public static synchronized CallRoutingPreferencePage getCallRoutingPreferencePage()
	{
		return _callRoutingPreferences;
	}
	
	public static synchronized String getCallRoutingPreferencePageId()
	{
		return _callRoutingPreferencePageId;
	}

	public static synchronized void setCallRoutingPreferencePage(CallRoutingPreferencePage preferencePage)
	{
		_callRoutingPreferences = preferencePage;
	}

	public static synchronized void setCallRoutingPreferencePageId(final String pageId)
	{
		// If the page is missing or the same as the current preference page, just return
		if ((pageId == null) || (pageId.equals(_callRoutingPreferencePageId)))  return;
	
		// Save the page id
		_oldcallRoutingPreferencePageId = _callRoutingPreferencePageId;
		final String oldPageId = _callRoutingPreferencePageId;
		// The previous id is kept so the queued runnable can hide the old page, and so
		// enableTelephonyPreferences can hide it again after re-enabling. The null or same-id
		// check above keeps the current page from being recorded as old and then hidden.
		_callRoutingPreferencePageId = pageId;
		LocationPreferencePage.setCallRoutingPreferencePageId(pageId);
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run()
			{
				// This runs later on the display thread and uses the old id captured when
				// queued, so each change hides its own previous page. The new page is shown
				// only while telephony preferences are enabled.
				WorkbenchAdapter.getInstance().filterPreferencePage(oldPageId);
				// If everything is supposed to be enabled, unfilter the page
				if (_telephonyPreferencesEnabled)  WorkbenchAdapter.getInstance().unfilterPreferencePage(pageId);
			}
		});
	}

	/**
	 * The administrator-managed preference store of the given plug-in, one per plug-in.
	 */
	public static synchronized com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore getManagedPreferenceStore(String pluginId)
	{
		com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore store = managedStores.get(pluginId);
		if (store == null) {
			store = new com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore(pluginId);
			managedStores.put(pluginId, store);
		}
		return store;
	}

	private static final java.util.Map<String, com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore> managedStores =
		new java.util.HashMap<String, com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore>();
}
