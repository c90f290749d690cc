package com.ibm.collaboration.realtime.instantshare.ui.custom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Specifies a color or attribute style for a specific button in the UI. Holds
 * key-value pairs of colors and attributes.
 */
public class ButtonStyle
{

    // Define all of the color style keys
    public static final String COLOR_GRADIENT_TOP = "COLOR_GRADIENT_TOP";
    public static final String COLOR_GRADIENT_BOTTOM = "COLOR_GRADIENT_BOTTOM";
    public static final String COLOR_DEPGRADIENT_TOP = "COLOR_DEPGRADIENT_TOP";
    public static final String COLOR_DEPGRADIENT_BOTTOM = "COLOR_DEPGRADIENT_BOTTOM";
    public static final String COLOR_EDGE = "COLOR_EDGE";
    public static final String COLOR_TEXT = "COLOR_TEXT";
    public static final String COLOR_HOVERGRAD_TOP = "COLOR_HOVERGRAD_TOP";
    public static final String COLOR_HOVERGRAD_BOTTOM = "COLOR_HOVERGRAD_BOTTOM";
    public static final String COLOR_DISABLED_EDGE = "COLOR_DISABLED_EDGE";
    public static final String COLOR_DISABLED_BACKGROUND = "COLOR_DISABLED_BACKGROUND";
    public static final String COLOR_DISABLED_TEXT = "COLOR_DISABLED_TEXT";
    public static final String COLOR_DEPRESSED_SOLID = "COLOR_DEPRESSED_SOLID";
    public static final String COLOR_EDGE_DEPRESSED = "COLOR_EDGE_DEPRESSED";
    public static final String COLOR_OUTER_EDGE = "COLOR_OUTER_EDGE";
    public static final String COLOR_INNER_EDGE = "COLOR_INNER_EDGE";
    /**
     * The key text differs from the constant name. Callers append an index, so "0" gives the key
     * "COLOR_GRADIENT_DOUBLE0".
     */
    public static final String COLOR_GRADIENT_PREFIX = "COLOR_GRADIENT_DOUBLE";

    // Define all of the attribute style keys
    public static final String ATTRIBUTE_IMAGE_SIZE = "ATTRIBUTE_IMAGE_SIZE";
    public static final String ATTRIBUTE_EDGE_TYPE = "ATTRIBUTE_EDGE_TYPE";
    /**
     * Several attribute keys use text unlike their constant names. Lookup goes by the string, so
     * two constants with the same text would overwrite each other.
     */
    public static final String ATTRIBUTE_EDGE_WIDTH = "EDGE_WIDTH";
    public static final String ATTRIBUTE_FONT_STYLE = "FONT";
    public static final String ATTRIBUTE_ALLOW_FOCUS = "ALLOW_FOCUS";
    public static final String ATTRIBUTE_GRADIENT_STYLE = "GRADIENT_STYLE";
    public static final String ATTRIBUTE_IMAGE_SPACING = "ATTRIBUTE_IMAGE_SPACING";
    public static final String ATTRIBUTE_BORDER_STYLE = "BORDER_STYLE";
    public static final String ATTRIBUTE_CORNER_HEIGHT = "ATTRIBUTE_CORNER_HEIGHT";

    // Define some common attribute values
    /** whether or not an outer edge is drawn */
    public static final int EDGE_TYPE_SINGLE = 1;
    public static final int EDGE_TYPE_DOUBLE = 2;
    /** Define the types of gradients available */
    public static final int GRADIENT_STYLE_FLAT = 0;
    public static final int GRADIENT_STYLE_SINGLE = 1;
    public static final int GRADIENT_STYLE_INSIDE_OUT = 2;
    public static final int GRADIENT_STYLE_DOUBLE = 3;
    public static final int GRADIENT_STYLE_NONE = 4;
    /** Define horizontal and vertical padding in buttons */
    public static final String ATTRIBUTE_HORIZONTAL_PADDING = "ATTRIBUTE_HORIZONTAL_PADDING";
    public static final String ATTRIBUTE_VERTICAL_PADDING = "ATTRIBUTE_VERTICAL_PADDING";

    /** Alert! No standard value assigned to color */
    private static final String COLOR_MISSING = "COLOR_MISSING";

    /** Define the non-zero default image size */
    private static final int DEFAULT_IMAGE_SIZE = 18;

    /** Whether or not the border should be rounded */
    public static final String BORDER_STYLE_ROUNDED = "BORDER_ROUNDED";
    public static final String BORDER_STYLE_SQUARE = "BORDER_SQUARE";

    /** holds all color mappings of SWT colors to strings */
    private Map<String, Color> colorMap = null;

    /** holds all style attribute values */
    private ConcurrentHashMap<String, Object> styleValues = null;

    /**
     * Default constructor initializes all containers/fields.
     */
    public ButtonStyle()
    {
        // initialize the color mapping object
        this.colorMap = new ConcurrentHashMap<String, Color>();
        // initialize the container to hold the string to value mapping
        this.styleValues = new ConcurrentHashMap<String, Object>();

        // default attribute values
        this.styleValues.put(ATTRIBUTE_IMAGE_SIZE, DEFAULT_IMAGE_SIZE);
        // Only these five attributes have defaults. Others, such as the gradient style, font,
        // corner height and vertical padding, read back as null until set.
        this.styleValues.put(ATTRIBUTE_EDGE_TYPE, EDGE_TYPE_SINGLE);
        this.styleValues.put(ATTRIBUTE_EDGE_WIDTH, 0);
        this.styleValues.put(ATTRIBUTE_ALLOW_FOCUS, true);
        this.styleValues.put(ATTRIBUTE_HORIZONTAL_PADDING, 5);
    }

    /**
     * method to dispose any system resources
     */
    public void dispose()
    {
        // The map is cleared afterwards, so a second call disposes nothing. Later getColor calls
        // fall back to black.
        if (this.colorMap != null)
        {
            // get all colors contained herein and dispose them
            for (String key : this.colorMap.keySet())
            {
                this.colorMap.get(key).dispose();
            }
            // clear the map
            this.colorMap.clear();
        }
    }

    /**
     * adds or replaces a style color to the button style
     */
    public void setColor(String key, RGB color)
    {
        // Each call allocates a new Color on the default display. ConcurrentHashMap rejects null
        // keys, so a null key throws.
        Color newColor = new Color(Display.getDefault(), color);
        Color oldColor = this.colorMap.put(key, newColor);
        if (oldColor != null)
        {
            oldColor.dispose();
        }
    }

    /**
     * returns the color associated with the key. In cases where a color does
     * not exist, it returns black not expecting this case to occur.
     */
    public Color getColor(String key)
    {
        Color color = this.colorMap.get(key);
        if (color == null)
        {
            // The system color belongs to the display and is not put in the map, so dispose never
            // releases it.
            color = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
        }
        return color;
    }

    /**
     * sets the attribute and value, replacing any previous value.
     */
    public void setAttribute(String key, Object value)
    {
        // ConcurrentHashMap rejects null, so a null key or value throws instead of clearing the
        // attribute.
        this.styleValues.put(key, value);
    }

    /**
     * returns the value associated with the attribute key
     */
    public Object getAttribute(String key)
    {
        // Values come back boxed, as Integer, Boolean or FontData, and callers must cast them. An
        // unset key returns null.
        return this.styleValues.get(key);
    }

    /**
     * returns true if the attribute key has been set
     */
    public boolean containsAttribute(String key)
    {
        return this.styleValues.containsKey(key);
    }
}
