/*
 * Shared pixel constants for margins, spacing and the participant grid. As interface fields they
 * are implicitly public, static and final, and any implementing class, such as the renderers'
 * layouts, can use them unqualified.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

public interface PositionConstants
{
	// margins
	final static int MARGIN_LEFT = 26;
	final static int MARGIN_TOP = 22;
	final static int MARGIN_RIGHT = 26;
	final static int MARGIN_BOTTOM = 12;	
	
	final static int MARGIN_LEFT_0T0 = 6;
	final static int MARGIN_TOP_0T0 = 10;
	final static int MARGIN_RIGHT_0T0 = 0;
	final static int MARGIN_BOTTOM_0T0 = 12;
	
	
	final static int SPACING_PARTICIPANT = 42;
	final static int SPACING_HORIZONTAL = 8;
	final static int SPACING_VERTICAL = 8;
	
	final static int SPACING_VERTICAL_6 = 6;
	final static int SPACING_VERTICAL_3 = 3;
	
	final static int SPACING_HORIZONTAL_OTO = 8;
	
	final static int SPACING_ICON_TEXT = 4;
	final static int MARGIN_AFTER_NAME = 12;
	
	// participant columns of the multi-party view: each column steps right by WIDTH + XGAP (145)
	final static int CALLPARTICIPANT_INITX = 10;
	final static int CALLPARTICIPANT_INITY = 10;
	/**
	 * Example: column index 2 starts at x = 10 + 2 × 145 = 300.
	 */
	final static int CALLPARTICIPANT_WIDTH = 135;
	final static int CALLPARTICIPANT_XGAP = 10;
	final static int CALLPARTICIPANT_HEIGHT = 193;
}
