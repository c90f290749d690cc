/*
 * Paints a button with square corners by overriding CustomButton's outline, fill and focus steps.
 * The outline is a single or double rectangle chosen by the style's edge type. paintEdge returns
 * how much of the width and height that edge takes up. The fill is chosen by gradient style: a
 * solid colour, a mirrored two-colour gradient or a four-colour two-band gradient, flattened to
 * one colour while depressed or toggled.
 */
package com.ibm.collaboration.realtime.instantshare.ui.custom;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class CustomSquareButton extends CustomButton {

    public CustomSquareButton(Composite parent, int style) {
	super(parent, style);
    }

    public CustomSquareButton(Action action, Composite parent, int style) {
	super(action, parent, style);
    }
    
    public CustomSquareButton(Composite parent, int style, IMenuCreator menuCreator) {
	super(parent, style, menuCreator);
    }

    @Override
    protected int paintEdge(GC gc) {
	int innerRegion = 0;
	Rectangle bounds = getClientArea();
	int edgeWidth = ( Integer ) currentStyle.getAttribute( "EDGE_WIDTH" );

	if ( edgeWidth > 0 ) {
	    // The line width stays set on the GC afterwards; an edge type other than 1 or 2 draws
	    // nothing and returns 0.
	    gc.setLineWidth( edgeWidth );
	    int edgeType = ( Integer ) currentStyle.getAttribute( "ATTRIBUTE_EDGE_TYPE" );
	    if ( edgeType == 1 ) { // normal edge
		if ( isEnabled ) { // set edge color appropriately
		    gc.setForeground( currentStyle.getColor( "COLOR_EDGE" ) );
		} else { // disabled
		    gc.setForeground( currentStyle.getColor( "COLOR_DISABLED_EDGE" ) );
		}
		// SWT centres a thick stroke on the path, so half the width is shifted in; a 100x30 area
		// with edgeWidth 2 gives a 98x28 rectangle at (1,1).
		int shift = edgeWidth / 2;
		gc.drawRectangle( shift, shift, bounds.width - edgeWidth,
			bounds.height - edgeWidth );

		// compute inner region
		innerRegion = edgeWidth * 2;
	    } else if ( edgeType == 2 ) { // double edge
		gc.setForeground( currentStyle.getColor( "COLOR_OUTER_EDGE" ) );
		int shift = edgeWidth / 2;
		gc.drawRectangle( shift, shift,
			bounds.width - edgeWidth,
			bounds.height - edgeWidth );

		// draw inner edge
		shift++;
		gc.setForeground( currentStyle.getColor( "COLOR_INNER_EDGE" ) );
		gc.drawRectangle( shift, shift,
			bounds.width - ( edgeWidth * 2 ) - 1,
			bounds.height - ( edgeWidth * 2 ) - 1 );

		// compute inner region
		innerRegion = edgeWidth * 4;
	    }
	}
	return innerRegion;
    }

    @Override
    protected void paintGradient(GC gc, Rectangle innerBounds) {
	// A style other than 0, 2 or 3 leaves the inner area unpainted here.
	int gradientStyle = ( Integer ) currentStyle.getAttribute( "GRADIENT_STYLE" );
	// Only this style checks isEnabled, and the disabled colour wins over the depressed or toggled
	// one.
	if ( gradientStyle == 0 ) { // solid gradient
	    if (!isEnabled) {
		gc.setBackground( currentStyle.getColor( "COLOR_DISABLED_BACKGROUND" ) );
	    } else if ( isDepressed || isToggled )
		gc.setBackground( currentStyle.getColor( "COLOR_DEPGRADIENT_TOP" ) );
	    else
		gc.setBackground( currentStyle.getColor( "COLOR_GRADIENT_TOP" ) );
	    gc.fillRectangle( innerBounds );
	} else if ( gradientStyle == 2 ) { // gradient style 2
	    if ( isDepressed || isToggled ) {
		gc.setBackground( currentStyle.getColor( "COLOR_GRADIENT_BOTTOM" ) );
		gc.fillRectangle( innerBounds );
	    } else {
		gc.setForeground( currentStyle.getColor( "COLOR_GRADIENT_TOP" ) );
		gc.setBackground( currentStyle.getColor( "COLOR_GRADIENT_BOTTOM" ) );
		// The upper half fades from top colour to bottom colour and the lower half back again; for
		// height 20 the lower band starts at offset 11 with height 9.
		gc.fillGradientRectangle( innerBounds.x, innerBounds.y,
			innerBounds.width, innerBounds.height / 2, true );
		gc.setForeground( currentStyle.getColor( "COLOR_GRADIENT_BOTTOM" ) );
		gc.setBackground( currentStyle.getColor( "COLOR_GRADIENT_TOP" ) );
		gc.fillGradientRectangle( innerBounds.x, innerBounds.y
			+ innerBounds.height / 2 + 1, innerBounds.width,
			innerBounds.height / 2 - 1, true );
	    }
	} else if ( gradientStyle == 3 ) { // gradient style 3
	    if ( isDepressed || isToggled ) {
		gc.setBackground( currentStyle.getColor( "COLOR_GRADIENT_DOUBLE2" ) );
		gc.fillRectangle( innerBounds );
	    } else {
		// Two independent bands meet at the middle; the pressed fill uses DOUBLE2, the colour at
		// the top of the lower band.
		gc.setForeground( currentStyle.getColor( "COLOR_GRADIENT_DOUBLE0" ) );
		gc.setBackground( currentStyle.getColor( "COLOR_GRADIENT_DOUBLE1" ) );
		gc.fillGradientRectangle( innerBounds.x, innerBounds.y,
			innerBounds.width, innerBounds.height / 2, true );
		gc.setForeground( currentStyle.getColor( "COLOR_GRADIENT_DOUBLE2" ) );
		gc.setBackground( currentStyle.getColor( "COLOR_GRADIENT_DOUBLE3" ) );
		gc.fillGradientRectangle( innerBounds.x, innerBounds.y
			+ innerBounds.height / 2, innerBounds.width,
			innerBounds.height / 2, true );
	    }
	}
    }

    @Override
    protected void paintFocus(GC gc, Rectangle bounds, int edgeWidth) {
	if ( isFocused
		&& isEnabled
		&& ( (Boolean) currentStyle.getAttribute( "ALLOW_FOCUS" ) ) ) {
            if ( OSUtils.isMac() ){
                Color oldColor = gc.getForeground();
                gc.setForeground( outerFocusColor );
        	// With edgeWidth 2 the pad is 2, so 100x30 bounds give a 96x26 ring at (2,2) in
        	// outerFocusColor; the old foreground is restored after.
        	int pad = ( edgeWidth / 2 ) + 1;
        	gc.drawRectangle( bounds.x + pad, bounds.y + pad, bounds.width
        		- ( pad * 2 ), bounds.height - ( pad * 2 ) );
        	gc.setForeground( oldColor );
	    } else {
        	int pad = ( edgeWidth / 2 ) + 1;
        	gc.drawFocus( bounds.x + pad, bounds.y + pad, bounds.width
        		- ( pad * 2 ), bounds.height - ( pad * 2 ) );	        
	    }
	}
    }
}
