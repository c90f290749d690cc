/*
 * Maps a style name to a newly built ButtonStyle, which holds string-keyed colors, a font and
 * numeric drawing attributes. getButtonStyle is the only public entry point. It first checks the
 * display's high-contrast setting and then dispatches on the name to one builder per look. Most
 * builders take the system font's first FontData, enlarge it and make it bold, then pass it to
 * OSFontFactory.getBestFitFont with a target pixel height, so the text size follows the system
 * font. No state is kept between calls. Every builder uses Display.getDefault(), so calls belong
 * on the SWT UI thread.
 */
package com.ibm.rtc.meetings.ui.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Creates Custom ButtonStyles For Meetings
 * 
 */

public class MeetingsButtonStyleFactory {




	/**
	 * Style names accepted by getButtonStyle. They are compared with equals, so a caller's string
	 * only has to match the value, not be this same object.
	 */
	public static String GREEN_BUTTON = "shareButton";
	public static String RED_BUTTON = "stopButton";
	public static String BLUE_BUTTON = "blueButton";
	public static String TRANSPARENT_BLUE_BUTTON = "transparentBlueButton";
	public static String NO_BORDER_STYLE = "noBorder";
	public static String BLUE_ROUNDED_BUTTON = "blueRoundedButton";
	public static String RED_ROUNDED_BUTTON = "redRoundedButton";
	public static String GRAY_ROUNDED_BUTTON = "grayRoundedButton";
	
	
	/**
	 * Returns null for a name that matches no constant, unless high contrast is on. A null
	 * styleName throws NullPointerException on either path, because equals is called on it.
	 */
	public static ButtonStyle getButtonStyle(String styleName){

		ButtonStyle style = null;

		// High contrast overrides the requested look. The three rounded names get the rounded
		// high-contrast style, and every other name, including unknown ones, gets the plain
		// high-contrast style.
		if (Display.getDefault().getHighContrast()) {
			/* 
			 * If the high constrast mode is enabled return a high contrast
			 * button style and use the high contrast color attributes
			 * from the Display.
			 */
			if (styleName.equals(BLUE_ROUNDED_BUTTON) || styleName.equals(RED_ROUNDED_BUTTON) || styleName.equals(GRAY_ROUNDED_BUTTON) ){
				style = getHighConstrastRoundedButtonStyle();
			}
			else{
				style = getHighContrastStyle();	
			}
		}
		else if (styleName.equals(GREEN_BUTTON)){
			style = getGreenButtonStyle();
		}
		else if (styleName.equals(RED_BUTTON)){
			style = getRedButtonStyle();
		}
		else if (styleName.equals(BLUE_BUTTON)){
			style = getBlueButtonStyle();
		}
		else if (styleName.equals(TRANSPARENT_BLUE_BUTTON)){
			style = getTransparentButtonStyleWithBlueFont();
		}
		else if (styleName.equals(NO_BORDER_STYLE)){
			style = getNoBorderStyle();						
		}
		else if (styleName.equals(BLUE_ROUNDED_BUTTON)){
			style = getBlueRoundedButtonStyle();						
		}	
		else if (styleName.equals(RED_ROUNDED_BUTTON)){
			style = getRedRoundedButtonStyle();						
		}
		else if (styleName.equals(GRAY_ROUNDED_BUTTON)){
			style = getGrayRoundedButtonStyle();						
		}
		// Each match builds a new ButtonStyle, so callers may change the returned style without
		// affecting later calls.
		return style;
	}

	/**
	 * Sets a zero edge width and allows focus, with no colors or font, so ButtonStyle's own
	 * defaults apply to everything else.
	 */
	private static ButtonStyle getNoBorderStyle() {
		ButtonStyle style;
		style = new ButtonStyle();
		style.setAttribute("EDGE_WIDTH", 0);
		style.setAttribute("GRADIENT_STYLE", 4);
		style.setAttribute("ALLOW_FOCUS", true);
		return style;
	}

	


	/**
	 * Returns a High Contrast Button Style.
	 */
	protected static ButtonStyle getHighContrastStyle() {

		ButtonStyle style = null;

		if (style == null) {

			style = new ButtonStyle();
			// Colors come from Display system colors rather than fixed RGB values, so this style
			// follows whatever high-contrast theme is active. Only the RGB values are kept, so no
			// system Color is held or needs disposing.
			style.setColor("COLOR_TEXT", Display.getDefault().getSystemColor(SWT.COLOR_INFO_FOREGROUND).getRGB());
			style.setColor("COLOR_EDGE", Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
			style.setColor("COLOR_DISABLED_EDGE", Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
			style.setColor("COLOR_DISABLED_TEXT", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW).getRGB());

			style.setAttribute("ATTRIBUTE_CORNER_HEIGHT", 8);
			style.setAttribute("ATTRIBUTE_EDGE_TYPE", 1);

			// Font derivation shared with most builders: take the system font, add 2 points and
			// make it bold. For example, a 9 pt system font becomes 11 pt bold, and getBestFitFont
			// then steps the height one point at a time until the measured pixel height reaches
			// 16. It rises until it is at least 16, or falls until it is at most 16 or 1 pt.
			FontData data = Display.getDefault().getSystemFont().getFontData()[0];
			data.setHeight(data.getHeight() + 2);
			data.setStyle(SWT.BOLD);
			// getBestFitFont may return the system font unchanged, neither enlarged nor bolded,
			// when a Windows 7 system font is not at its default pixel height.
			style.setAttribute("FONT", OSFontFactory.getBestFitFont(data, 16));

			style.setAttribute("EDGE_WIDTH", 1);
			style.setAttribute("GRADIENT_STYLE", 0);
			style.setAttribute("ATTRIBUTE_HORIZONTAL_PADDING", 20);
			// The disabled background and both gradient-top keys share the info background color,
			// so the button looks flat in all states.
			style.setColor("COLOR_DISABLED_BACKGROUND", Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND).getRGB());
			style.setColor("COLOR_DEPGRADIENT_TOP", Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND).getRGB());
			style.setColor("COLOR_GRADIENT_TOP", Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND).getRGB());

		}
		return style;
	}

	/**
	 * Returns a Rounded High Contrast ButtonStyle
	 */
	protected static ButtonStyle getHighConstrastRoundedButtonStyle(){
		ButtonStyle buttonStyle = new ButtonStyle();
		// Same color and attribute keys as the three normal rounded styles, but with widget system
		// colors. No FONT is set here, so the font is left to ButtonStyle's default.
		buttonStyle.setColor("COLOR_EDGE", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BORDER).getRGB());
		buttonStyle.setColor("COLOR_EDGE_DEPRESSED", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BORDER).getRGB());
		buttonStyle.setColor("COLOR_GRADIENT_TOP",  Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
		buttonStyle.setColor("COLOR_GRADIENT_BOTTOM",  Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
		buttonStyle.setColor("COLOR_DEPRESSED_SOLID",  Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
		buttonStyle.setColor("COLOR_TEXT",  Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB());
		buttonStyle.setAttribute("EDGE_WIDTH", 1);
		buttonStyle.setAttribute("ATTRIBUTE_CORNER_HEIGHT", 8);
		buttonStyle.setAttribute("ALLOW_FOCUS", true);
		return buttonStyle;
	}

	/**
	 * Returns a Red Button Style
	 */
	protected static ButtonStyle getRedButtonStyle(){
		ButtonStyle style = null;

		if (style == null) {

			style = new ButtonStyle();
			// Uses four COLOR_GRADIENT_DOUBLE stops plus inner and outer edges, the key set that
			// goes with GRADIENT_STYLE 3 in every builder here that sets it.
			style.setColor("COLOR_TEXT", new RGB(255, 255, 255));
			style.setColor("COLOR_INNER_EDGE", new RGB(218, 77, 66));
			style.setColor("COLOR_OUTER_EDGE", new RGB(157, 64, 64));
			style.setColor("COLOR_GRADIENT_DOUBLE0", new RGB(230, 119, 98));
			style.setColor("COLOR_GRADIENT_DOUBLE1", new RGB(195, 61, 62));
			style.setColor("COLOR_GRADIENT_DOUBLE2", new RGB(177, 37, 37));
			style.setColor("COLOR_GRADIENT_DOUBLE3", new RGB(188, 58, 58));

			// Same font derivation and 16-pixel target as the green style, so red and green
			// buttons have matching text size.
			FontData data = Display.getDefault().getSystemFont().getFontData()[0];
			data.setHeight(data.getHeight() + 2);
			data.setStyle(SWT.BOLD);
			style.setAttribute("FONT", OSFontFactory.getBestFitFont(data, 16));

			style.setAttribute("ATTRIBUTE_EDGE_TYPE", 2);
			style.setAttribute("EDGE_WIDTH", 1);
			style.setAttribute("GRADIENT_STYLE", 3);
			style.setAttribute("ATTRIBUTE_HORIZONTAL_PADDING", 20);
		}
		return style;
	}

	/**
	 * Returns a Blue Button Style
	 */
	protected static ButtonStyle getBlueButtonStyle(){
		ButtonStyle style = null;
		if (style == null){
			ButtonStyle buttonStyle = new ButtonStyle();
			style = buttonStyle;
			style.setColor("COLOR_INNER_EDGE", new RGB(242, 242, 250));
			//#F2F2FA
			style.setColor("COLOR_OUTER_EDGE", new RGB(150, 164, 190));
			//#96A4BE
			style.setColor("COLOR_GRADIENT_DOUBLE0", new RGB(234, 237, 248));
			//#EAEDF8
			style.setColor("COLOR_GRADIENT_DOUBLE1", new RGB(206, 215, 231));
			//#CED7E7
			style.setColor("COLOR_GRADIENT_DOUBLE2", new RGB(214, 219, 239));
			// #D6DBEF
			style.setColor("COLOR_GRADIENT_DOUBLE3",new RGB(231, 231, 247));
			//#E7E7F7
			style.setColor("COLOR_TEXT", new RGB( 57,  87, 122));
			//#39577A
			style.setColor("COLOR_DISABLED_TEXT", new RGB(141, 158, 180));
			//#8D9EB4

			FontData data = Display.getDefault().getSystemFont().getFontData()[0];

			// Unlike the red and green styles, only 1 point is added here and the target height is
			// 14 pixels, giving smaller text.
			data.setHeight(data.getHeight() + 1);
			data.setStyle(SWT.BOLD);
			style.setAttribute("FONT", OSFontFactory.getBestFitFont(data, 14));
			style.setAttribute("ATTRIBUTE_EDGE_TYPE", 2);
			style.setAttribute("EDGE_WIDTH", 1);
			style.setAttribute("GRADIENT_STYLE", 3);
			// Horizontal padding is 12, against 20 for the red and green styles, which matches the
			// smaller font.
			style.setAttribute("ATTRIBUTE_HORIZONTAL_PADDING", 12);

		}
		return style;

	}

	/**
	 * Returns a Green Button Style
	 */
	protected static ButtonStyle getGreenButtonStyle(){
		ButtonStyle style = null;
		if (style == null) {

			ButtonStyle buttonStyle = new ButtonStyle();
			style = buttonStyle;
			style.setColor("COLOR_INNER_EDGE", new RGB(156, 218, 67));
			//#9CDA43
			style.setColor("COLOR_OUTER_EDGE", new RGB(134, 183, 94));
			//#86B75E
			style.setColor("COLOR_GRADIENT_DOUBLE0", new RGB(150, 231, 122));
			//#96E77A
			style.setColor("COLOR_GRADIENT_DOUBLE1", new RGB(89, 185, 56));
			//#59B938
			style.setColor("COLOR_GRADIENT_DOUBLE2", new RGB(75, 166, 43));
			//#4BA62B
			style.setColor("COLOR_GRADIENT_DOUBLE3",new RGB(103, 180, 77));
			//#67B44D

			style.setColor("COLOR_TEXT", new RGB(255, 255, 255));
			//#FFFFFF
			FontData data = Display.getDefault().getSystemFont().getFontData()[0];

			data.setHeight(data.getHeight() + 2);
			data.setStyle(SWT.BOLD);
			style.setAttribute("FONT", OSFontFactory.getBestFitFont(data, 16));
			style.setAttribute("ATTRIBUTE_EDGE_TYPE", 2);
			style.setAttribute("EDGE_WIDTH", 1);
			style.setAttribute("GRADIENT_STYLE", 3);
			style.setAttribute("ATTRIBUTE_HORIZONTAL_PADDING", 20);

		}

		return style;
	}

	/**
	 * Returns a Transparent Button Style with a blue font
	 */
	protected static ButtonStyle getTransparentButtonStyleWithBlueFont(){

		// Sets only a text color, a font, a zero edge width and GRADIENT_STYLE 4, which is the
		// same edge and gradient pair as getNoBorderStyle. Unlike that style, it does not set
		// ALLOW_FOCUS.
		ButtonStyle style = new ButtonStyle();

		FontData data = Display.getDefault().getSystemFont().getFontData()[0];
		data.setHeight(data.getHeight() + 2);
		data.setStyle(SWT.BOLD);
		// A 17-pixel target, the largest in this class.
		FontData buttonFont = OSFontFactory.getBestFitFont(data, 17);


		style.setColor("COLOR_TEXT", new RGB( 57,  87, 122));
		style.setAttribute("FONT", buttonFont);
		style.setAttribute("EDGE_WIDTH", 0);
		style.setAttribute("GRADIENT_STYLE", 4);
		return style;
	}


	/**
	 * Returns a Rounded Blue Button Style
	 */
	protected static ButtonStyle getBlueRoundedButtonStyle(){
		// Rounded styles set edge, depressed-edge, gradient top and bottom, depressed fill and
		// text colors, plus corner height 8 and focus. Only the RGB values differ between blue,
		// red and gray.
		ButtonStyle buttonStyle = new ButtonStyle();

		FontData data = Display.getDefault().getSystemFont().getFontData()[0];
		data.setHeight(data.getHeight() + 2);
		data.setStyle(SWT.BOLD);

		buttonStyle.setAttribute("FONT", OSFontFactory.getBestFitFont(data, 16));
		buttonStyle.setColor("COLOR_EDGE", new RGB(4,109,166));
		buttonStyle.setColor("COLOR_EDGE_DEPRESSED", new RGB(2,116,152));
		buttonStyle.setColor("COLOR_GRADIENT_TOP",  new RGB(4,124,189));
		// Gradient top and bottom are the same RGB here, so the idle fill is a single color.
		buttonStyle.setColor("COLOR_GRADIENT_BOTTOM",  new RGB(4,124,189));
		buttonStyle.setColor("COLOR_DEPRESSED_SOLID",  new RGB( 2,123,161));
		buttonStyle.setColor("COLOR_TEXT",  new RGB(255,255,255));
		buttonStyle.setAttribute("EDGE_WIDTH", 1);
		buttonStyle.setAttribute("ATTRIBUTE_CORNER_HEIGHT", 8);
		buttonStyle.setAttribute("ALLOW_FOCUS", true);

		//#046DA6  -  #027498
		//#047CBD  -  #027BA1

		return buttonStyle;
	}

	/**
	 * Returns a Rounded Red Button Style
	 */
	protected static ButtonStyle getRedRoundedButtonStyle(){
		// Same structure and 16-pixel font target as the blue rounded style. Here the gradient top
		// and bottom differ slightly, unlike in blue.
		ButtonStyle buttonStyle = new ButtonStyle();

		FontData data = Display.getDefault().getSystemFont().getFontData()[0];
		data.setHeight(data.getHeight() + 2);
		data.setStyle(SWT.BOLD);

		buttonStyle.setAttribute("FONT", OSFontFactory.getBestFitFont(data, 16));
		buttonStyle.setColor("COLOR_EDGE", new RGB(238,82,58));
		buttonStyle.setColor("COLOR_EDGE_DEPRESSED", new RGB(187,61,32));
		buttonStyle.setColor("COLOR_GRADIENT_TOP",  new RGB(207,73,46));
		buttonStyle.setColor("COLOR_GRADIENT_BOTTOM",  new RGB(202,68,38));
		buttonStyle.setColor("COLOR_DEPRESSED_SOLID",  new RGB(202,68,39));
		buttonStyle.setColor("COLOR_TEXT",  new RGB(255,255,255));
		buttonStyle.setAttribute("EDGE_WIDTH", 1);
		buttonStyle.setAttribute("ATTRIBUTE_CORNER_HEIGHT", 8);
		buttonStyle.setAttribute("ALLOW_FOCUS", true);

		//#EE523A - #BB3D20
		//#CF492E - #CA4426

		return buttonStyle;
	}
	
	/**
	 * Returns a Rounded Gray Button Style
	 */
	protected static ButtonStyle getGrayRoundedButtonStyle(){
		// The text is dark on a light fill, unlike the white text of the blue and red rounded
		// styles.
		ButtonStyle buttonStyle = new ButtonStyle();

		FontData data = Display.getDefault().getSystemFont().getFontData()[0];
		data.setHeight(data.getHeight() + 2);
		data.setStyle(SWT.BOLD);

		// Target of 12 pixels, so the gray rounded button's text is smaller than the 16 pixels
		// used by the blue and red rounded styles.
		buttonStyle.setAttribute("FONT", OSFontFactory.getBestFitFont(data, 12));
		buttonStyle.setColor("COLOR_EDGE",new RGB(113,112,112));
		buttonStyle.setColor("COLOR_EDGE_DEPRESSED",new RGB(113,112,112));
		buttonStyle.setColor("COLOR_GRADIENT_TOP",new RGB(226,226,226));
		buttonStyle.setColor("COLOR_GRADIENT_BOTTOM",new RGB(226,226,226));
		buttonStyle.setColor("COLOR_DEPRESSED_SOLID",new RGB(205,205,205));
		buttonStyle.setColor("COLOR_TEXT",new RGB(54,54,54));
		buttonStyle.setAttribute("EDGE_WIDTH", 1);
		buttonStyle.setAttribute("ATTRIBUTE_CORNER_HEIGHT", 8);
		buttonStyle.setAttribute("ALLOW_FOCUS", true);


		//#717070 - #717070
		//#E2E2E2 - #E2E2E2
		//#CDCDCD - #CDCDCD
		//#363636
		return buttonStyle;
	}
	
}
