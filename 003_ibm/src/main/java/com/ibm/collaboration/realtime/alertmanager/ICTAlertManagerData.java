/*
 * Holds alert preferences as string entries in a Properties table, keyed by the constants declared
 * here. Each getter reads its key and falls back to a fixed default when the key is missing or its
 * value cannot be read or parsed, and the setters write the string form back.
 * loadDefaultProperties fills in only keys not yet present, so values set before it win.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alert.effects.FadeEffect;
import com.ibm.collaboration.realtime.alert.effects.NullEffect;
import com.ibm.collaboration.realtime.alert.effects.SlideEffect;
import com.ibm.collaboration.realtime.alert.effects.TransitionEffect;

import java.util.Properties;

public class ICTAlertManagerData {
    public final static String ALERT_ENABLED_KEY = "alertsEnabled"; //$NON-NLS-1$
    public final static String ALERT_ENABLED_VALUE_ENABLED = "true"; //$NON-NLS-1$
    public final static String ALERT_ENABLED_VALUE_DISABLED = "false"; //$NON-NLS-1$
    
    public final static String ALERT_CLOSE_AUTOMATICALLY_KEY = "closeAutomatically"; //$NON-NLS-1$
    public final static String ALERT_CLOSE_AUTOMATICALLY_VALUE_TRUE = "true"; //$NON-NLS-1$
    public final static String ALERT_CLOSE_AUTOMATICALLY_VALUE_FALSE = "false"; //$NON-NLS-1$
    
    public final static String ALERT_DURATION_KEY = "duration"; //$NON-NLS-1$

    public final static String ALERT_PLAY_SOUND_KEY = "playSound"; //$NON-NLS-1$
    public final static String ALERT_PLAY_SOUND_VALUE_ENABLED = "true"; //$NON-NLS-1$
    public final static String ALERT_PLAY_SOUND_VALUE_DISABLED = "false"; //$NON-NLS-1$
    
    public final static String ALERT_TRANISITION_EFFECT_KEY = "animate"; //$NON-NLS-1$
    public final static String ALERT_TRANISITION_EFFECT_VALUE_NONE = "none"; //$NON-NLS-1$
    public final static String ALERT_TRANISITION_EFFECT_VALUE_SLIDE = "slide"; //$NON-NLS-1$
    public final static String ALERT_TRANISITION_EFFECT_VALUE_FADE = "fade"; //$NON-NLS-1$
    
    public final static String ALERT_CORNER_KEY = "corner"; //$NON-NLS-1$
    public final static String ALERT_CORNER_VALUE_NE = "NE"; //$NON-NLS-1$
    public final static String ALERT_CORNER_VALUE_NW = "NW"; //$NON-NLS-1$
    public final static String ALERT_CORNER_VALUE_SW = "SW"; //$NON-NLS-1$
    public final static String ALERT_CORNER_VALUE_SE = "SE"; //$NON-NLS-1$
    
    public final static String ALERT_WINDOW_TYPE_KEY = "windowType"; //$NON-NLS-1$
    public final static String ALERT_WINDOW_TYPE_STANDARD = "standard"; //$NON-NLS-1$
    public final static String ALERT_WINDOW_TYPE_LESS_INTRUSIVE = "lessObtrusive"; //$NON-NLS-1$
    public final static String ALERT_WINDOW_TYPE_DISABLED = "disabled"; //$NON-NLS-1$
    
	/**
	 * Backing store for all settings; every setter here writes String values.
	 */
	Properties data;
	
	/**
	 * Default constructor
	 */
	public ICTAlertManagerData() {
		data = new Properties();
	}
	
	/**
	 * new Properties(defaults).stringPropertyNames() lists the keys of defaults and of any
	 * defaults chained under it, keeping only pairs whose key and value are Strings. Each key that
	 * is missing is copied over and existing entries are kept. Example: if data has corner=NW and
	 * defaults have corner=SE and duration=5, after the call corner stays NW and duration becomes
	 * 5.
	 */
	protected void loadDefaultProperties(Properties defaults) {
		for (String key : new Properties(defaults).stringPropertyNames()) {
			if (data.get(key) == null) {
				data.setProperty(key, defaults.getProperty(key));
			}
		}
	}
	
	/**
	 * Returns null for a missing key or a value that is not a String.
	 */
	protected String getData(String key) {
		try {
			return (String) data.get(key);
		} catch (ClassCastException e) {
			return null;
		}
	}
	
	/**
	 * Boolean.valueOf is true only for "true" in any letter case, so a stored "yes" reads as
	 * false; only a missing key or an exception gives the default true.
	 */
	protected boolean areAlertsEnabled() {
		try {
			if (data.get(ALERT_ENABLED_KEY) == null) {
				return true;
			}
			return Boolean.valueOf((String) data.get(ALERT_ENABLED_KEY)).booleanValue();
		} catch (Exception e) {
			return true;
		}
	}
	
	protected void setAlertsEnabled(boolean b) {
		data.setProperty(ALERT_ENABLED_KEY, Boolean.toString(b));
	}
	
	/**
	 * A missing or non-integer value gives 10; for example "ten" or " 5" throws
	 * NumberFormatException and returns 10.
	 */
	protected int getAlertDuration() {
		try {
			if (data.get(ALERT_DURATION_KEY) == null) {
				return 10;
			}
			return Integer.valueOf((String) data.get(ALERT_DURATION_KEY)).intValue();
		} catch (Exception e) {
		    return 10;
		}
	}
	
	protected void setAlertDuration(int duration) {
		data.setProperty(ALERT_DURATION_KEY, Integer.toString(duration));
	}
	
	/**
	 * Stores the text unparsed; getAlertDuration later falls back to 10 if it is not an integer.
	 */
	protected void setAlertDuration(String duration) {
		data.setProperty(ALERT_DURATION_KEY, duration);
	}
	
	/**
	 * Parsed like areAlertsEnabled, with default true.
	 */
	protected boolean getAlertPlaySound() {
		try {
			if (data.get(ALERT_PLAY_SOUND_KEY) == null) {
				return true;
			}
			return Boolean.valueOf((String) data.get(ALERT_PLAY_SOUND_KEY)).booleanValue();
		} catch (Exception e) {
			return true;
		}
	}
	
	protected void setAlertPlaySound(boolean b) {
		data.setProperty(ALERT_PLAY_SOUND_KEY, Boolean.toString(b));
	}
	
	/**
	 * Every effect is built with the current getAlertDuration value. A missing value, "slide" and
	 * any unrecognized value all give a SlideEffect; only "fade" and "none" choose another effect.
	 */
	protected TransitionEffect getAlertTransitionEffect() {
		try {
			if (data.get(ALERT_TRANISITION_EFFECT_KEY) == null) {
				return new SlideEffect(getAlertDuration());
			}
			if (data.get(ALERT_TRANISITION_EFFECT_KEY).equals(ALERT_TRANISITION_EFFECT_VALUE_SLIDE)) {
				return new SlideEffect(getAlertDuration());
			} else if (data.get(ALERT_TRANISITION_EFFECT_KEY).equals(ALERT_TRANISITION_EFFECT_VALUE_FADE)) {
				return new FadeEffect(getAlertDuration());
			} else if (data.get(ALERT_TRANISITION_EFFECT_KEY).equals(ALERT_TRANISITION_EFFECT_VALUE_NONE)) {
				return new NullEffect(getAlertDuration());
			} else {
				return new SlideEffect(getAlertDuration());
			}
		} catch (Exception e) {
			return new SlideEffect(getAlertDuration());
		}
	}
	
	protected void setAlertTransitionEffect(String effect) {
		data.setProperty(ALERT_TRANISITION_EFFECT_KEY, effect);
	}
	
	/**
	 * Maps an effect object back to its stored string; an effect of any other class, or null,
	 * leaves the stored value unchanged.
	 */
	protected void setAlertTransitionEffect(TransitionEffect effect) {
		if (effect instanceof SlideEffect) {
			data.put(ALERT_TRANISITION_EFFECT_KEY, ALERT_TRANISITION_EFFECT_VALUE_SLIDE);
		} else if (effect instanceof NullEffect) {
			data.put(ALERT_TRANISITION_EFFECT_KEY, ALERT_TRANISITION_EFFECT_VALUE_NONE);
		} else if (effect instanceof FadeEffect) {
			data.put(ALERT_TRANISITION_EFFECT_KEY, ALERT_TRANISITION_EFFECT_VALUE_FADE);
		}
	}
	
	/**
	 * A stored value is returned without checking that it is one of the four corner constants;
	 * only a missing key or an exception gives SE.
	 */
	protected String getAlertCorner() {
		try {
		    if (data.get(ALERT_CORNER_KEY) == null) {
		        return ALERT_CORNER_VALUE_SE;
		    }
		    return (String) data.get(ALERT_CORNER_KEY);
		} catch (Exception e) {
			return ALERT_CORNER_VALUE_SE;
		}
	}
	
	protected void setAlertCorner(String corner) {
		data.setProperty(ALERT_CORNER_KEY, corner);
	}
	
	/**
	 * A missing key gives the less-obtrusive window type; any stored string is returned as it is.
	 */
	protected String getAlertWindowType() {
		try {
			if (data.get(ALERT_WINDOW_TYPE_KEY) == null) {
				return ALERT_WINDOW_TYPE_LESS_INTRUSIVE;
			}
			return (String) data.get(ALERT_WINDOW_TYPE_KEY);
		} catch (Exception e) {
			return ALERT_WINDOW_TYPE_LESS_INTRUSIVE;
		}
	}
	
	protected void setAlertWindowType(String type) {
		data.setProperty(ALERT_WINDOW_TYPE_KEY, type);
	}
	
	/**
	 * Same boolean parsing as areAlertsEnabled: true when the key is missing, otherwise true only
	 * for "true".
	 */
	protected boolean getAlertAutoClose() {
		try {
			if (data.get(ALERT_CLOSE_AUTOMATICALLY_KEY) == null) {
				return true;
			}
			return Boolean.valueOf((String) data.get(ALERT_CLOSE_AUTOMATICALLY_KEY)).booleanValue();
		} catch (Exception e) {
			return true;
		}
	}
	
	protected void setAlertAutoClose(boolean b) {
		data.setProperty(ALERT_CLOSE_AUTOMATICALLY_KEY, Boolean.toString(b));
	}	
}
