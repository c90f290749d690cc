/*
 * Exposes the projector's user-visible strings as public static fields, which the static
 * initializer fills from a properties bundle through the OSGi NLS mechanism; each field's name is
 * the key it is loaded from, so a field and its key in the bundle must be renamed together.
 */
package com.ibm.rtc.meetings.projector.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle; NLS resolves it to a messages properties file in this package and
	 * picks locale variants by the default locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.projector.strings.messages"; //$NON-NLS-1$
		
	public static String no_content_presented;
	public static String connecting;
    public static String projector_title;
	
	public static String presenter_tooltip;
	
	public static String fullScreenTooltip;
	public static String fitToScreenTooltip;
	public static String returnToOriginalTooltip;
	public static String returnFromFullScreenTooltip;
	
	public static String toolbar_start_sharing;
	public static String toolbar_letMeShare_label;
	public static String toolbar_release_control_label;
	public static String toolbar_stop_sharing;
	public static String shareCurrentDocument;
	public static String toolbar_tools_pen_color_tooltip;
	public static String toolbar_tools_highlighter_color_tooltip;
	public static String toolbar_tools_stroke_width_tooltip;
	
	public static String popup_alert_title;
	public static String popup_ellipsis;
	public static String popup_alert_accessibility_title;
	public static String popup_alert_sender;
	public static String popup_alert_message;
	
	public static String blankProjectorHeader; 
	public static String blankProjectorPermissionsEveryoneLine; 
	public static String blankProjectorPermissionsSelectedLine; 
	public static String blankProjectorPermissionsOwnersLine; 
	public static String blankProjectorOwnerLine; 
	public static String blankProjectorLectureStyle; 
	public static String annotation_tools_hover;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
