/*
 * Applies a fixed set of styles to the styled elements of an SToolBar: the bar itself, its tool
 * items and tool item extensions. On its first call, styleToolbar fills a shared static
 * ColorRegistry. It then walks the toolbar's styled elements and, by element name, hands each one
 * to a private method that builds a property map and passes it to setStyles. Colors are looked up
 * in the registry by key, so every toolbar styled here shares the same values.
 */
package com.ibm.rtc.meetings.projector.ui.toolbar;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.StyledElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ContentToolbarStyleService {
	/**
	 * Created on the default display when the class loads; initializeRegistry adds its entries.
	 */
	private static ColorRegistry registry = new ColorRegistry(Display.getDefault());
	private static boolean initialized = false;
	
	private static final String EDGE_COLOR = "edgeColor"; //$NON-NLS-1$
	private static final String HOVER_COLOR = "hoverColor"; //$NON-NLS-1$
	private static final String TOOLBAR_EDGE_COLOR = "toolbarEdgeColor"; //$NON-NLS-1$
	
	private static final String TOOLBAR = "toolbar"; //$NON-NLS-1$
	private static final String TOOLITEM = "toolitem"; //$NON-NLS-1$
	private static final String TOOLITEMEXT = "toolitemext"; //$NON-NLS-1$
	
	private static void initializeRegistry() {
		// The flag is set before the colors are added, so the registry is filled only on the first
		// styleToolbar call.
		initialized = true;
	
		registry.put(EDGE_COLOR, new RGB(195, 195, 195)); // Gray
		registry.put(HOVER_COLOR, new RGB(255,255,255)); // White
		
		// High contrast is checked only at that first fill, so the toolbar edge color does not
		// follow a later change of the setting; in high contrast it takes the system list
		// background color.
		if (Display.getDefault().getHighContrast()) {
	        registry.put(TOOLBAR_EDGE_COLOR, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
	    } else {
	        registry.put(TOOLBAR_EDGE_COLOR, new RGB(220, 220, 220)); // Light Gray
	    }
	}
	
    public static void styleToolbar( SToolBar toolbar ) {
        if ( !initialized ) {
        	initializeRegistry();
        }
        
    	StyledElement[] elements =toolbar.getStyledElements();
    	
    	// Elements whose name matches none of the three constants are left unstyled.
    	for (StyledElement element : elements ) {
    		String elementName = element.getElementName();
    		if (element.getElementName().equals(TOOLBAR)) {
        		styleBar( element );
    		} else if (elementName.equals(TOOLITEM)) {
        		styleToolItem( element );
    		} else if (elementName.equals(TOOLITEMEXT)) {
    			styleToolItemExt(element);
    		}
    	}
    }

    private static void styleBar( StyledElement element ) {
    	Map<String, Object> stylesMap = new HashMap<String, Object>();
    	
    	// The bar gets a transparent background, the toolbar edge color as border color, and
    	// Point(0,0) for each of its four border width properties.
    	stylesMap.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true );  //$NON-NLS-1$
    	stylesMap.put("border-color", registry.get(TOOLBAR_EDGE_COLOR));  //$NON-NLS-1$
    	stylesMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0,0));  //$NON-NLS-1$
    	stylesMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(0,0));  //$NON-NLS-1$
    	stylesMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0,0));  //$NON-NLS-1$
    	stylesMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0,0));  //$NON-NLS-1$
    	
        element.setStyles(stylesMap);
    }
    
    private static void styleToolItem( StyledElement element ) {
    	String pseudoClass = element.getPseudoClassName();
    	Map<String, Object> stylesMap = new HashMap<String, Object>();	
    	
    	// A null or empty pseudo-class is treated like "normal": only a transparent background.
    	if (pseudoClass == null || pseudoClass.equals("")) { //$NON-NLS-1$
    		stylesMap.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true );  //$NON-NLS-1$
    	} else if(pseudoClass.equals("normal")) { //$NON-NLS-1$
    		stylesMap.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true );  //$NON-NLS-1$
    	} else if (pseudoClass.equals("hover")) { //$NON-NLS-1$
    		// Hover, pressed, selected and hover:selected all get the gray edge color on four
    		// borders and a white background.
    		stylesMap.put("BOTTOM_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("TOP_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("LEFT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("RIGHT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("BACKGROUND_COLOR_PROPERTY", registry.get(HOVER_COLOR) );  //$NON-NLS-1$
    	} else if (pseudoClass.equals("pressed")) { //$NON-NLS-1$
    		stylesMap.put("BOTTOM_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("TOP_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("LEFT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("RIGHT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("BACKGROUND_COLOR_PROPERTY", registry.get(HOVER_COLOR) );  //$NON-NLS-1$    		
    	} else if (pseudoClass.equals("selected")) { //$NON-NLS-1$
    		stylesMap.put("BOTTOM_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("TOP_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("LEFT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("RIGHT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("BACKGROUND_COLOR_PROPERTY", registry.get(HOVER_COLOR) );  //$NON-NLS-1$    		
    	} else if (pseudoClass.equals("hover:selected")) { //$NON-NLS-1$
    		stylesMap.put("BOTTOM_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("TOP_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("LEFT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("RIGHT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR) );  //$NON-NLS-1$
    		stylesMap.put("BACKGROUND_COLOR_PROPERTY", registry.get(HOVER_COLOR) );  //$NON-NLS-1$    		
    	}
    	
    	// An unrecognized pseudo-class reaches this call with an empty map.
    	element.setStyles(stylesMap);
    }
    
    private static void styleToolItemExt( StyledElement element ) {
    	Map<String, Object> stylesMap = new HashMap<String, Object>();
    	// Extension elements only get a transparent background.
    	stylesMap.put("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true ); //$NON-NLS-1$
        element.setStyles(stylesMap);
    }
}
