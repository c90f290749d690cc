/*
 * Holds fixed string IDs for meeting actions in two groups, room-level actions and slide actions;
 * the class has no state or behavior, and every member is a public static final String.
 */
package com.ibm.rtc.meetings.ui.actions;

/**
 * The ActionConstants class holds static IDs for Actions.
 */
public class ActionConstants {
	/**
	 * Room-level action IDs. These are compile-time constants, so Java copies their values into
	 * the classes that use them, and changing a value means recompiling those classes as well.
	 */
	public static final String ACTION_SIZE_TO_FIT = "com.ibm.rtc.spaces.actions.sizeToFit";
	public static final String ACTION_FULL_SCREEN = "com.ibm.rtc.spaces.actions.fullScreen";
	public static final String ACTION_HAND_RAISE = "com.ibm.rtc.spaces.actions.handRaise";
	public static final String ACTION_ADD_CONTENT = "com.ibm.rtc.spaces.actions.addContent";
	public static final String ACTION_PRESENT_CONTENT = "com.ibm.rtc.spaces.actions.presentContent";
	public static final String ACTION_AUDIO_MUTE = "com.ibm.rtc.spaces.actions.audioMute";
	public static final String ACTION_START_SHARING = "com.ibm.rtc.spaces.actions.startSharing";
	
	/**
	 * Slide navigation IDs for the next and previous page, followed by IDs for the thumbnail view,
	 * the laser pointer and erasing annotations.
	 */
	public static final String ACTION_GET_NEXT_PAGE = "com.ibm.rtc.meetings.slides.actions.nextSlide";
	public static final String ACTION_GET_PREV_PAGE = "com.ibm.rtc.meetings.slides.actions.prevSlide";

	public static final String ACTION_VIEW_THUMBNAILS = "com.ibm.rtc.meetings.slides.actions.viewThumbnails";
	public static final String ACTION_TOGGLE_LASER_POINTER = "com.ibm.rtc.meetings.slides.actions.toggleLaserPointer";
	public static final String ACTION_ERASE_ANNOTATIONS = "com.ibm.rtc.meetings.slides.actions.eraseAnnotations";


	/**
	 * Annotation tool IDs: pen and highlighter each have one ID for picking the tool and another
	 * for picking its color, and stroke width has its own ID.
	 */
	public static final String ACTION_HIGHLIGHTER_TOOL = "com.ibm.rtc.meetings.slides.actions.tool.highlighter";
	public static final String ACTION_HIGHLIGHTER_COLOR = "com.ibm.rtc.meetings.slides.actions.tool.highlighterColor";
	public static final String ACTION_PEN_TOOL = "com.ibm.rtc.meetings.slides.actions.tool.pen";
	public static final String ACTION_PEN_COLOR = "com.ibm.rtc.meetings.slides.actions.tool.penColor";
	public static final String ACTION_STROKE_WIDTH = "com.ibm.rtc.meetings.slides.actions.strokeWidth";
	
}
