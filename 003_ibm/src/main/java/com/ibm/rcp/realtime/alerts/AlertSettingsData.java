package com.ibm.rcp.realtime.alerts;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;

import org.eclipse.core.runtime.Preferences;

/**
 * Alert settings data object.
 * 
 */
public class AlertSettingsData {

	//TODO: do we implement shadow support to match design?  Also, what about gradients?
		
	//close on action or automatically; value should be true/false as String
	public static final String ALERT_CLOSE_AUTOMATICALLY_KEY="closeAutomatically";
	/**
	 * String forms of the close-automatically flag.
	 */
	public static final String ALERT_CLOSE_AUTOMATICALLY_VALUE_TRUE = "true";
	public static final String ALERT_CLOSE_AUTOMATICALLY_VALUE_FALSE = "false";
	
	
	//the following keys/values map back to a preferences node
	
	//duration for which to keep alert on screen (as String); from preferences
	public static final String ALERT_DURATION_KEY = "duration";
	
	//how to highlight part of the alert; from preferences
	public static final String ALERT_HIGHLIGHT_KEY = "highlight";
	/**
	 * Separates the parts of a highlight value.
	 */
	public static final String ALERT_HIGHLIGHT_DELIM = ":";
	
	//height of alert (as String); default from preferences
	public static final String ALERT_WIDTH_KEY = "height";
	
	//width of alert (as String); from preferences
	public static final String ALERT_HEIGHT_KEY = "width";
	
	//amount of padding from edge of screen (as String); from preferences
	public static final String ALERT_EDGE_PADDING_KEY = "edgePadding";
	
	//whether to play a sound; from preferences
	public static final String ALERT_PLAY_SOUND_KEY = "playSound";
	public static final String ALERT_PLAY_SOUND_VALUE_ENABLED = "true";
	public static final String ALERT_PLAY_SOUND_VALUE_DISABLED = "false";
	
	//filename of sound to play on alert; from preferences (yikes, where about pathnames?)
	public static final String ALERT_SOUND_FILE_KEY = "soundFile";
	/**
	 * The soundFile field prefixes this with "audio/", so the default is the relative path
	 * "audio/alert.wav".
	 */
	public static final String ALERT_SOUND_FILE_DEFAULT = "alert.wav";
	
	//how the alert transitions on/off screen; from preferences
	public static final String ALERT_TRANSITION_EFFECT_KEY="animate";
	public static final String ALERT_TRANSITION_EFFECT_VALUE_NONE="none";
	public static final String ALERT_TRANSITION_EFFECT_VALUE_SLIDE="slide";
	public static final String ALERT_TRANSITION_EFFECT_VALUE_FADE="fade";
	
	//corner of the screen on which the alert appears in; from preferences
	public static final String ALERT_CORNER_KEY="corner";
	public static final String ALERT_CORNER_VALUE_NE="NE";
	public static final String ALERT_CORNER_VALUE_NW="NW";
	public static final String ALERT_CORNER_VALUE_SW="SW";
	public static final String ALERT_CORNER_VALUE_SE="SE";
	
	//type/intrusiveness of alerts appearing; from preferences
	public static final String ALERT_WINDOW_TYPE_KEY="windowType";
	public static final String ALERT_WINDOW_TYPE_STANDARD="standard";
	public static final String ALERT_WINDOW_TYPE_LESS_INTRUSIVE="lessObtrusive";
	public static final String ALERT_WINDOW_TYPE_DISABLED="disabled";
	
	//whether snooze/do-not-disturb is enabled; from preferences
	public static final String ALERT_SNOOZE_KEY = "snooze";
	public static final String ALERT_SNOOZE_VALUE_ENABLED = "true";
	public static final String ALERT_SNOOZE_VALUE_DISABLED = "false";
	
	//time/duration of snooze alerts?
	public static final String ALERT_SNOOZE_DURATION_KEY = "snoozeDuration";
	
	//snooze started/enabled?
	public static final String ALERT_SNOOZE_STARTED = "snoozeStarted";
	
	/**
	 * Null unless given to the keyed constructor or to setKey. The no-argument constructor leaves
	 * it null.
	 */
	private String settingsKey = null;
	
	//this label corresponds to the settings visible if the alert has multiple sets of settings/modes
	private String settingsLabel = null;
	
	//size of alert/alert bubble
	private int width, height;

	//padding from the edge of the screen, the area where the alert resides
	private int padding;
	
	//duration for which an alert appears on screen
	private int duration;
	
	//the animation style
	private String animationStyle = ALERT_TRANSITION_EFFECT_VALUE_SLIDE;
	
	//the corner of the screen that alerts appear in
	private String corner;
	
	//how to treat alerts in general (standard, obtrusive versus disabled)
	private String windowType;
	
	//sound file to play
	private String soundFile = "audio/"+ALERT_SOUND_FILE_DEFAULT;
	
	//whether to play the sound
	private boolean playSound=true;
	
	//whether to bring the alert window to the front
	private boolean bringToFront;
	
	//flash the window in the taskbar
	private boolean flashWindow;
	
	//whether to close alerts automatically
	private boolean closeAlerts;
	
	//ui/composite to use with an alert bubble
	private String alertUIClass = null;
	/**
	 * The factory loads a custom window only when both this and alertUIClass are non-null.
	 * Otherwise it uses DefaultAlertWindow.
	 */
	private String alertUIParentBundle = null;
		
	/**
	 * Create a new alert settings data object
	 * 
	 * @param key unique string key for settings data object
	 */
	public AlertSettingsData(String key) {	
		// Both constructors start from the plug-in preferences. If the store is null, numbers stay
		// 0, corner and window type stay null, and flags stay false. A key with no stored value
		// gives the store's default (0, empty string or false).
		Preferences prefs = AlertManagerPlugin.getDefault().getPluginPreferences();
		if(prefs != null) {
			this.width = prefs.getInt("pref_alertbubble_window_width");
			this.height = prefs.getInt("pref_alertbubble_window_height");
			this.padding = prefs.getInt("pref_alertbubble_window_edge_padding");
			// The factory multiplies this by 1000 for a millisecond timer, so it is in seconds. A
			// value of -1 or lower keeps the alert open.
			this.duration = prefs.getInt("pref_alertbubble_close_alerts_delay");
			// A slide transition calls indexOf("E") on this, so it must be non-null before a slide
			// effect is built.
			this.corner = prefs.getString("pref_alertbubble_window_corner");
			this.windowType = prefs.getString("pref_alertbubble_show");
			this.bringToFront = prefs.getBoolean("pref_alertbubble_bring_window_to_front");
			this.flashWindow = prefs.getBoolean("pref_alertbubble_flash_taskbar");
			// Auto-close needs this flag true and a duration of 0 or more. Otherwise every effect
			// is made sticky.
			this.closeAlerts = prefs.getBoolean("pref_alertbubble_close_alerts");
		}

		// Set after the preference reads, so this constructor differs from the no-argument one
		// only by the key.
		settingsKey = key;
	}

	/**
	 * Create a new alert settings data object
	 */
	public AlertSettingsData() {
		// Leaves settingsKey null. clone() relies on this constructor and then overwrites every
		// field.
		Preferences prefs = AlertManagerPlugin.getDefault().getPluginPreferences();
		if(prefs != null) {
			this.width = prefs.getInt("pref_alertbubble_window_width");
			this.height = prefs.getInt("pref_alertbubble_window_height");
			this.padding = prefs.getInt("pref_alertbubble_window_edge_padding");
			this.duration = prefs.getInt("pref_alertbubble_close_alerts_delay");
			this.corner = prefs.getString("pref_alertbubble_window_corner");
			this.windowType = prefs.getString("pref_alertbubble_show");
			this.bringToFront = prefs.getBoolean("pref_alertbubble_bring_window_to_front");
			this.flashWindow = prefs.getBoolean("pref_alertbubble_flash_taskbar");
			this.closeAlerts = prefs.getBoolean("pref_alertbubble_close_alerts");
		}
	}

	
	/**
	 * Get alert key.
	 * 
	 * @return alert key
	 */
	public String getKey() {
		return settingsKey;
	}
	
	/**
	 * Set alert key
	 * 
	 * @param key alert key
	 */
	public void setKey(String key) {
		settingsKey = key;
	}

	/**
	 * Set alert label.
	 * 
	 * @param label alert label
	 */
	public void setLabel(String label) {
		settingsLabel = label;
	}
	
	/**
	 * Get alert label.
	 * 
	 * @return alert label
	 */
	public String getLabel() {
		return settingsLabel;
	}
	
	/**
	 * Set alert width.
	 * 
	 * @param width alert width
	 */
	public void setAlertWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Get alert width.
	 * 
	 * @return alert width
	 */
	public int getAlertWidth() {
		return width;
	}
	
	/**
	 * Set alert height.
	 * 
	 * @param height alert height
	 */
	public void setAlertHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Get alert height.
	 * 
	 * @return alert height
	 */
	public int getAlertHeight() {
		return height;
	}
	
	/**
	 * Set alert edge padding.
	 * 
	 * @param padding alert edge padding
	 */
	public void setAlertEdgePadding(int padding) {
		this.padding = padding;
	}
	
	/**
	 * Get alert edge padding.
	 * 
	 * @return alert edge padding
	 */
	public int getAlertEdgePadding() {
		return padding;
	}

	/**
	 * Set alert duration.
	 * 
	 * @param duration alert duration
	 */
	public void setAlertDuration(int duration) {
		this.duration = duration;
	}
	
	/**
	 * Get alert duration.
	 * 
	 * @return alert duration
	 */
	public int getAlertDuration() {
		return duration;
	}
	
	/**
	 * Set whether to close alerts.
	 * 
	 * @param closeAlerts whether to close alerts
	 */
	public void setCloseAlerts(boolean closeAlerts) {
		this.closeAlerts = closeAlerts;
	}
	
	/**
	 * Get whether to close alerts
	 * 
	 * @return whether to close alerts
	 */
	public boolean getCloseAlerts() {
		return closeAlerts;
	}
	
	/**
	 * Get transition effect for the alert.
	 * 
	 * @return transition effect (may be on of <i>none</i>, <i>slide</i>, <i>fade</i>)
	 */
	public String getAlertTransitionEffect() {
		// Defaults to "slide". The value is stored unchecked, and the factory turns any value
		// other than "slide" or "fade" into a pop effect.
		return animationStyle;
	}
	
	/**
	 * Set transition effect for the alert.
	 * 
	 * @param effect alert transition effect
	 */
	public void setAlertTransitionEffect(String effect) {
		//TODO: check for valid value
		animationStyle = effect;
	}
	
	/**
	 * Get alert corner.
	 * 
	 * @return corner
	 */
	public String getAlertCorner() {
		return corner;
	}
	
	/**
	 * Set alert corner.
	 * 
	 * @param corner alert corner
	 */
	public void setAlertCorner(String corner) {
		//TODO: check for valid value
		this.corner = corner;
	}

	/**
	 * Get alert window type.
	 * 
	 * @return window type
	 */
	public String getAlertWindowType() {
		return windowType;
	}
	
	/**
	 * Set alert window type.
	 * 
	 * @param type window type
	 */
	public void setAlertWindowType(String type) {
		//TODO: check for valid value
		this.windowType = type;
	}

	/**
	 * Get alert sound file.
	 * 
	 * @return sound file
	 */
	public String getAlertSoundFile() {
		// Relative path, "audio/alert.wav" unless set.
		return soundFile;
	}
	
	/**
	 * Set alert sound file.
	 * 
	 * @param file sound file
	 */
	public void setAlertSoundFile(String file) {
		//TODO: validate that file exists
		this.soundFile = file;
	}
	
	/**
	 * Get whether to play a sound
	 * 
	 * @return whether to play a sound when the alert pops up
	 */
	public boolean getPlaySound() {
		return playSound;
	}
	
	/**
	 * Set whether to play a sound.
	 * 
	 * @param play whether to play the alert sound
	 */
	public void setPlaySound(boolean play) {
		this.playSound = play;
	}
	
	/**
	 * Get bring to front on alert.
	 * 
	 * @return whether to bring the alert window to the front
	 */
	public boolean getBringToFront() {
		return bringToFront;
	}

	/**
	 * Set bring to front on alert.
	 * 
	 * @param bring whether to bring ui to front
	 */
	public void setBringToFront(boolean bring) {
		this.bringToFront = bring;
	}

	/**
	 * Get whether the alert window should flash.
	 * 
	 * @return whether the alert window should flash to alert user
	 */
	public boolean getFlashWindow() {
		return flashWindow;
	}
	
	/**
	 * Set alert window flash.
	 * 
	 * @param flash whether the window should flash
	 */
	public void setFlashWindow(boolean flash) {
		this.flashWindow = flash;
	}

	/**
	 * Get class name containing ui for alert. This class should extend {@link AlertWindow}
	 * 
	 * @return fully qualified class names of class providing the ui
	 */
	public String getAlertWindowClass() {
		return alertUIClass;
	}
	
	/**
	 * Set class name containing ui for alert. This class should extend {@link AlertWindow}
	 * 
	 * @param uiClass fully qualified class names of class providing the ui
	 */
	public void setAlertWindowClass(String uiClass) {
		// The factory creates this class with Class.newInstance, so it needs an accessible
		// no-argument constructor. If it does not extend AlertWindow, the default window is used
		// instead.
		this.alertUIClass = uiClass;
	}

	/**
	 *  Get parent bundle containing ui class.
	 * 
	 * @return parent bundle name containing the ui
	 */
	public String getAlertWindowParentBundle() {
		return alertUIParentBundle;
	}
	
	/**
	 *  Set parent bundle containing ui class.
	 * 
	 * @param bundle parent bundle name containing the ui
	 */
	public void setAlertWindowParentBundle(String bundle) {
		this.alertUIParentBundle = bundle;
	}
	
	/*
	 * (non-Javadoc) 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// The no-argument constructor reads current preferences first. Each field is then
		// overwritten, so the copy mirrors this object rather than the store.
		AlertSettingsData res = new AlertSettingsData();
		
		res.setAlertCorner(corner);
		res.setAlertDuration(duration);
		res.setAlertEdgePadding(padding);
		res.setAlertHeight(height);
		res.setAlertSoundFile(soundFile);
		res.setAlertTransitionEffect(animationStyle);
		res.setAlertWidth(width);
		res.setAlertWindowClass(alertUIClass);
		res.setAlertWindowParentBundle(alertUIParentBundle);
		res.setAlertWindowType(windowType);
		res.setBringToFront(bringToFront);
		res.setFlashWindow(flashWindow);
		res.setLabel(settingsLabel);
		res.setPlaySound(playSound);
		res.setKey(settingsKey);
		// A field added to this class must also be copied here. Otherwise the copy keeps the
		// preference value or the field's default.
		res.setCloseAlerts(closeAlerts);		
		
		return res;
	}
}
