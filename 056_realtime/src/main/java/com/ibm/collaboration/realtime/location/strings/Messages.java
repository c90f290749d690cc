/*
 * Exposes each user interface text as a public static String that Eclipse's NLS fills from the
 * messages properties bundle on first load. It follows the same scheme as LogMessages but uses a
 * separate bundle.
 */
package com.ibm.collaboration.realtime.location.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the location awareness user interface strings.
 */
public final class Messages extends NLS
{
	/**
	 * Base name of the interface strings; locale-suffixed properties files sit beside it, and a
	 * text missing from a translation falls back to the base file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.location.strings.messages"; //$NON-NLS-1$

	/**
	 * Field names are the bundle keys and must match them exactly. Fields are in ASCII order of
	 * name, so uppercase-led names such as CURRENT_LOC_PREFIX come before City, and all lowercase
	 * names follow.
	 */
	public static String BySelectingthis;
	/**
	 * Any of these texts that holds {0}-style placeholders has to go through NLS.bind. For
	 * example, NLS.bind("at {0}", "x") gives "at x", while the text read directly keeps the
	 * placeholder.
	 */
	public static String CURRENT_LOC_PREFIX;
	public static String City;
	public static String City_Text_Tooltip;
	public static String Country;
	public static String Country_Text_Tooltip;
	/**
	 * Renaming a field without renaming its key in every properties file leaves the field with the
	 * missing-message placeholder from NLS.
	 */
	public static String LinuxNativeNetInfo_52;
	public static String LocationAwarenessPlugIn_100;
	public static String LocationAwarenessPlugIn_104;
	public static String LocationAwarenessPlugIn_105;
	public static String LocationAwarenessPlugIn_107;
	public static String LocationAwarenessPlugIn_108;
	public static String LocationAwarenessPlugIn_109;
	public static String LocationAwarenessPlugIn_110;
	public static String LocationAwarenessPlugIn_111;
	public static String LocationAwarenessPlugIn_112;
	public static String LocationAwarenessPlugIn_113;
	public static String LocationAwarenessPlugIn_114;
	public static String LocationAwarenessPlugIn_115;
	public static String LocationAwarenessPlugIn_118;
	public static String LocationAwarenessPlugIn_120;
	public static String LocationAwarenessPlugIn_130;
	public static String LocationAwarenessPlugIn_131;
	public static String LocationAwarenessPlugIn_134;
	public static String LocationAwarenessPlugIn_135;
	public static String LocationAwarenessPlugIn_160;
	public static String LocationAwarenessPlugIn_163;
	public static String LocationAwarenessPlugIn_165;
	public static String LocationAwarenessPlugIn_166;
	public static String LocationAwarenessPlugIn_178;
	public static String LocationAwarenessPlugIn_197;
	public static String LocationAwarenessPlugIn_198;
	public static String LocationAwarenessPlugIn_199;
	public static String LocationAwarenessPlugIn_208;
	public static String LocationAwarenessPlugIn_209;
	public static String LocationAwarenessPlugIn_211;
	public static String LocationAwarenessPlugIn_214;
	public static String LocationAwarenessPlugIn_217;
	public static String LocationAwarenessPlugIn_225;
	public static String LocationAwarenessPlugIn_26;
	public static String LocationAwarenessPlugIn_27;
	public static String LocationAwarenessPlugIn_28;
	public static String LocationAwarenessPlugIn_29;
	public static String LocationAwarenessPlugIn_30;
	/**
	 * Numbered keys sort as text, so _309 sits between _30 and _33.
	 */
	public static String LocationAwarenessPlugIn_309;
	public static String LocationAwarenessPlugIn_33;
	public static String LocationAwarenessPlugIn_34;
	public static String LocationAwarenessPlugIn_35;
	public static String LocationAwarenessPlugIn_37;
	public static String LocationAwarenessPlugIn_39;
	public static String LocationAwarenessPlugIn_40;
	public static String LocationAwarenessPlugIn_41;
	public static String LocationAwarenessPlugIn_43;
	public static String LocationAwarenessPlugIn_47;
	public static String LocationAwarenessPlugIn_49;
	public static String LocationAwarenessPlugIn_50;
	public static String LocationAwarenessPlugIn_51;
	public static String LocationAwarenessPlugIn_53;
	public static String LocationAwarenessPlugIn_62;
	public static String LocationAwarenessPlugIn_79;
	public static String LocationAwarenessPlugIn_80;
	public static String LocationAwarenessPlugIn_84;
	public static String LocationAwarenessPlugIn_85;
	public static String LocationAwarenessPlugIn_86;
	public static String LocationAwarenessPlugIn_90;
	public static String LocationAwarenessPlugIn_91;
	public static String LocationAwarenessPlugIn_92;
	public static String LocationAwarenessPlugIn_93;
	public static String LocationAwarenessPlugIn_95;
	public static String LocationAwarenessPlugIn_99;
	public static String LocationProfile;
	public static String NativeNetInfo_2;
	public static String Personal_location_Text_Tooltip;
	public static String Postal_code_Text_Tooltip;
	public static String Primary_phone_number;
	public static String Primary_phone_number_Text_Tooltip;
	public static String Secondary_phone_number;
	public static String State;
	public static String State_Text_Tooltip;
	public static String Timezone;
	public static String Timezone_Combo_Tooltip;
	public static String apply_selected_to;
	/**
	 * A field named bind is legal beside the static bind methods of NLS, since fields and methods
	 * have separate namespaces. Messages.bind reads this text, while Messages.bind(...) still
	 * formats through NLS.
	 */
	public static String bind;
	public static String blank2_ok_blank2;
	public static String current_location_postfix;
	public static String donotauto;
	public static String donotauto2;
	public static String donotshow;
	public static String hide_advanced_view;
	public static String last_location;
	public static String last_online_time;
	public static String link_routing_calls;
	public static String locationModeChangeNeedRestart;
	public static String locationModeChange_title;
	public static String locationTable_Col_Location;
	public static String locationTable_Col_MACAddr;
	public static String locationTable_Col_Profile;
	public static String locationTable_Col_Subnet;
	public static String newLocation;
	public static String new_location_alert_action;
	public static String new_location_alert_message;
	public static String new_location_alert_title;
	public static String new_location_alert_tooltip;
	public static String newloc;
	public static String ok;
	public static String pref_detect_localtion;
	public static String pref_label;
	public static String remove;
	public static String sametime_can_detect_your_network;
	public static String setCurrent;
	public static String set_my_location;
	public static String settings_for_selected_location;
	public static String show_advanced_view;
	public static String unnamed_location;

	/**
	 * Class initialisation runs this once, on first access, so every field holds its text or the
	 * placeholder before any code reads it.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, since the class only carries static fields and no instance is needed.
	 */
	private Messages()
	{
		super();
	}
}
