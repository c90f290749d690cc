package com.ibm.rtc.meetings.ui.custom;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Button styling support. 
 */
public class ButtonStyle {

	/**
	 * Color key for gradient top color
	 */
	public static final String COLOR_GRADIENT_TOP = "COLOR_GRADIENT_TOP";	//$NON-NLS-1$
	
	/**
	 * Color key for gradient bottom color
	 */
	public static final String COLOR_GRADIENT_BOTTOM = "COLOR_GRADIENT_BOTTOM";
	
	/**
	 * Color key for the top color of a depressed gradient.
	 */
	public static final String COLOR_DEPGRADIENT_TOP = "COLOR_DEPGRADIENT_TOP";
	
	/**
	 * Color key for the bottom color of a depressed gradient.
	 */
	public static final String COLOR_DEPGRADIENT_BOTTOM = "COLOR_DEPGRADIENT_BOTTOM";
	
	/**
	 * Color key for the edge outline
	 */
	public static final String COLOR_EDGE = "COLOR_EDGE";
	
	/**
	 * Color key for the text color
	 */
	public static final String COLOR_TEXT = "COLOR_TEXT";
	
	/**
	 * Color key for the hover gradient top color.
	 */
	public static final String COLOR_HOVERGRAD_TOP = "COLOR_HOVERGRAD_TOP";
	
	/**
	 * Color key for the hover gradient bottom color.
	 */
	public static final String COLOR_HOVERGRAD_BOTTOM = "COLOR_HOVERGRAD_BOTTOM";
	
	/**
	 * Color key for the edge when the button is disabled.
	 */
	public static final String COLOR_DISABLED_EDGE = "COLOR_DISABLED_EDGE";
	
	/**
	 * Color key for the background color when the button is disabled.
	 * This is only used for GRADIENT_STYLE_FLAT.
	 */
	public static final String COLOR_DISABLED_BACKGROUND = "COLOR_DISABLED_BACKGROUND";
	
	/**
	 * Color key for the text when the button is disabled.
	 */
	public static final String COLOR_DISABLED_TEXT = "COLOR_DISABLED_TEXT";
	
	/**
	 * Color key for the background color while pressed (Mouse Down).
	 */
	public static final String COLOR_DEPRESSED_SOLID = "COLOR_DEPRESSED_SOLID";	//$NON-NLS-1$
	
	/**
	 * Color key for the edge when the button is pressed (Mouse Down).
	 */
	public static final String COLOR_EDGE_DEPRESSED = "COLOR_EDGE_DEPRESSED";	//$NON-NLS-1$
	
	/**
	 * Color key for the outer line of a double edge. This is only used 
	 * when EDGE_TYPE_DOUBLE is in effect.
	 */
	public static final String COLOR_OUTER_EDGE = "COLOR_OUTER_EDGE"; //$NON-NLS-1$
	
	/**
	 * Color key for the inner line of a double edge. This is only used 
	 * when EDGE_TYPE_DOUBLE is in effect.
	 */
	public static final String COLOR_INNER_EDGE = "COLOR_INNER_EDGE";	//$NON-NLS-1$
	
	/**
	 * Color key prefix for the double gradient style. Use the additional gradient index 
	 * to extract the gradient color. Gradient 0 is at the top, and gradients are 
	 * vertically oriented for double gradients.
	 */
	public static final String COLOR_GRADIENT_PREFIX = "COLOR_GRADIENT_DOUBLE";
	
	/**
	 * Attribute key for establishing the image size to use. If no size 
	 * is set, a default of 18 is used. 
	 */
	public static final String ATTRIBUTE_IMAGE_SIZE = "ATTRIBUTE_IMAGE_SIZE";

	/**
	 * Attribute key for establishing the number of pixels to reserve 
	 * between the image and text. This is only relevant if an image is 
	 * imbedded into the button.
	 */
	public static final String ATTRIBUTE_IMAGE_SPACING = "ATTRIBUTE_IMAGE_SPACING";
	
	/**
	 * Attribute key for the style to use for the button edge (Integer). By default, 
	 * this is just a single edge. However, some styles may use two edge lines.
	 */
	public static final String ATTRIBUTE_EDGE_TYPE = "ATTRIBUTE_EDGE_TYPE";
	
	/**
	 * Attribute key for the edge width of the button as Integer.
	 */
	public static final String ATTRIBUTE_EDGE_WIDTH = "EDGE_WIDTH";
	
	/**
	 * Attribute key for establishing the font to use.
	 */
	public static final String ATTRIBUTE_FONT_STYLE = "FONT"; //$NON-NLS-1$
	
	/**
	 * Attribute key for whether or not to allow the focus draw. The default 
	 * value of Boolean.TRUE enables the focus draw.
	 */
	public static final String ATTRIBUTE_ALLOW_FOCUS = "ALLOW_FOCUS";
	
	/**
	 * Attribute key for Integer values of GRADIENT_STYLE_XXX
	 */
	public static final String ATTRIBUTE_GRADIENT_STYLE = "GRADIENT_STYLE";
	
	/**
	 * Edge type of a single edge line
	 */
	public static final int EDGE_TYPE_SINGLE = 1;
	
	/**
	 * Edge type of a dual edge line
	 */
	public static final int EDGE_TYPE_DOUBLE = 2;
	
	/**
	 * Gradient style for the button - a single flat color for
	 * the face of the button.
	 */
	public static final int GRADIENT_STYLE_FLAT = 0;
	
	/**
	 * Gradient style for the button - a single gradient.
	 */
	public static final int GRADIENT_STYLE_SINGLE = 1;
	
	/**
	 * Gradient style for the button - a gradient that 
	 * reverses at its middle so it looks like it is pushing
	 * in.
	 */
	public static final int GRADIENT_STYLE_INSIDE_OUT = 2;
	
	/**
	 * Gradient style for the button - two stacked gradients 
	 * using four colors.
	 */
	public static final int GRADIENT_STYLE_DOUBLE = 3;
	
	/**
	 * Gradient style for the button - no gradient.
	 */
	public static final int GRADIENT_STYLE_NONE = 4;
	
	/**
	 * Establishes the number of horizontal pixels to use to the
	 * left and right of the button content. Integer value.
	 */
	public static final String ATTRIBUTE_HORIZONTAL_PADDING = "ATTRIBUTE_HORIZONTAL_PADDING";
	
	/**
	 * Establishes the number of vertical pixels to use to the
	 * top and bottom of the button. Integer value.
	 */
	public static final String ATTRIBUTE_VERTICAL_PADDING = "ATTRIBUTE_VERTICAL_PADDING";
	
	/**
	 * Establishes the number of pixels to pad between image and text.
	 */
	public static final String ATTRIBUTE_HORIZONTAL_INNER_PADDING = "ATTRIBUTE_HORIZONTAL_INNER_PADDING";
	
	/**
	 * The default image size for all buttons if not specified.
	 */
	private static final int DEFAULT_IMAGE_SIZE = 18;
	
	/**
	 * When the ATTRIBUTE_BORDER_STYLE attribute is specified for 
	 * {@link com.ibm.rtc.meetings.ui.custom.CustomButton}, 
	 * this value indicates that a square button shape is to be used.
	 */
	public static final String BORDER_STYLE_SQUARE = "BORDER_SQUARE";
	
	/**
	 * When the ATTRIBUTE_BORDER_STYLE attribute is specified for 
	 * {@link com.ibm.rtc.meetings.ui.custom.CustomButton}, 
	 * this value indicates that a rounded button shape is to be used.
	 */
	public static final String BORDER_STYLE_ROUNDED = "BORDER_ROUNDED";
	
	/**
	 * Defines which border style to use. Valid values include:
	 * <ul>
	 * <li>com.ibm.rtc.meetings.ui.custom.ButtonStyle.BORDER_ROUNDED</li>
	 * <li>com.ibm.rtc.meetings.ui.custom.ButtonStyle.BORDER_SQUARE</li>
	 * </ul>
	 */
	public static final String ATTRIBUTE_BORDER_STYLE = "BORDER_STYLE";
	
	/**
	 * The effective height of the oval used to draw the button corners.
	 */
	public static final String ATTRIBUTE_CORNER_HEIGHT = "ATTRIBUTE_CORNER_HEIGHT";
	
	/*****************************************************
	 * Class elements
	 *****************************************************/
	
	private Map<String, Color> colorMap = null;
	/**
	 * Attributes are held as plain Objects and the paint code casts them back, so a key must keep
	 * the type its readers expect: Integer for sizes, widths, padding and edge type, Boolean for
	 * ALLOW_FOCUS.
	 */
	private ConcurrentHashMap<String, Object> styleValues = null;
	
	/** 
	 * Creates a style with the default attributes. 
	 */
	public ButtonStyle(){
		// ConcurrentHashMap rejects null keys and values, so setAttribute throws
		// NullPointerException for a null value, and getColor or getAttribute throw it for a null
		// key.
		this.colorMap = new ConcurrentHashMap<String, Color>();
		this.styleValues = new ConcurrentHashMap<String, Object>();
		
		// The paint code unboxes these defaults without a null check. An edge width of 0 means no
		// edge line is drawn, and ALLOW_FOCUS true lets the focus indicator paint.
		styleValues.put(ATTRIBUTE_IMAGE_SIZE, DEFAULT_IMAGE_SIZE);
		styleValues.put(ATTRIBUTE_EDGE_TYPE, EDGE_TYPE_SINGLE);
		styleValues.put(ATTRIBUTE_EDGE_WIDTH, 0);
		styleValues.put(ATTRIBUTE_ALLOW_FOCUS, true);
		styleValues.put(ATTRIBUTE_HORIZONTAL_PADDING, 5);
		styleValues.put(ATTRIBUTE_HORIZONTAL_INNER_PADDING, 0);
	}
	
	/** 
	 * Disposes of the color and other resource objects. 
	 */
	public void dispose(){
		// Dispose of the button colors
		if(colorMap == null) return;
			
		// Only colors created by setColor are in this map, so the system black returned by
		// getColor is never disposed here.
		Iterator<String> it = colorMap.keySet().iterator();
			
		while(it.hasNext()){
			String keyStr = it.next();
			Color color = colorMap.get(keyStr);
			color.dispose();
		}
			
		// Clearing after disposal makes a second dispose call do nothing. getColor then falls back
		// to system black instead of returning a disposed color.
		colorMap.clear();
	}
	
	/** 
	 * Sets a color for the button. 
	 * @param colorKey the color constant, a COLOR_XX value.
	 * @param rgb the RGB to extract the color from
	 */
	public void setColor(String colorKey, RGB rgb){
		// Each call allocates a native Color on the default display. This style owns it and
		// releases it when the key is set again or in dispose.
		Color color = new Color(Display.getDefault(), rgb);
		Color previous = colorMap.put(colorKey, color);
		if(previous != null){
			previous.dispose();
		}
	}
	
	/** 
	 * Returns a color object for the given style implementation. If the 
	 * color is not known, the system black color is returned.
	 */
	public Color getColor(String colorKey){
		Color color = colorMap.get(colorKey);
		if(color == null){
			// System colors belong to the display and must not be disposed by callers.
			color = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		}
		
		return color;
	}
	
	/** 
	 * Sets a value for a style. 
	 * @param attributeKey the attribute key. 
	 * @param value the new value to add to the attribute key. Additions are passed
	 * by reference.
	 */
	public void setAttribute(String attributeKey, Object value){
		// The value is stored as given, so later changes to a mutable value show through
		// getAttribute.
		styleValues.put(attributeKey, value);
	}
	
	/** 
	 * Returns a value for a style. Remember to cast the attribute value when 
	 * retrieving the final value from the return.
	 */
	public Object getAttribute(String attributeKey){
		// Returns null for a key that was never set.
		return styleValues.get(attributeKey);
	}
	
	/**
	 * Returns whether or not the attribute has been set. 
	 */
	public boolean containsAttribute(String attributeKey){
		return styleValues.containsKey(attributeKey);
	}
	
}
