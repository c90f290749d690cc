/*
 * Holds the alert window preferences of one settings key as string properties and turns them into
 * typed values, a transition effect, on-screen bounds and an XML settings element. Each getter
 * looks in the alert's own table first, then in a static defaults table shared by every instance,
 * then falls back to a built-in value. Setters store text and parsing happens on each read, so a
 * value that will not parse mostly yields the built-in default, not an error. The window-type and
 * preview flags are plain fields, kept outside both tables.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alert.effects.FadeEffect;
import com.ibm.collaboration.realtime.alert.effects.NullEffect;
import com.ibm.collaboration.realtime.alert.effects.SlideEffect;
import com.ibm.collaboration.realtime.alert.effects.TransitionEffect;

import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This class stores the alert window user interface preferences.
 *
 */
public class ICTAlertSettingsData {

    /**
     * Key this object belongs to; toXML writes it as the settings element's key attribute.
     */
    String pluginKey = null;

	/**
	 * Window defaults used by the system.
	 */
	static Properties defaults;
	
	/**
	 * Preferences for this individual alert.
	 */
	Properties data = new Properties();

	/**
	 * These fields live outside the property tables, so loadProperties does not set them and toXML
	 * does not write them.
	 */
	protected int nWindowTypeOption = 1;//the system default for an alert
	protected boolean bBubbleAlert = true;
	protected boolean bFlashTaskbar = false;
	protected boolean bBringWindowToFront = true;
	protected boolean bIsPreview = false;
	protected boolean bPreviewFlashTaskbar = false;
	protected boolean bPreviewBringWindowToFront = false;
	
	static {
		// The table starts empty, so until loadDefaultProperties runs, each lookup that misses in
		// data goes straight to the built-in default.
		defaults = new Properties();
	}
	
	protected ICTAlertSettingsData(String key) {
        pluginKey = key;
    }
	
    protected ICTAlertSettingsData() {
    }
	
 
	
	protected static void loadDefaultProperties(Properties def) {
		// Replaces the table shared by every instance, which changes the fallback values of all
		// existing objects at once. The argument's entries are copied, so later edits to it are
		// not seen.
		defaults = new Properties();
		defaults.putAll(def);
	}
	protected void loadProperties(Properties def) {
		// A new table is built rather than cleared, so a table returned earlier by getProperties
		// keeps its old values.
		data = new Properties();
		data.putAll(def);
	}
	protected Properties getProperties() {
		// Returns the live table, not a copy, so changes made through it are seen by every getter
		// and by toXML.
		return data;
	}
	protected String getPluginKey() {
	    return pluginKey;
    }	
    protected int getWindowTypeOption() {
    	return nWindowTypeOption;
    }
    protected boolean getShowAlertBubble() {
    	return bBubbleAlert;
    }
    protected boolean getFlashTaskbar() {
    	return bFlashTaskbar;
    }
    protected boolean getIsPreview() {
    	return bIsPreview;
    }
    protected boolean getBringWindowToFront() {
    	return bBringWindowToFront;    	
    }
    protected void setIsPreview(boolean bPreview) {
    	bIsPreview = bPreview;
    }
    protected void setShowAlertBubble(boolean bShowBubble) {
    	bBubbleAlert = bShowBubble;
    }
    protected void setFlashTaskbar(boolean bFlash) {
    	bFlashTaskbar = bFlash;
    }
    protected void setBringWindowToFront(boolean bWindowFront) {
    	bBringWindowToFront = bWindowFront;    	
    }
    protected void setWindowTypeOption(int nType) {
    	nWindowTypeOption = nType;    	
    }
    
	protected String getData(String key) {
		try {
			// A non-String value, such as one put in through getProperties or loadProperties,
			// gives null instead of a ClassCastException.
			return (String)(data.get(key)); }
		catch (ClassCastException e) { return null; }
	}	
	
	// ****************************************************************
	// Convenience methods for getting data from the data map.
	// ****************************************************************
	
	protected void setAlertWidth(int width) {
		data.setProperty("height", Integer.toString(width));
	}
	protected void setAlertWidth(String width) {
		data.setProperty("height", width);
	}
	protected int getAlertWidth() {
		return getIntegerValue("height", 250);
	}
	
	protected void setAlertHeight(int height) {
		data.setProperty("width", Integer.toString(height));
	}
	protected void setAlertHeight(String height) {
		data.setProperty("width", height);
	}
	protected int getAlertHeight() {
		return getIntegerValue("width", 175);
	}

	protected void setAlertEdgePadding(int padding) {
		data.setProperty("edgePadding", Integer.toString(padding));
	}
	protected void setAlertEdgePadding(String padding) {
		data.setProperty("edgePadding", padding);
	}
	protected int getAlertEdgePadding() {
		return getIntegerValue("edgePadding", 10);		
	}
	
	protected void setAlertDuration(int duration) {
		data.setProperty("duration", Integer.toString(duration));
	}
	protected void setAlertDuration(String duration) {
		data.setProperty("duration", duration);
	}
	protected int getAlertDuration() {
		return getIntegerValue("duration", 10);
	}
	
	protected boolean getAlertPlaySound() {
		return getBooleanValue("playSound", true);
	}
	protected void setAlertPlaySound(boolean enabled) {
		data.setProperty("playSound", Boolean.toString(enabled));
	}
	
	/**
	 * Returns the TransitionEffect set on the alert window.
	 * 
	 * @return TransitionEffect
	 */
	protected TransitionEffect getAlertTransitionEffect()
	{
		try
		{
			// The alert's own animate value wins even when it is unknown: if data says "none", the
			// result is a NullEffect even though defaults say "slide". Every effect lasts
			// getAlertDuration, 10 when unset.
			if (data.get("animate") != null)
			{
				if (data.get("animate").equals("slide") )
				{
					return new SlideEffect(getAlertDuration());
				}
				else if ( data.get("animate").equals("fade") )
				{
					return new FadeEffect(getAlertDuration());				
				}
				else
				{
					return new NullEffect(getAlertDuration());	
				}				
			}
			else if (defaults.get("animate") != null)
			{
				if ( defaults.get("animate").equals("slide") )
				{
					return new SlideEffect(getAlertDuration());			
				}
				else if ( defaults.get("animate").equals("fade") )
				{
					return new FadeEffect(getAlertDuration());				
				}
				else
				{
					return new NullEffect(getAlertDuration());	
				}					
			}
			else
			{
				// When neither table names an effect, sliding is used, the same value toXML writes
				// for an unset effect.
				return new SlideEffect(getAlertDuration());
			}
		}
		catch (Exception e) { return new SlideEffect(getAlertDuration()); }
	}	
	protected void setAlertTransitionEffect(String effect) {
		data.setProperty("animate", effect);
	}
	
	/*
	 * The highlight color is stored as text in the form R:G:B
	 */
	protected void setAlertHighlightColor(RGB color) {
		// For example, RGB(255, 128, 0) is stored as 255:128:0, the text getAlertHighlightColor
		// parses back.
		String colorString = new StringBuilder().append(color.red).append(":").append(color.green).append(":").append(color.blue).toString();
		data.setProperty("highlight", colorString);
	}
	protected String getAlertHighlightColorString(RGB color) {
		// A null color becomes an empty string, so toXML writes an empty highlight element when no
		// valid color is set.
		if (color==null)
		{
			return "";
		}
		return new StringBuilder().append(color.red).append(":").append(color.green).append(":").append(color.blue).toString();
	}
	
	protected RGB getAlertHighlightColor() {
		try {
		// With no highlight in either table, the value is null and the tokenizer throws. That
		// case, fewer than three parts, a non-number, or a component outside 0..255 all end in
		// null.
		String colorString = getStringValue("highlight",null);
		StringTokenizer st = new StringTokenizer(colorString,":");
		return new RGB(Integer.valueOf(st.nextToken(":")),Integer.valueOf(st.nextToken(":")),Integer.valueOf(st.nextToken(":"))); } catch (Exception e) { return null; }
	}
	
	public String getSoundFile() {
		return getStringValue("soundFile", "audio/alert.wav");
	}
	protected void setSoundFile(String file) {
		data.setProperty("soundFile", file);
	}
	
	protected String getAlertCorner() {
		// SE is the fallback, and calcluateAlertBounds also sends any unknown corner to the
		// bottom-right branch.
		return getStringValue("corner", "SE");
	}
	protected void setAlertCorner(String corner)
	{
		data.setProperty("corner", corner);
	}
	
	public String getAlertWindowType() {
		return getStringValue("windowType", "lessObtrusive");
	}
	
	public void setAlertWindowType(String type) {
		data.setProperty("windowType", type);
	}
	
	public boolean getAlertAutoClose() {
		return getBooleanValue("closeAutomatically", true);		
	}
	public void setAlertAutoClose(boolean enabled) {
		data.setProperty("closeAutomatically", Boolean.toString(enabled));
	}
	
	
	 public void setAlertSnoozeEnabled(boolean enabled) {
	        data.setProperty("snooze", Boolean.toString(enabled));
	    }
		
	    public boolean getAlertSnoozeEnabled() {
	        return getBooleanValue("snooze", false);       
	    }
	    public void setAlertSnoozeDuration(int duration) {
	    	data.setProperty("snoozeDuration",Integer.toString(duration));
	    }	    
	    public int getAlertSnoozeDuration() {
	    	return getIntegerValue("snoozeDuration", 10);
	    }
	   
	    public void setAlertSnoozeStarted(long time) {
	    	data.setProperty("snoozeStarted", Long.toString(time));
	    }
	    protected long getAlertSnoozeStarted() {
	        // Unlike the other getters, this reads only the alert's own table. -1 means a snooze
	        // never started, and a non-numeric value throws NumberFormatException.
	        String started = data.getProperty("snoozeStarted");
	        if (started==null) return -1;
	    	return Long.parseLong(started);
	    }

	//****************************************************************
	// Private methods to abstract getting values from the data maps.
	// ****************************************************************
	
	private boolean getBooleanValue(String key, boolean defaultValue) {
		// Parsing a Boolean never fails: any text other than "true", in any case, gives false, so
		// "yes" reads as false rather than the default. Only a non-String value reaches the catch.
		try {
			if (data.get(key) != null) {
				return (new Boolean((String)data.get(key))).booleanValue(); }
			else if (defaults.get(key) != null) {
				return (new Boolean((String)defaults.get(key))).booleanValue(); }
			else
				return defaultValue; 
		} catch(Exception e) { return defaultValue; }
	}
	
	private String getStringValue(String key, String defaultValue) {
		try {
			// A non-String value in either table makes the cast throw, and defaultValue is
			// returned.
			if (data.get(key) != null) {
				return (String)data.get(key); }
			else if (defaults.get(key) != null) {
				return (String)defaults.get(key); }
			else 
				return defaultValue;
		} catch(Exception e) { return defaultValue; }
	}
	
	private int getIntegerValue(String key, int defaultValue) {
		try {
			// A malformed value in data returns defaultValue at once without trying the shared
			// table: a duration of "abc" gives 10 even if defaults holds 20.
			if(data.get(key) != null) {
				return (new Integer((String)data.get(key))).intValue(); }
			else if(defaults.get(key) != null) {
				return Integer.valueOf((String)defaults.get(key)).intValue(); }
			else
				return defaultValue;
		} catch(Exception e) { return defaultValue; }
	}
    /**
     * This method will calculate this alert's location within a bounding rectangle.  The bounding rectangle is most
     * likely the screen rectangle or the monitor rectangle depending upon user preferences.
     * 
     * @param displayArea The bounding rectangle where we will position the alert.
     * @return The Rectangle that holds the bounds of this alert.  
     */
    public Rectangle calcluateAlertBounds(Rectangle displayArea)
    {
		// (ax, ay) is the area's top-left corner and (bx, by) its bottom-right. Edge padding moves
		// the alert only vertically, so it sits flush against the side edge.
		int ax = displayArea.x;
		int ay = displayArea.y;
		int bx = displayArea.x + displayArea.width;
		int by = displayArea.y + displayArea.height;
    	
    	//window is in the top right corner of the screen
    	if ("NE".equals(getAlertCorner()))
    	{
	        Rectangle alertBounds = new Rectangle(bx -  getAlertWidth(), ay + getAlertEdgePadding(), 
	        		getAlertWidth(), getAlertHeight());
	        
	        return alertBounds;
    	}
    	else if ("NW".equals(getAlertCorner()))
    	{
	        Rectangle alertBounds = new Rectangle(ax, ay + getAlertEdgePadding(),
	        		getAlertWidth(), getAlertHeight());
	        
	        return alertBounds;
    	}
    	else if ("SW".equals(getAlertCorner()))
    	{
	        Rectangle alertBounds = new Rectangle(ax, by - getAlertHeight() - getAlertEdgePadding(),
	        		getAlertWidth(), getAlertHeight());
	        
	        return alertBounds;
    	}
    	else
    	{
	        // Covers SE and any unrecognised corner. With area (0, 0, 1280, 1024) and the built-in
	        // sizes 250 and 175 and padding 10, the alert lands at (1030, 839).
	        Rectangle alertBounds = new Rectangle(bx - getAlertWidth(), by - getAlertHeight() - getAlertEdgePadding(), 
	        		getAlertWidth(), getAlertHeight());
	        
	        return alertBounds;    		
    	}
    }
    
    /**
     * Dumps the alert settings to standard output.
     */
    protected void dumpData() {
    	data.list(System.out);
    }
    
    protected String toXML()
    {
    	// Each value goes through its getter, so the element holds effective values with shared or
    	// built-in defaults filled in. An object with an empty table is therefore written with
    	// every default spelled out.
    	String out = "";
    	
    	out += "<settings key=\""+pluginKey+"\">";
    	out += "<property name=\"corner\">"+getAlertCorner()+"</property>";
    	out += "<property name=\"closeAutomatically\">"+getAlertAutoClose()+"</property>";
    	out += "<property name=\"duration\">"+getAlertDuration()+"</property>";
    	out += "<property name=\"edgePadding\">"+getAlertEdgePadding()+"</property>";
    	out += "<property name=\"width\">"+getAlertHeight()+"</property>";
    	out += "<property name=\"height\">"+getAlertWidth()+"</property>";
    	out += "<property name=\"highlight\">"+getAlertHighlightColorString(getAlertHighlightColor())+"</property>";
    	out += "<property name=\"playSound\">"+getAlertPlaySound()+"</property>";
    	out += "<property name=\"soundFile\">"+getSoundFile()+"</property>";
    	out += "<property name=\"animate\">"+getStringValue("animate","slide")+"</property>";
    	out += "<property name=\"windowType\">"+getAlertWindowType()+"</property>";
    	out += "<property name=\"snooze\">"+getAlertSnoozeEnabled()+"</property>";
    	out += "<property name=\"snoozeDuration\">"+getAlertSnoozeDuration()+"</property>";
    	out += "</settings>";
    	
		return out;
    }
}
