/*
 * Holds the settings of one keyword alert as plain properties with defaults. These cover the place
 * it applies to, the keywords and patterns it matches, and the switches for focus, flash,
 * notification, sound and highlighting. The class is serializable so alert objects can be written
 * out and read back.
 */
package com.ibm.collaboration.realtime.instant.team.alerts;

import java.io.Serializable;

/** One keyword alert: where it applies, what it matches and how it is raised. */
public class ITAlertData implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps stored alerts readable after compatible changes to the class;
	 * changing it makes earlier stored objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String alertName = "";
	/**
	 * By default the place id is empty and the place name is "ALL".
	 */
	private String placeID = "";
	private String placeName = "ALL";
	private int alertType;
	/**
	 * Both arrays default to empty String arrays rather than null. Their setters store whatever
	 * array is passed, null included.
	 */
	private Object[] alertKeywords = new String[0];
	private Object[] alertKeywordPatterns = new String[0];
	/**
	 * The six switches start false until set.
	 */
	private boolean bringFocus, flash, showNotification, playSound, highlight, applyLineHighlight;
	private String soundFilePath = "";
	/**
	 * The default is three space-separated numbers in one string, and it stays in this form unless
	 * a setter replaces it.
	 */
	private String highlightColor = "255 255 0";

	public String getAlertName() { return alertName; }
	public void setAlertName(String v) { alertName = v; }
	public String getPlaceID() { return placeID; }
	public void setPlaceID(String v) { placeID = v; }
	public String getPlaceName() { return placeName; }
	public void setPlaceName(String v) { placeName = v; }
	public int getAlertType() { return alertType; }
	public void setAlertType(int v) { alertType = v; }
	public Object[] getAlertKeywords() { return alertKeywords; }
	public void setAlertKeywords(Object[] v) { alertKeywords = v; }
	public Object[] getAlertKeywordPatterns() { return alertKeywordPatterns; }
	public void setAlertKeywordPatterns(Object[] v) { alertKeywordPatterns = v; }
	public boolean isBringFocus() { return bringFocus; }
	public void setBringFocus(boolean v) { bringFocus = v; }
	public boolean isFlash() { return flash; }
	public void setFlash(boolean v) { flash = v; }
	public boolean isShowNotification() { return showNotification; }
	public void setShowNotification(boolean v) { showNotification = v; }
	public boolean isPlaySound() { return playSound; }
	public void setPlaySound(boolean v) { playSound = v; }
	public String getSoundFilePath() { return soundFilePath; }
	public void setSoundFilePath(String v) { soundFilePath = v; }
	public boolean isHighlight() { return highlight; }
	public void setHighlight(boolean v) { highlight = v; }
	public boolean isApplyLineHighlight() { return applyLineHighlight; }
	public void setApplyLineHighlight(boolean v) { applyLineHighlight = v; }
	public String getHighlightColor() { return highlightColor; }
	public void setHighlightColor(String v) { highlightColor = v; }
}
