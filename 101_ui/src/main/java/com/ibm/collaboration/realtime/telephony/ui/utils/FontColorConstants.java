/*
 * Declares the string keys under which the call UI's colors and fonts are stored in ColorCache and
 * FontCache; FontColorUtils fills both caches under these keys, and other code can look values up
 * by the same strings.
 */
package com.ibm.collaboration.realtime.telephony.ui.utils;

/**
 * Holds only constants, so a class can implement it to use the keys without qualification, as
 * FontColorUtils does.
 */
public interface FontColorConstants {

	/**
	 * Flat fill colors; in high contrast mode both map to the system background.
	 */
	public static final String CALL_UI_BACKGROUND = "CALL_UI_BACKGROUND"; //$NON-NLS-1$

	public static final String PARTICIPANT_VIEW_BACKGROUND = "PARTICIPANT_VIEW_BACKGROUND"; //$NON-NLS-1$

	/**
	 * TOP and BOTTOM keys come in pairs naming the two ends of a gradient; in normal mode the
	 * title gradient's bottom and the participant gradient's top share one color.
	 */
	public static final String TITLE_GRADIENT_TOP = "TITLE_GRADIENT_TOP"; //$NON-NLS-1$

	public static final String TITLE_GRADIENT_BOTTOM = "TITLE_GRADIENT_BOTTOM"; //$NON-NLS-1$

	public static final String PARTICIPANT_GRADIENT_TOP = "PARTICIPANT_GRADIENT_TOP"; //$NON-NLS-1$

	public static final String PARTICIPANT_GRADIENT_BOTTOM = "PARTICIPANT_GRADIENT_BOTTOM"; //$NON-NLS-1$

	/**
	 * In high contrast mode this key, PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER and the four button
	 * border keys all take the system border color.
	 */
	public static final String BORDER = "BORDER"; //$NON-NLS-1$

	public static final String FONT_COLOR = "FONT_COLOR"; //$NON-NLS-1$

	public static final String HOVER_GRADIENT_TOP = "HOVER__GRADIENT_TOP"; //$NON-NLS-1$

	public static final String HOVER_GRADIENT_BOTTOM = "HOVER_GRADIENT_BOTTOM"; //$NON-NLS-1$

	public static final String PARTICIPANT_INCALL_GRADIENT_TOP = "PARTICIPANT_INCALL_GRADIENT_TOP"; //$NON-NLS-1$

	public static final String PARTICIPANT_INCALL_GRADIENT_BOTTOM = "PARTICIPANT_INCALL_GRADIENT_BOTTOM"; //$NON-NLS-1$

	/**
	 * An in-call gradient start with no matching BOTTOM key; normal mode gives it a darker value,
	 * (72, 72, 72), than PARTICIPANT_INCALL_GRADIENT_TOP.
	 */
	public static final String PARTICIPANT_INCALL_GRADIENT1_TOP = "PARTICIPANT_INCALL_GRADIENT1_TOP"; //$NON-NLS-1$

	public static final String PARTICIPANT_INCALL_FONT_COLOR = "PARTICIPANT_INCALL_FONT_COLOR"; //$NON-NLS-1$

	public static final String ACTION_BAR_GRADIENT_TOP = "ACTION_BAR_GRADIENT_TOP"; //$NON-NLS-1$

	public static final String ACTION_BAR_GRADIENT_BOTTOM = "ACTION_BAR_GRADIENT_BOTTOM"; //$NON-NLS-1$

	/**
	 * Keys ending in FONT or FONT_SINGLE go to FontCache; all other keys in this interface name
	 * colors in ColorCache.
	 */
	public static final String TITLE_CALLER_NAME_FONT = "TITLE_CALLER_NAME_FONT"; //$NON-NLS-1$

	public static final String TITLE_TOPIC_FONT = "TITLE_TOPIC_FONT"; //$NON-NLS-1$

	public static final String PARTICIPANT_FONT = "PARTICIPANT_FONT"; //$NON-NLS-1$

	/**
	 * In normal mode BOLD_FONT and TABLE_VIEW_PARTICIPANTS_NUMBER_FONT share the same 8-point bold
	 * description.
	 */
	public static final String BOLD_FONT = "BOLD_FONT"; //$NON-NLS-1$

	public static final String PARTICIPANT_NAME_FONT = "PARTICIPANT_NAME_FONT"; //$NON-NLS-1$

	public static final String PARTICIPANT_STATUS_FONT = "PARTICIPANT_STATUS_FONT"; //$NON-NLS-1$

	/**
	 * Outside high contrast the SINGLE variants are larger or bolder than the plain name and
	 * status fonts: 13 versus 12 point bold, and 9 point bold versus 8 point normal.
	 */
	public static final String PARTICIPANT_NAME_FONT_SINGLE = "PARTICIPANT_NAME_FONT_SINGLE"; //$NON-NLS-1$

	public static final String PARTICIPANT_STATUS_FONT_SINGLE = "PARTICIPANT_STATUS_FONT_SINGLE"; //$NON-NLS-1$

	/**
	 * Accepted and invited participants get different name colors in normal mode, (90, 90, 90)
	 * versus the (57, 87, 122) also used for FONT_COLOR; high contrast gives both the system
	 * foreground.
	 */
	public static final String PARTICIPANT_NAME_FONT_COLOR_ACCEPTED = "PARTICIPANT_NAME_FONT_COLOR_ACCEPTED"; //$NON-NLS-1$

	public static final String PARTICIPANT_NAME_FONT_COLOR_INVITED = "PARTICIPANT_NAME_FONT_COLOR_INVITED"; //$NON-NLS-1$

	public static final String PARTICIPANT_STATUS_FONT_COLOR = "PARTICIPANT_STATUS_FONT_COLOR"; //$NON-NLS-1$

	public static final String CONF_INCOMING_NAME_FONT = "CONF_INCOMING_NAME_FONT"; //$NON-NLS-1$

	public static final String CONF_INCOMING_NUMBER_PARTICIPANTS_FONT = "CONF_INCOMING_NUMBER_PARTICIPANTS_FONT"; //$NON-NLS-1$

	public static final String TABLE_VIEW_PARTICIPANTS_NUMBER_FONT = "TABLE_VIEW_PARTICIPANTS_NUMBER_FONT"; //$NON-NLS-1$

	public static final String TABLE_VIEW_MODERATOR_NAME_FONT = "TABLE_VIEW_MODERATOR_NAME_FONT"; //$NON-NLS-1$

	public static final String TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR = "TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR"; //$NON-NLS-1$

	public static final String TABLE_VIEW_MODERATOR_NAME_COLOR = "TABLE_VIEW_MODERATOR_NAME_COLOR"; //$NON-NLS-1$

	/**
	 * Only the normal-mode branch of FontColorUtils.populateColorCache stores colors under the two
	 * separator keys.
	 */
	public static final String TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP = "TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP"; //$NON-NLS-1$

	public static final String TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM = "TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM"; //$NON-NLS-1$

	public static final String PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER = "PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER"; //$NON-NLS-1$

	/**
	 * Button keys pair a resting value with a HOVER value for border, fill or gradient, and font
	 * color; ordinary buttons have only a hover gradient and no resting fill key.
	 */
	public static final String BUTTON_BORDER =  "BUTTON_BORDER"; //$NON-NLS-1$

	public static final String BUTTON_HOVER_BORDER =  "BUTTON_HOVER_BORDER"; //$NON-NLS-1$

	public static final String BUTTON_HOVER_GRADIANT_TOP = "BUTTON_HOVER_GRADIANT_TOP"; //$NON-NLS-1$

	public static final String BUTTON_HOVER_GRADIANT_BOTTOM = "BUTTON_HOVER_GRADIANT_BOTTOM"; //$NON-NLS-1$

	public static final String BUTTON_FONT_COLOR = "BUTTON_FONT_COLOR"; //$NON-NLS-1$

	public static final String BUTTON_FONT_HOVER_COLOR = "BUTTON_FONT_HOVER_COLOR"; //$NON-NLS-1$

	public static final String BUTTON_PHONE_BORDER = "BUTTON_PHONE_BORDER"; //$NON-NLS-1$

	public static final String BUTTON_PHONE_HOVER_BORDER = "BUTTON_PHONE_HOVER_BORDER"; //$NON-NLS-1$

	public static final String BUTTON_PHONE_FILL = "BUTTON_PHONE_FILL"; //$NON-NLS-1$

	public static final String BUTTON_PHONE_HOVER_FILL = "BUTTON_PHONE_HOVER_FILL"; //$NON-NLS-1$

	public static final String BUTTON_PHONE_FONT_COLOR = "BUTTON_PHONE_FONT_COLOR"; //$NON-NLS-1$

	public static final String BUTTON_PHONE_HOVER_FONT_COLOR = "BUTTON_PHONE_HOVER_FONT_COLOR"; //$NON-NLS-1$

	/**
	 * Cached as (255, 255, 255) in normal mode but as the system foreground in high contrast mode.
	 */
	public static final String IMAGEBORDERFOREGROUNDWHITE = "IMAGEBORDERFOREGROUNDWHITE"; //$NON-NLS-1$

}
