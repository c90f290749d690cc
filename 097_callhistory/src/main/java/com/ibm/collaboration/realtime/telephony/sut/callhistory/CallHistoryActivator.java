package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.phonebook.IPhoneBookIntg;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.ui.CallHistoryWindow;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.platform.IShutdownListener;
import com.ibm.rcp.platform.PersonalityPlatform;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator. The constructor makes the instance available through getDefault. Call history
 * is wired up only when one of the SUT, SUT Lite or FPCC modes is enabled.
 */
public class CallHistoryActivator extends RtcUIPlugin implements IShutdownListener {
	private IPhoneBookIntg _phoneBookIntg;

	/**
	 * Keeps initialize idempotent, so the shutdown listener is added at most once even when both
	 * start and a SUT Lite event call it.
	 */
	private boolean _initialized = false;

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.sut.callhistory"; //$NON-NLS-1$

	// Singleton plugin instance and logger
	private static CallHistoryActivator s_plugin;
	private static Logger s_logger;

	// Boolean and integer options are cached after first read from the preference store
	private static Integer _maximumDays;
	/**
	 * Nothing in this class resets these caches, so a preference changed after its first read is
	 * not seen by these getters.
	 */
	private static Integer _maximumDisplay;
	private static Boolean _showUnansweredCalls;
	private static Boolean _showDuration;
	private static Boolean _showCompany;
	private static Boolean _showPhoneNumber;
	private static Boolean _showSetUnanswered;
	private static Integer _dateFormat;

	static final String IMAGE_CALL_HISTORY 		= "images/oneUI/ST9_window_title_history.png";
	static final String IMAGE_CALL_HISTORY_32 	= "images/oneUI/ST9_window_title_history_32px.png";
	static final String ICON_CALL_HISTORY 		= "images/CallHistory.ico";

	static final int DEFAULT_MAXIMUM_DAYS    =  14;
	static final int DEFAULT_MAXIMUM_DISPLAY = 100;

	/**
	 * The instance is stored here rather than in start, so getDefault works before start has run.
	 */
	public CallHistoryActivator() {
		setupDefault(this);
	}

	private static void setupDefault(CallHistoryActivator plugin) {
		s_plugin = plugin;

	}

	/**
	 * Package-private so the message listener can enable call history when SUT Lite is switched on
	 * after the plug-in started.
	 */
	void initialize() {
		if (!_initialized) {
			_initialized = true;
			PersonalityPlatform.addShutdownListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// If none of these modes is on at start, initialize runs later from
		// CallHistoryMessageEventListener on SutLiteEnabled or FpccEnabled.
		if (PlatformUtil.isSutEnabled() || TelephonyCoreUtil.isSutLiteEnabled() || PlatformUtil.isFPCCEnabled()) {
			initialize();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}


	public static CallHistoryActivator getDefault() {
		return s_plugin;
	}


	public Image getIcon() {
		return getImage(IMAGE_CALL_HISTORY);
	}

	public Image getIcon32() {
		return getImage(IMAGE_CALL_HISTORY_32);
	}

	/**
	 * Returns null if the image cannot be loaded. Misses are not cached, so every call for a
	 * missing path tries the bundle again.
	 */
	public Image getImage(String imagePath) {
		// If not already present in the image registry, get from the Bundle/FileSystem and cache
		Image image = getImageRegistry().get(imagePath);
		if (image == null) {
			image = ImageCache.getImage(this, imagePath);
			if (image != null) {
				getImageRegistry().put(imagePath, image);
			}
		}

		return image;
	}


	public static Logger getLogger() {
		if (s_logger == null) {
			s_logger = Logger.getLogger(CallHistoryActivator.class.getPackage().getName());
		}

		return s_logger;
	}


	/**
	 * Returns the current phone book extension.
	 *
	 * @return	the current phone book extension, may be null
	 */
	public IPhoneBookIntg getPhoneBook() {
		// A null result is not cached, so while no phone book loads, each call searches the
		// extension registry again.
		if (_phoneBookIntg == null) {
			_phoneBookIntg = loadPhoneBook();
		}
		return _phoneBookIntg;
	}


	public int getMaximumDays() {
		if (_maximumDays == null) {
			int maxDays = getPreferenceStore().getInt("maximumDays");
			// A missing key reads as 0, so an unset or non-positive value becomes 14 days.
			_maximumDays = (maxDays <= 0) ? new Integer(DEFAULT_MAXIMUM_DAYS) : new Integer(maxDays);
		}

		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().fine("Maximum age for call history (in days): " + _maximumDays);
		}

		return _maximumDays;
	}


	public int getMaximumDisplay() {
		if (_maximumDisplay == null) {
			int maxDisplay = getPreferenceStore().getInt("maximumDisplay");
			// An unset or non-positive value becomes 100 entries.
			_maximumDisplay = (maxDisplay <= 0) ? new Integer(DEFAULT_MAXIMUM_DISPLAY) : new Integer(maxDisplay);
		}

		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().fine("Maximum number of call logs to display: " + _maximumDisplay);
		}

		return _maximumDisplay;
	}


	public int getDateFormat() {
		if (_dateFormat == null) {
			int dateFormat = getPreferenceStore().getInt("dateFormat");
			// Values outside 0..3 fall back to format 0
			_dateFormat = (dateFormat < 0 || dateFormat >= 4) ? new Integer(0) : new Integer(dateFormat);
		}

		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().fine("Date format for call history: " + _dateFormat);
		}

		return _dateFormat.intValue();
	}


	/**
	 * <p>Get the ID (category) of the view filter that was last set by the user.
	 * This is only remembered if the saveViewFilter preference is set.</p>
	 *
	 * @return	ID of the view filter that was last set by the user, or 0
	 * 			if no choice was saved
	 */
	public int getViewFilter() {
		IPreferenceStore prefs = getPreferenceStore();

		// With saveViewFilter off, 0 is returned even if a viewFilter value is stored.
		if (prefs.getBoolean("saveViewFilter")) {
			return prefs.getInt("viewFilter");
		} else {
			return 0;
		}
	}


	/**
	 * <p>Set and save the ID (category) the currently selected view filter.
	 * This is only remembered if the saveViewFilter preference is set.</p>
	 *
	 * @param	filter choice (ID)
	 */
	public void setViewFilter(int filter) {
		IPreferenceStore prefs = getPreferenceStore();

		// With saveViewFilter off, the choice is dropped and nothing is written.
		if (prefs.getBoolean("saveViewFilter")) {
			prefs.setValue("viewFilter", filter);

			// Persists right away, so the choice survives an abrupt exit.
			saveConfig();
		}
	}


	/**
	 * <p>Are unanswered calls shown in the call history window?</p>
	 *
	 * @return	true, if unanswered calls in the call history window are shown
	 */
	public boolean isShowUnansweredCalls() {
		// A missing key reads as false, so the option is off unless set.
		if (_showUnansweredCalls == null) {
			boolean isShow = getPreferenceStore().getBoolean("showUnansweredCalls");
			_showUnansweredCalls = new Boolean(isShow);
		}

		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().fine("Show unanswered calls: " + _showUnansweredCalls);
		}

		return _showUnansweredCalls;
	}


	/**
	 * <p>Is the duration in calls shown in the call history window?</p>
	 *
	 * @return	true, if the duration the calls in the call history window is shown
	 */
	public boolean isShowDuration() {
		if (_showDuration == null) {
			boolean isShow = getPreferenceStore().getBoolean("showDuration");
			_showDuration = new Boolean(isShow);
		}

		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().fine("Show duration: " + _showDuration);
		}

		return _showDuration;
	}


	/**
	 * <p>Is the company name in calls shown in the call history window?</p>
	 *
	 * @return	true, if the company name in calls in the call history window is shown
	 */
	public boolean isShowCompany() {
		if (_showCompany == null) {
			boolean isShow = getPreferenceStore().getBoolean("showCompany");
			_showCompany = new Boolean(isShow);
		}

		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().fine("Show company name: " + _showCompany);
		}

		return _showCompany;
	}


	/**
	 * <p>Is the phone number in calls shown in the call history window?</p>
	 *
	 * @return	true, if the phone number in calls in the call history window is shown
	 */
	public boolean isShowPhoneNumber() {
		if (_showPhoneNumber == null) {
			boolean isShow = getPreferenceStore().getBoolean("showPhoneNumber");
			_showPhoneNumber = new Boolean(isShow);
		}

		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().fine("Show phone number: " + _showPhoneNumber);
		}

		return _showPhoneNumber;
	}


	/**
	 * <p>Is the 'set unanswered' feature in the call history window shown?</p>
	 *
	 * @return	true, if the 'set unanswered' feature in the call history window is shown
	 */
	public boolean isShowSetUnanswered() {
		if (_showSetUnanswered == null) {
			boolean isShow = getPreferenceStore().getBoolean("showSetUnanswered");
			_showSetUnanswered = new Boolean(isShow);
		}

		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().fine("Show set unanswered: " + _showSetUnanswered);
		}

		return _showSetUnanswered;
	}


	/*
	 * (non-Javadoc)
	 * @see com.ibm.rcp.platform.IShutdownListener#handleShutdown()
	 */
	public boolean handleShutdown() {
		// Always returns true after the window has handled shutdown.
		CallHistoryWindow.handleShutdown();
		return true;
	}


	/**
	 * Walks phoneBookIntg extensions in registry order and returns the first element whose class
	 * instantiates. Failures are logged as warnings and the next element is tried. Returns null
	 * when none succeeds.
	 */
	private IPhoneBookIntg loadPhoneBook() {
		final String pluginId = getBundle().getSymbolicName();

		// The extension point id is qualified by this bundle's symbolic name.
		final IExtensionPoint exPt = Platform.getExtensionRegistry().getExtensionPoint(pluginId, "phoneBookIntg");  //$NON-NLS-1$
		if (exPt != null) {
			IExtension ext[] = exPt.getExtensions();
			if (ext != null) {
				// Take the first one
				for (int curExt = 0; curExt < ext.length; curExt++) {
					IConfigurationElement configElems[] = ext[curExt].getConfigurationElements();
					for (int curElem = 0; curElem < configElems.length; curElem++) {
						try {
							return (IPhoneBookIntg) configElems[curElem]
								.createExecutableExtension("class"); //$NON-NLS-1$
						} catch (Exception e) {
							final String msg = MessageFormat.format(Messages.error_unable_to_load_phonebook,
								new Object[] { configElems[curElem].getAttribute("class") }); //$NON-NLS-1$
							getLogger().log(Level.WARNING, msg, e);
						}
					}
				}
			}
		}

		return null;
	}
}
