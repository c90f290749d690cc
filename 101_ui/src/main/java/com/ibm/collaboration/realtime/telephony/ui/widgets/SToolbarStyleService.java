/*
 * Styles the elements of an SToolBar, picking a style map by each element's name and, for tool
 * items, by its pseudo class. styleRoomToolbar is the entry point. It fills the shared
 * ColorRegistry on first use through initializeRegistry, then hands each element to one of three
 * private stylers. Each styler builds a fresh HashMap and passes it to setStyles. Base, hover and
 * disabled colors come from the class's own registry, while selection and hover gradient colors
 * come from ColorCache by name. The registry and the initialized flag are static, so every toolbar
 * styled here shares them.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.StyledElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Static styling for SToolBar styled elements. Colors come from one shared registry that is filled
 * on first use.
 */
public class SToolbarStyleService {
		

	/**
	 * Element names that styleRoomToolbar compares with equals; an element with any other name
	 * gets no setStyles call at all.
	 */
	public static final String TOOLITEM = "toolitem";
	public static final String TOOLBAR = "toolbar";
	public static final String TOOLITEMEXT = "toolitemext";
	
	
	/**
	 * Pseudo class names compared in styleToolItem. HOVER_SELECTED is matched as one whole string,
	 * colon included, not as HOVER and SELECTED separately.
	 */
	public static final String HOVER = "hover";
	public static final String PRESSED = "pressed";
	public static final String SELECTED = "selected";
	public static final String DISABLED = "disabled";
	public static final String HOVER_SELECTED = "hover:selected"; 
	
	/**
	 * Registry keys read by the hover, pressed and hover:selected branches of styleToolItem.
	 */
	private static final String HOVER_BACKGROUND_COLOR = "hoverBackgroundColor";
	private static final String HOVER_OUTLINE_COLOR = "hoverOutlineColor";
	private static final String HOVER_TEXT_COLOR = "hoverTextColor";
	
	/**
	 * Bound to the default Display when the class loads, so the class should first be touched on
	 * the UI thread.
	 */
	private static ColorRegistry registry = new ColorRegistry(Display.getDefault());
	/**
	 * Read only by styleRoomToolbar, so the registry is filled once through that path. A direct
	 * call to initializeRegistry puts the same RGB values again under the same keys.
	 */
	private static boolean initialized = false;
	
	/**
	 * Also called lazily by styleRoomToolbar. The flag is set before the colors are put.
	 */
	public static void initializeRegistry() {
		initialized = true;

		// textColor and hoverTextColor hold the same RGB, as do backgroundColor and toolbarColor,
		// but they are separate keys, so changing one leaves its twin as it was.
		registry.put("textColor",new RGB(72, 72, 72));
		registry.put("backgroundColor",new RGB(220, 220, 220));
		registry.put("toolbarColor",new RGB(220, 220, 220));
		registry.put(HOVER_BACKGROUND_COLOR,new RGB(255, 255, 255));
		registry.put(HOVER_OUTLINE_COLOR,new RGB(195, 195, 195));
		registry.put(HOVER_TEXT_COLOR,new RGB(72, 72, 72));
		registry.put("disabledTextColor", new RGB(160,160,160));

	}
	
	/**
	 * Elements are matched by exact name, and any other name is left unstyled. getElementName must
	 * not return null, since equals is called on it.
	 */
	public static void styleRoomToolbar(SToolBar toolbar){
		// Makes sure every key the stylers read has been put before any registry.get runs.
		if (!initialized) initializeRegistry(); 
		StyledElement[] list = toolbar.getStyledElements();
		// Elements are styled one at a time, in the order getStyledElements returns them, and each
		// is handled independently of the others.
		for(StyledElement element:list){
		String elementName = element.getElementName();
			if(elementName.equals(TOOLITEM)){
				styleToolItem(element);
			}else if(elementName.equals(TOOLBAR)){
				styleToolBar(element);
			}else if(elementName.equals(TOOLITEMEXT)){
				styleToolItemExt(element);
			}
		}
	}
	
	private static void styleToolItem(StyledElement styledElement){
		String pseudoName = styledElement.getPseudoClassName();
		Map<Object, Object> styles = null;
		// A null pseudo class is treated as the base, unstyled state.
		if(pseudoName==null)
			pseudoName = "";
		// A pseudo class that matches none of the branches below still reaches setStyles, but with
		// an empty map.
		styles = new HashMap<Object,Object>();
		if(pseudoName.equals("")){
			// Base state: transparent background with the plain text color, and no border or
			// radius entries.
			styles.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true);
			styles.put("COLOR_PROPERTY",registry.get("textColor"));
		} else if(pseudoName.equals(HOVER)){
			// Two identical gradient stops over a single 100 percent span give an even fill. For
			// example, TAB_TOOLBAR_HOVER_BACKGROUND runs to TAB_TOOLBAR_HOVER_BACKGROUND across
			// the whole extent. BACKGROUND_COLOR_PROPERTY is set as well, from the registry's
			// hover background.
			styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[]{ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"),ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
			styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",new Float[]{ new Float(100.0f)});
			styles.put("BACKGROUND_COLOR_PROPERTY",registry.get(HOVER_BACKGROUND_COLOR));
			styles.put("COLOR_PROPERTY",registry.get(HOVER_TEXT_COLOR));
			styles.put("BOTTOM_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("TOP_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("LEFT_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("RIGHT_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			// Each side width is Point(1, 1) and the corner radius is Point(3, 3). These match the
			// pressed, selected and hover:selected branches.
			styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
		} else if(pseudoName.equals(PRESSED)){
			// The pressed branch puts the same keys and values as hover, only in a different
			// order. A HashMap ignores insertion order, so pressed and hover produce equal maps.
			styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[]{ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"),ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
			styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",new Float[]{ new Float(100.0f)});
			styles.put("BACKGROUND_COLOR_PROPERTY",registry.get(HOVER_BACKGROUND_COLOR));
			styles.put("BOTTOM_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("TOP_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("LEFT_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("RIGHT_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("COLOR_PROPERTY",registry.get(HOVER_TEXT_COLOR));
			styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
		} else if(pseudoName.equals(SELECTED)){
			// Selected takes every color from ColorCache, edges included. It puts no
			// COLOR_PROPERTY, so this map sets no text color for the selected state.
			styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[]{ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"),ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND")});
			styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",new Float[]{ new Float(100.0f)});
			styles.put("BACKGROUND_COLOR_PROPERTY",ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"));
			styles.put("BOTTOM_BORDER_COLOR_PROPERTY",ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
			styles.put("TOP_BORDER_COLOR_PROPERTY",ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
			styles.put("LEFT_BORDER_COLOR_PROPERTY",ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
			styles.put("RIGHT_BORDER_COLOR_PROPERTY",ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
			styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
		} else if(pseudoName.equals(HOVER_SELECTED)){
			// Only the gradient uses the hover:selected ColorCache entry. The solid background,
			// borders and text reuse the registry's hover values.
			styles.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[]{ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"),ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND")});
			styles.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY",new Float[]{ new Float(100.0f)});
			styles.put("BACKGROUND_COLOR_PROPERTY",registry.get(HOVER_BACKGROUND_COLOR));
			styles.put("BOTTOM_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("TOP_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("LEFT_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("RIGHT_BORDER_COLOR_PROPERTY",registry.get(HOVER_OUTLINE_COLOR));
			styles.put("COLOR_PROPERTY",registry.get(HOVER_TEXT_COLOR));
			styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
			styles.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
		} else if(pseudoName.equals(DISABLED)){
				// Disabled sets nothing but the text color: no background, border or radius
				// entries.
				styles.put("COLOR_PROPERTY",registry.get("disabledTextColor"));
		}

		// The map is passed on in every case, even when no branch added anything to it.
		styledElement.setStyles(styles);
	}

	/**
	 * A single style for every toolbar state, with zero borders, padding, radius and line height.
	 */
	private static void styleToolBar(StyledElement styledElement){
		// The return value is discarded, so the map below is the same whatever pseudo element or
		// state the toolbar element has.
		styledElement.getPseudoElementName();

		Map<Object, Object> styles = null;
		
		styles = new HashMap<Object,Object>();
		styles.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true);
		// The toolbar's text color key, toolbarColor, holds the same RGB as backgroundColor, which
		// is used for the background and bottom border below.
		styles.put("COLOR_PROPERTY",registry.get("toolbarColor"));
		styles.put("border-color",registry.get("backgroundColor"));
		styles.put("BOTTOM_BORDER_COLOR_PROPERTY",registry.get("backgroundColor"));
		// All four border widths are zero, even though a bottom border color is set just above.
		styles.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0, 0));
		styles.put("BORDER_TOP_WIDTH_PROPERTY", new Point(0, 0));
		styles.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0, 0));
		styles.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0, 0));
		styles.put("PADDING_BOTTOM_PROPERTY", new Point(0, 0));
		styles.put("PADDING_LEFT_PROPERTY", new Point(0, 0));
		styles.put("PADDING_RIGHT_PROPERTY", new Point(0, 0));
		styles.put("PADDING_TOP_PROPERTY", new Point(0, 0));
		styles.put("BACKGROUND_COLOR_PROPERTY",registry.get("backgroundColor"));
		styles.put("BORDER_RADIUS_PROPERTY", new Point(0, 0));
		// Passed as an autoboxed Integer 0, unlike the Point values used for widths, padding and
		// radius.
		styles.put("LINE_HEIGHT_PROPERTY", 0);
		
		styledElement.setStyles(styles);
	}
	
	/**
	 * Every state gets a transparent background and the base text color.
	 */
	private static void styleToolItemExt(StyledElement styledElement){
		// The return value is discarded, so every tool item ext element gets the same two entries
		// whatever its pseudo class.
		styledElement.getPseudoClassName();

		Map<Object, Object> styles = null;
		
		styles = new HashMap<Object,Object>();
		// The same pair as the base state in styleToolItem: transparent background and textColor.
		styles.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true);
		styles.put("COLOR_PROPERTY",registry.get("textColor"));
		
		styledElement.setStyles(styles);
	}

}
