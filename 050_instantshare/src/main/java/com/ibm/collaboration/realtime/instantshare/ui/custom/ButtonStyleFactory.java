package com.ibm.collaboration.realtime.instantshare.ui.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Factory providing styles for custom Buttons.
 */
public class ButtonStyleFactory
{
    // Define all of the publicly accessible different buttons available
    public static String GREEN_BUTTON = "shareButton";
    public static String RED_BUTTON = "stopButton";
    public static String BLUE_BUTTON = "blueButton";
    public static String TRANSPARENT_BLUE_BUTTON = "transparentBlueButton";
    public static String NO_BORDER_STYLE = "noBorder";
    public static String BLUE_ROUNDED_BUTTON = "blueRoundedButton";
    public static String RED_ROUNDED_BUTTON = "redRoundedButton";
    public static String GRAY_ROUNDED_BUTTON = "grayRoundedButton";

    /**
     * Returns a ButtonStyle object for the specific styleName requested, a
     * high contrast style if the system is in high contrast, or null if the
     * name is unknown.
     */
    public static ButtonStyle getButtonStyle(String styleName)
    {
        // Stays null for an unknown name unless high contrast is on.
        ButtonStyle style = null;

        // first check if the system is in high contrast. If so, return a
        // buttonstyle that works with high contrast.
        if (Display.getDefault().getHighContrast() == true)
        {
            style = getHighContrastStyle();
        }
        else
        {
            // Every call builds a new ButtonStyle with its own Colors, and the caller must dispose
            // it.
            if (styleName.equals(ButtonStyleFactory.GREEN_BUTTON) == true)
            {
                style = getGreenButtonStyle();
            }
            else if (styleName.equals(ButtonStyleFactory.RED_BUTTON) == true)
            {
                style = getRedButtonStyle();
            }
            else if (styleName.equals(ButtonStyleFactory.BLUE_BUTTON) == true)
            {
                style = getBlueButtonStyle();
            }
            else if (styleName.equals(ButtonStyleFactory.TRANSPARENT_BLUE_BUTTON) == true)
            {
                style = getTransparentButtonStyleWithBlueFont();
            }
            else if (styleName.equals(ButtonStyleFactory.NO_BORDER_STYLE) == true)
            {
                style = getNoBorderStyle();
            }
            else if (styleName.equals(ButtonStyleFactory.BLUE_ROUNDED_BUTTON) == true)
            {
                style = getBlueRoundedButtonStyle();
            }
            else if (styleName.equals(ButtonStyleFactory.RED_ROUNDED_BUTTON) == true)
            {
                style = getRedRoundedButtonStyle();
            }
            else if (styleName.equals(ButtonStyleFactory.GRAY_ROUNDED_BUTTON) == true)
            {
                style = getGrayRoundedButtonStyle();
            }
        }

        return style;
    }

    /**
     * @return a button style with no edge area or background
     */
    private static ButtonStyle getNoBorderStyle()
    {
        ButtonStyle style = new ButtonStyle();
        // Zero is already the constructor default; it is set again here explicitly.
        style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH, 0);
        style.setAttribute(ButtonStyle.ATTRIBUTE_GRADIENT_STYLE, ButtonStyle.GRADIENT_STYLE_NONE);
        style.setAttribute(ButtonStyle.ATTRIBUTE_ALLOW_FOCUS, true);
        return style;
    }

    /**
     * High contrast button style with a single flat edge, drawn with system
     * colors.
     */
    protected static ButtonStyle getHighContrastStyle()
    {
        // Nothing is cached, so each call returns a fresh style.
        ButtonStyle style = null;

        if (style == null)
        {
            style = new ButtonStyle();
            // System colors are copied as RGB, so the style owns separate Colors it can dispose
            // without touching the display's own.
            style.setColor(ButtonStyle.COLOR_TEXT, Display.getDefault().getSystemColor(SWT.COLOR_INFO_FOREGROUND).getRGB());
            style.setColor(ButtonStyle.COLOR_EDGE, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
            style.setColor(ButtonStyle.COLOR_DISABLED_EDGE, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
            style.setColor(ButtonStyle.COLOR_DISABLED_TEXT, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW).getRGB());
            style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_TYPE, ButtonStyle.EDGE_TYPE_SINGLE);

            // Only the first FontData entry is used. Changing it leaves the system font itself
            // unchanged.
            FontData data = Display.getDefault().getSystemFont().getFontData()[0];
            // For example, a 9-point system font becomes 11-point bold before the best fit is
            // chosen.
            data.setHeight(data.getHeight() + 2);
            data.setStyle(SWT.BOLD);

            /* Get best possible font for eclipse button */
            style.setAttribute(ButtonStyle.ATTRIBUTE_FONT_STYLE, OSFontFactory.getBestFitFont(data, 16));
            style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH, 1);
            style.setAttribute(ButtonStyle.ATTRIBUTE_GRADIENT_STYLE, ButtonStyle.GRADIENT_STYLE_FLAT);
            // Overrides the default horizontal padding of 5.
            style.setAttribute(ButtonStyle.ATTRIBUTE_HORIZONTAL_PADDING, 20);

            // Disabled, depressed and normal backgrounds share one system color
            style.setColor(ButtonStyle.COLOR_DISABLED_BACKGROUND, Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND).getRGB());
            // COLOR_GRADIENT_BOTTOM is never set here, so it reads back as black through getColor.
            style.setColor(ButtonStyle.COLOR_DEPGRADIENT_TOP, Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND).getRGB());
            style.setColor(ButtonStyle.COLOR_GRADIENT_TOP, Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND).getRGB());
        }

        return style;
    }

    /**
     * Defines style for red stop buttons
     */
    protected static ButtonStyle getRedButtonStyle()
    {
        ButtonStyle style = null;

        if (style == null)
        {
            style = new ButtonStyle();
            style.setColor(ButtonStyle.COLOR_TEXT, new RGB(255, 255, 255));

            // inner edge color
            style.setColor(ButtonStyle.COLOR_INNER_EDGE, new RGB(218, 77, 66));

            // outer edge color
            style.setColor(ButtonStyle.COLOR_OUTER_EDGE, new RGB(157, 64, 64));

            // background gradient color 0
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "0", new RGB(230, 119, 98));

            // background gradient color 1
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "1", new RGB(195, 61, 62));

            // background gradient color 2
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "2", new RGB(177, 37, 37));

            // background gradient color 3
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "3", new RGB(188, 58, 58));

            // No disabled colors are set for this style, so getColor returns black for them.
            FontData data = Display.getDefault().getSystemFont().getFontData()[0];
            data.setHeight(data.getHeight() + 2);
            data.setStyle(SWT.BOLD);

            // Get best possible font for eclipse button
            style.setAttribute(ButtonStyle.ATTRIBUTE_FONT_STYLE, OSFontFactory.getBestFitFont(data, 16));
            style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_TYPE, ButtonStyle.EDGE_TYPE_DOUBLE);
            style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH, 1);
            style.setAttribute(ButtonStyle.ATTRIBUTE_GRADIENT_STYLE, ButtonStyle.GRADIENT_STYLE_DOUBLE);
            style.setAttribute(ButtonStyle.ATTRIBUTE_HORIZONTAL_PADDING, 20);
        }

        return style;
    }

    /**
     * Defines style for blue buttons
     */
    protected static ButtonStyle getBlueButtonStyle()
    {

        ButtonStyle style = null;

        if (style == null)
        {

            style = new ButtonStyle();

            // compute the colors required to draw the button
            // inner most edge color
            style.setColor(ButtonStyle.COLOR_INNER_EDGE, new RGB(242, 242, 250));

            // outer edge color
            style.setColor(ButtonStyle.COLOR_OUTER_EDGE, new RGB(150, 164, 190));

            // background gradient color 0
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "0", new RGB(234, 237, 248));

            // background gradient color 1
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "1", new RGB(206, 215, 231));

            // background gradient color 2
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "2", new RGB(214, 219, 239));

            // background gradient color 3
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "3", new RGB(231, 231, 247));

            // determine the enabled font color for the button
            style.setColor(ButtonStyle.COLOR_TEXT, new RGB(57, 87, 122));

            // color for text that is disabled
            style.setColor(ButtonStyle.COLOR_DISABLED_TEXT, new RGB(141, 158, 180));

            FontData data = Display.getDefault().getSystemFont().getFontData()[0];
            // Blue text is one point larger rather than two, with a bound of 14 and padding of 12,
            // unlike the green and red styles.
            data.setHeight(data.getHeight() + 1);
            data.setStyle(SWT.BOLD);

            // Get best possible font for eclipse button
            style.setAttribute(ButtonStyle.ATTRIBUTE_FONT_STYLE, OSFontFactory.getBestFitFont(data, 14));

            style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_TYPE, ButtonStyle.EDGE_TYPE_DOUBLE);
            style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH, 1);
            style.setAttribute(ButtonStyle.ATTRIBUTE_GRADIENT_STYLE, ButtonStyle.GRADIENT_STYLE_DOUBLE);
            style.setAttribute(ButtonStyle.ATTRIBUTE_HORIZONTAL_PADDING, 12);
        }

        return style;
    }

    /**
     * Defines style for green share buttons
     */
    protected static ButtonStyle getGreenButtonStyle()
    {

        ButtonStyle style = null;

        if (style == null)
        {

            style = new ButtonStyle();

            // compute the colors required to draw the button
            // inner most edge color
            style.setColor(ButtonStyle.COLOR_INNER_EDGE, new RGB(156, 218, 67));

            // outer edge color
            style.setColor(ButtonStyle.COLOR_OUTER_EDGE, new RGB(134, 183, 94));

            // background gradient color 0
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "0", new RGB(150, 231, 122));

            // background gradient color 1
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "1", new RGB(89, 185, 56));

            // background gradient color 2
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "2", new RGB(75, 166, 43));

            // background gradient color 3
            style.setColor(ButtonStyle.COLOR_GRADIENT_PREFIX + "3", new RGB(103, 180, 77));

            // determine the enabled font color for the button
            style.setColor(ButtonStyle.COLOR_TEXT, new RGB(255, 255, 255));

            FontData data = Display.getDefault().getSystemFont().getFontData()[0];
            data.setHeight(data.getHeight() + 2);
            data.setStyle(SWT.BOLD);

            // Get best possible font for eclipse button
            style.setAttribute(ButtonStyle.ATTRIBUTE_FONT_STYLE, OSFontFactory.getBestFitFont(data, 16));
            style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_TYPE, ButtonStyle.EDGE_TYPE_DOUBLE);
            style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH, 1);
            style.setAttribute(ButtonStyle.ATTRIBUTE_GRADIENT_STYLE, ButtonStyle.GRADIENT_STYLE_DOUBLE);
            style.setAttribute(ButtonStyle.ATTRIBUTE_HORIZONTAL_PADDING, 20);
        }

        return style;
    }

    /**
     * Defines style for buttons with blue text and no edge or background
     */
    protected static ButtonStyle getTransparentButtonStyleWithBlueFont()
    {

        // Only the text color is set. The edge type stays at the default single, and every other
        // color falls back to black.
        ButtonStyle style = new ButtonStyle();
        FontData data = Display.getDefault().getSystemFont().getFontData()[0];
        data.setHeight(data.getHeight() + 2);
        data.setStyle(SWT.BOLD);

        FontData bestFitFont =
                OSFontFactory.getBestFitFont(data, 17);
        style.setColor(ButtonStyle.COLOR_TEXT, new RGB(57, 87, 122));
        style.setAttribute(ButtonStyle.ATTRIBUTE_FONT_STYLE, bestFitFont);
        style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH, 0);
        style.setAttribute(ButtonStyle.ATTRIBUTE_GRADIENT_STYLE, ButtonStyle.GRADIENT_STYLE_NONE);

        return style;
    }

    /**
     * Rounded corner blue button with an edge, a background gradient and a
     * solid color when depressed.
     */
    protected static ButtonStyle getBlueRoundedButtonStyle()
    {

        // The rounded styles set no gradient style, so getAttribute returns null for it. They use
        // COLOR_GRADIENT_TOP and BOTTOM instead of the indexed gradient keys.
        ButtonStyle style = new ButtonStyle();
        FontData data = Display.getDefault().getSystemFont().getFontData()[0];
        data.setHeight(data.getHeight() + 2);
        data.setStyle(SWT.BOLD);

        // Get best possible font for eclipse button
        style.setAttribute(ButtonStyle.ATTRIBUTE_FONT_STYLE,
                           OSFontFactory.getBestFitFont(data, 16));
        style.setColor(ButtonStyle.COLOR_EDGE,
                       new RGB(11, 142, 197));
        style.setColor(ButtonStyle.COLOR_EDGE_DEPRESSED,
                       new RGB(2, 116, 152));
        style.setColor(ButtonStyle.COLOR_GRADIENT_TOP,
                       new RGB(3, 135, 173));
        style.setColor(ButtonStyle.COLOR_GRADIENT_BOTTOM,
                       new RGB(1, 119, 158));
        // Lies between the gradient ends, for example green 123 between 135 at the top and 119 at
        // the bottom.
        style.setColor(ButtonStyle.COLOR_DEPRESSED_SOLID, new RGB(2, 123, 161));
        style.setColor(ButtonStyle.COLOR_TEXT, new RGB(255, 255, 255));
        style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH, 1);
        // Only the rounded styles set a corner height.
        style.setAttribute(ButtonStyle.ATTRIBUTE_CORNER_HEIGHT, 8);

        // allow focus
        style.setAttribute(ButtonStyle.ATTRIBUTE_ALLOW_FOCUS, true);

        return style;
    }

    /**
     * Rounded corner red button with an edge, a background gradient and a
     * solid color when depressed.
     */
    protected static ButtonStyle getRedRoundedButtonStyle()
    {

        ButtonStyle style = new ButtonStyle();
        FontData data = Display.getDefault().getSystemFont().getFontData()[0];
        data.setHeight(data.getHeight() + 2);
        data.setStyle(SWT.BOLD);

        // Get best possible font for eclipse button
        style.setAttribute(ButtonStyle.ATTRIBUTE_FONT_STYLE,
                           OSFontFactory.getBestFitFont(data, 16));
        style.setColor(ButtonStyle.COLOR_EDGE,
                       new RGB(238, 82, 58));
        style.setColor(ButtonStyle.COLOR_EDGE_DEPRESSED,
                       new RGB(187, 61, 32));
        style.setColor(ButtonStyle.COLOR_GRADIENT_TOP,
                       new RGB(207, 73, 46));
        style.setColor(ButtonStyle.COLOR_GRADIENT_BOTTOM,
                       new RGB(202, 68, 38));
        style.setColor(ButtonStyle.COLOR_DEPRESSED_SOLID, new RGB(202, 68, 39));
        style.setColor(ButtonStyle.COLOR_TEXT, new RGB(255, 255, 255));
        style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH, 1);
        style.setAttribute(ButtonStyle.ATTRIBUTE_CORNER_HEIGHT, 8);

        // allow focus
        style.setAttribute(ButtonStyle.ATTRIBUTE_ALLOW_FOCUS, true);

        return style;
    }

    /**
     * Rounded corner gray button with an edge, a flat background and a
     * darker solid color when depressed.
     */
    protected static ButtonStyle getGrayRoundedButtonStyle()
    {

        ButtonStyle style = new ButtonStyle();
        FontData data = Display.getDefault().getSystemFont().getFontData()[0];
        data.setHeight(data.getHeight() + 2);
        data.setStyle(SWT.BOLD);

        // Get best possible font for eclipse button
        style.setAttribute(ButtonStyle.ATTRIBUTE_FONT_STYLE,
                           OSFontFactory.getBestFitFont(data, 12));
        // Edge and depressed edge are equal, and so are gradient top and bottom. Only the
        // depressed solid color changes when the button is pressed.
        style.setColor(ButtonStyle.COLOR_EDGE,
                       new RGB(113, 112, 112));
        style.setColor(ButtonStyle.COLOR_EDGE_DEPRESSED,
                       new RGB(113, 112, 112));
        style.setColor(ButtonStyle.COLOR_GRADIENT_TOP,
                       new RGB(226, 226, 226));
        style.setColor(ButtonStyle.COLOR_GRADIENT_BOTTOM,
                       new RGB(226, 226, 226));
        style.setColor(ButtonStyle.COLOR_DEPRESSED_SOLID, new RGB(205, 205, 205));
        style.setColor(ButtonStyle.COLOR_TEXT, new RGB(54, 54, 54));
        style.setAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH, 1);
        // Forcing focus on repeats the constructor default of true.
        style.setAttribute(ButtonStyle.ATTRIBUTE_CORNER_HEIGHT, 8);

        // allow focus
        style.setAttribute(ButtonStyle.ATTRIBUTE_ALLOW_FOCUS, true);

        return style;
    }
}
