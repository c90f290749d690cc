/*
 * Exposes each log text as a public static String that Eclipse's NLS fills from the logmessages
 * properties bundle when the class is first loaded. Code reads LogMessages fields directly and can
 * format arguments with NLS.bind.
 */
package com.ibm.collaboration.realtime.location.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the location awareness log strings.
 */
public final class LogMessages extends NLS
{
	/**
	 * Base name of the properties files, found through the class loader; NLS also tries
	 * locale-suffixed variants of it before falling back to the base file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.location.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly. A field with no key gets a
	 * placeholder text from NLS instead of null.
	 */
	public static String EclipsePlugin_0;
	public static String EclipsePlugin_108;
	public static String EclipsePlugin_112;
	public static String EclipsePlugin_114;
	public static String EclipsePlugin_130;
	public static String EclipsePlugin_131;
	public static String EclipsePlugin_132;
	public static String EclipsePlugin_133;
	public static String EclipsePlugin_134;
	public static String EclipsePlugin_135;
	public static String EclipsePlugin_150;
	public static String EclipsePlugin_153;
	public static String EclipsePlugin_154;
	public static String EclipsePlugin_158;
	public static String EclipsePlugin_160;
	public static String EclipsePlugin_169;
	public static String EclipsePlugin_170;
	public static String EclipsePlugin_173;
	public static String EclipsePlugin_174;
	public static String EclipsePlugin_175;
	public static String EclipsePlugin_178;
	public static String EclipsePlugin_179;
	public static String EclipsePlugin_180;
	public static String EclipsePlugin_181;
	public static String EclipsePlugin_182;
	public static String EclipsePlugin_183;
	public static String EclipsePlugin_185;
	public static String EclipsePlugin_191;
	public static String EclipsePlugin_192;
	public static String EclipsePlugin_193;
	public static String EclipsePlugin_199;
	/**
	 * Fields are listed in ASCII order of name, so numbered ones sort as text: _2 follows _199 and
	 * _3 follows _295. Keep that order when adding keys.
	 */
	public static String EclipsePlugin_2;
	public static String EclipsePlugin_200;
	public static String EclipsePlugin_201;
	public static String EclipsePlugin_202;
	public static String EclipsePlugin_216;
	public static String EclipsePlugin_217;
	public static String EclipsePlugin_220;
	public static String EclipsePlugin_222;
	public static String EclipsePlugin_223;
	public static String EclipsePlugin_225;
	public static String EclipsePlugin_248;
	public static String EclipsePlugin_249;
	public static String EclipsePlugin_252;
	public static String EclipsePlugin_253;
	public static String EclipsePlugin_254;
	public static String EclipsePlugin_262;
	public static String EclipsePlugin_264;
	public static String EclipsePlugin_266;
	public static String EclipsePlugin_269;
	public static String EclipsePlugin_276;
	public static String EclipsePlugin_280;
	public static String EclipsePlugin_281;
	public static String EclipsePlugin_282;
	public static String EclipsePlugin_287;
	public static String EclipsePlugin_288;
	public static String EclipsePlugin_295;
	public static String EclipsePlugin_3;
	public static String EclipsePlugin_300;
	public static String EclipsePlugin_302;
	public static String EclipsePlugin_36;
	public static String EclipsePlugin_43;
	public static String EclipsePlugin_44;
	public static String EclipsePlugin_46;
	public static String EclipsePlugin_47;
	public static String EclipsePlugin_48;
	public static String EclipsePlugin_49;
	public static String EclipsePlugin_50;
	public static String EclipsePlugin_54;
	public static String EclipsePlugin_58;
	public static String EclipsePlugin_76;
	public static String EclipsePlugin_82;
	/**
	 * Fields must stay public, static and non-final, because NLS assigns them by reflection.
	 */
	public static String couldNotParseTime;
	public static String current_location;
	public static String found_and_removed_old_config;
	public static String getDefaultLocalIpAddrCalled;
	public static String getHostAddress;
	public static String getHostAddressFailed;
	public static String getHostAddressReturnedIPv4;
	public static String getHostAddressReturnedIPv6;
	public static String last_selected_in_configs;
	public static String last_selected_location;
	public static String locprofconfigs_size;
	public static String macBlockEntering;
	public static String macBlockGetByName;
	public static String macBlockIsIPv4;
	public static String macBlockIsIPv6;
	public static String macBlockServerHost;
	public static String manualmode_on_run_init;
	public static String noAdvancedLicense;
	public static String noUtf8;
	public static String no_last_selected_found;
	public static String optin_and_manual_print;
	public static String updating_config_with_name;
	public static String updating_location_with_actualTzId;

	/**
	 * Runs once, when the class is first used, so every field holds its text before any other code
	 * can read it.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private, so the class only holds static texts and is never instantiated.
	 */
	private LogMessages()
	{
		super();
	}
}
