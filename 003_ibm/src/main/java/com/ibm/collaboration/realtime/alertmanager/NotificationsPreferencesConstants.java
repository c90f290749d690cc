/*
 * Defines the names of notification preferences as string constants, plus ten integer event codes
 * numbered 0 to 9. Each string value is the constant's name in lower case. The per-event keys
 * carry an event index in their text, so an event code lines up with its keys: TELEPHONY is 9,
 * matching pref_event_9_playsound and the telephony keys such as pref_event_9_alert_incoming. The
 * class holds no state and no methods; every member is a compile-time constant.
 */
package com.ibm.collaboration.realtime.alertmanager;

/**
 * All members are static final String or int fields set from literals, so they are constant
 * expressions that other classes get inlined when compiled. Changing a value here therefore needs
 * those classes recompiled too.
 */
public class NotificationsPreferencesConstants {
	/**
	 * Keys for the bubble as a whole share the pref_alertbubble_ prefix, apart from the per-event
	 * keys further down, which use pref_event_ followed by an event index.
	 */
	public final static String PREF_ALERTBUBBLE_WINDOW_CORNER = "pref_alertbubble_window_corner";
	public final static String PREF_ALERTBUBBLE_WINDOW_WIDTH = "pref_alertbubble_window_width";
	public final static String PREF_ALERTBUBBLE_WINDOW_HEIGHT = "pref_alertbubble_window_height";
	public final static String PREF_ALERTBUBBLE_WINDOW_EDGE_PADDING = "pref_alertbubble_window_edge_padding";
	public final static String PREF_ALERTBUBBLE_SHOW = "pref_alertbubble_show";
	public final static String PREF_ALERTBUBBLE_CLOSE_ALERTS = "pref_alertbubble_close_alerts";
	public final static String PREF_ALERTBUBBLE_CLOSE_ALERTS_DELAY = "pref_alertbubble_close_alerts_delay";
	public final static String PREF_ALERTBUBBLE_PLAY_SOUND = "pref_alertbubble_play_sound";
	public final static String PREF_ALERTBUBBLE_SOUND_FILE = "pref_alertbubble_sound_file";
	public final static String PREF_ALERTBUBBLE_SHOW_HIGHLIGHT = "pref_alertbubble_show_highlight";
	/**
	 * Alongside this single highlight colour key there is a separate key for each of the red,
	 * green and blue components.
	 */
	public final static String PREF_ALERTBUBBLE_HIGHLIGHT_COLOR = "pref_alertbubble_highlight_color";
	public final static String PREF_ALERTBUBBLE_HIGHLIGHT_COLOR_RED = "pref_alertbubble_highlight_color_red";
	public final static String PREF_ALERTBUBBLE_HIGHLIGHT_COLOR_GREEN = "pref_alertbubble_highlight_color_green";
	public final static String PREF_ALERTBUBBLE_HIGHLIGHT_COLOR_BLUE = "pref_alertbubble_highlight_color_blue";
	public final static String PREF_ALERTBUBBLE_NO_WINDOW_ANIMATION = "pref_alertbubble_no_window_animation";
	public final static String PREF_ALERTBUBBLE_ANIMATE_SLIDE_EFFECT = "pref_alertbubble_animate_slide_effect";
	public final static String PREF_ALERTBUBBLE_ALLOW_SNOOZE = "pref_alertbubble_allow_snooze";
	public final static String PREF_ALERTBUBBLE_SNOOZE_DURATION = "pref_alertbubble_snooze_duration";
	public final static String PREF_ALERTBUBBLE_FLASH_TASKBAR = "pref_alertbubble_flash_taskbar";
	public final static String PREF_ALERTBUBBLE_SYSTRAY_ICON = "pref_alertbubble_systray_icon";
	public final static String PREF_ALERTBUBBLE_BRING_WINDOW_TO_FRONT = "pref_alertbubble_bring_window_to_front";
	public final static String PREF_ALERTBUBBLE_SAVED_SETTINGS_AVAILABLE = "pref_alertbubble_saved_settings_available";
	
	/**
	 * There is one play-sound key per event index from 0 to 9, and the index is one of the event
	 * codes declared at the bottom. For example, ANNOUNCEMENTS is 2, so its key is
	 * pref_event_2_playsound.
	 */
	public final static String  PREF_EVENT_0_PLAYSOUND = "pref_event_0_playsound";
	public final static String  PREF_EVENT_1_PLAYSOUND = "pref_event_1_playsound";
	public final static String  PREF_EVENT_2_PLAYSOUND = "pref_event_2_playsound";
	public final static String  PREF_EVENT_3_PLAYSOUND = "pref_event_3_playsound";
	public final static String  PREF_EVENT_4_PLAYSOUND = "pref_event_4_playsound";
	public final static String  PREF_EVENT_5_PLAYSOUND = "pref_event_5_playsound";
	public final static String  PREF_EVENT_6_PLAYSOUND = "pref_event_6_playsound";
	public final static String  PREF_EVENT_7_PLAYSOUND = "pref_event_7_playsound";
	public final static String  PREF_EVENT_8_PLAYSOUND = "pref_event_8_playsound";
	public final static String  PREF_EVENT_9_PLAYSOUND = "pref_event_9_playsound";
	
	/**
	 * Sound file keys follow the same index scheme, so event 5 (INVITE_TO_MULTIPARTY_PHONE_CONF)
	 * pairs pref_event_5_playsound with pref_event_5_soundfile.
	 */
	public final static String  PREF_EVENT_0_SOUNDFILE = "pref_event_0_soundfile";
	public final static String  PREF_EVENT_1_SOUNDFILE = "pref_event_1_soundfile";
	public final static String  PREF_EVENT_2_SOUNDFILE = "pref_event_2_soundfile";
	public final static String  PREF_EVENT_3_SOUNDFILE = "pref_event_3_soundfile";
	public final static String  PREF_EVENT_4_SOUNDFILE = "pref_event_4_soundfile";
	public final static String  PREF_EVENT_5_SOUNDFILE = "pref_event_5_soundfile";
	public final static String  PREF_EVENT_6_SOUNDFILE = "pref_event_6_soundfile";
	public final static String  PREF_EVENT_7_SOUNDFILE = "pref_event_7_soundfile";
	public final static String  PREF_EVENT_8_SOUNDFILE = "pref_event_8_soundfile";
	public final static String  PREF_EVENT_9_SOUNDFILE = "pref_event_9_soundfile";
	
	// PREF_EVENT_X_Y
	// X - number corresponding to the event
	public final static String  PREF_EVENT_0_OPTION_1 = "pref_event_0_option_1";
	/**
	 * Y is the option number. Each of the ten events has exactly three option keys numbered 1 to
	 * 3, thirty in all; for LOCATION_AWARENESS (7) the second option is pref_event_7_option_2.
	 */
	public final static String  PREF_EVENT_0_OPTION_2 = "pref_event_0_option_2";
	public final static String  PREF_EVENT_0_OPTION_3 = "pref_event_0_option_3";
	public final static String  PREF_EVENT_1_OPTION_1 = "pref_event_1_option_1";
	public final static String  PREF_EVENT_1_OPTION_2 = "pref_event_1_option_2";
	public final static String  PREF_EVENT_1_OPTION_3 = "pref_event_1_option_3";
	public final static String  PREF_EVENT_2_OPTION_1 = "pref_event_2_option_1";
	public final static String  PREF_EVENT_2_OPTION_2 = "pref_event_2_option_2";
	public final static String  PREF_EVENT_2_OPTION_3 = "pref_event_2_option_3";
	public final static String  PREF_EVENT_3_OPTION_1 = "pref_event_3_option_1";
	public final static String  PREF_EVENT_3_OPTION_2 = "pref_event_3_option_2";
	public final static String  PREF_EVENT_3_OPTION_3 = "pref_event_3_option_3";
	public final static String  PREF_EVENT_4_OPTION_1 = "pref_event_4_option_1";
	public final static String  PREF_EVENT_4_OPTION_2 = "pref_event_4_option_2";
	public final static String  PREF_EVENT_4_OPTION_3 = "pref_event_4_option_3";
	public final static String  PREF_EVENT_5_OPTION_1 = "pref_event_5_option_1";
	public final static String  PREF_EVENT_5_OPTION_2 = "pref_event_5_option_2";
	public final static String  PREF_EVENT_5_OPTION_3 = "pref_event_5_option_3";
	public final static String  PREF_EVENT_6_OPTION_1 = "pref_event_6_option_1";
	public final static String  PREF_EVENT_6_OPTION_2 = "pref_event_6_option_2";
	public final static String  PREF_EVENT_6_OPTION_3 = "pref_event_6_option_3";
	public final static String  PREF_EVENT_7_OPTION_1 = "pref_event_7_option_1";
	public final static String  PREF_EVENT_7_OPTION_2 = "pref_event_7_option_2";
	public final static String  PREF_EVENT_7_OPTION_3 = "pref_event_7_option_3";
	public final static String  PREF_EVENT_8_OPTION_1 = "pref_event_8_option_1";
	public final static String  PREF_EVENT_8_OPTION_2 = "pref_event_8_option_2";
	public final static String  PREF_EVENT_8_OPTION_3 = "pref_event_8_option_3";
	public final static String  PREF_EVENT_9_OPTION_1 = "pref_event_9_option_1";
	public final static String  PREF_EVENT_9_OPTION_2 = "pref_event_9_option_2";
	public final static String  PREF_EVENT_9_OPTION_3 = "pref_event_9_option_3";
	
	//telephony preferences
	public final static String PREF_EVENT_9_ALERT_INCOMING="pref_event_9_alert_incoming";
	/**
	 * These named keys exist only for index 9, the TELEPHONY code; every other event index has
	 * just its play-sound, sound file and three numbered option keys.
	 */
	public final static String PREF_EVENT_9_TIMEOUT_SECONDS="pref_event_9_timeout_seconds";
	public final static String PREF_EVENT_9_NOT_ALERT_DND="pref_event_9_not_alert_dnd";
	
	
	/**
	 * Index 10 lies outside the range 0 to 9 of the event codes declared below, so no named code
	 * in this class has this value.
	 */
	public final static String PREF_EVENT_10_OPTION_1 = "pref_event_10_option_1";
	
	/**
	 * Event codes run consecutively from 0 to 9, the same range as the indices in the play-sound,
	 * sound file and option keys above.
	 */
	public final static int ONE_ON_ONE_CHAT = 0;
	public final static int INVITE_TO_MULTIPARTY_CHAT = 1;
	public final static int ANNOUNCEMENTS = 2;
	public final static int INVITE_TO_INSTANT_MEETING = 3;
	public final static int ONE_ON_ONE_PHONE_CONVERSATION = 4;
	public final static int INVITE_TO_MULTIPARTY_PHONE_CONF = 5;
	public final static int ALERT_ME_WHEN = 6;
	public final static int LOCATION_AWARENESS = 7;
	public final static int VOICE_CHATS = 8;
	public final static int TELEPHONY = 9;
	
	/**
	 * Unlike every other string here, this value lacks the pref_ prefix and carries no event
	 * index.
	 */
	public final static String ALLOW_RESPONSE = "allow_response";
	
	
	
}
