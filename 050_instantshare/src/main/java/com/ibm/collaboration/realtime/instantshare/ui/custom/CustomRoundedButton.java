/*
 * Paints a button with rounded corners by overriding three painting steps of CustomButton: the
 * outline, the interior fill and the focus ring. Each step reads its sizes and colours from
 * currentStyle by string key. The isDepressed, isFocused and isEnabled flags choose between
 * variants. The normal fill uses an SWT Pattern kept in a field, which is replaced on each such
 * paint and disposed with the widget.
 */
package com.ibm.collaboration.realtime.instantshare.ui.custom;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class CustomRoundedButton extends CustomButton {
    
    /**
     * Holds the last pattern handed to the GC, so it can be disposed before a new one is made and
     * when the widget is disposed.
     */
    private Pattern gradientPattern = null;

    
    public CustomRoundedButton(Composite parent, int style) {
	super(parent, style);
    }

    public CustomRoundedButton(Action action, Composite parent, int style) {
	super(action, parent, style);
    }

    public CustomRoundedButton(Composite parent, int style, IMenuCreator menuCreator) {
	super(parent, style, menuCreator);
    }


    @Override
    protected int paintEdge(GC gc) {
	Rectangle bounds = getClientArea();
	int edgeWidth = ( Integer ) currentStyle.getAttribute( "EDGE_WIDTH" );
	int cornerHeight = ( Integer ) currentStyle.getAttribute( "ATTRIBUTE_CORNER_HEIGHT" );

	if ( edgeWidth > 0 ) {
	    Color edgeColor = null;
	    if ( isDepressed )
		edgeColor = currentStyle.getColor( "COLOR_EDGE_DEPRESSED" );
	    else
		edgeColor = currentStyle.getColor( "COLOR_EDGE" );
	    
	    gc.setForeground( edgeColor );
	    // Width and height shrink by edgeWidth so the outline stays inside the client area; an
	    // 80x24 area with edgeWidth 1 gives a 79x23 arc rectangle from (0,0).
	    gc.drawRoundRectangle( bounds.x, bounds.y, bounds.width - edgeWidth,
		    bounds.height - edgeWidth, cornerHeight, cornerHeight );
	}
	// Returns 0 whatever the edge width, while the square button returns a nonzero inner size.
	return 0;
    }

    @Override
    protected void paintGradient(GC gc, Rectangle innerBounds) {
	// Subtract the border's width from the bounds rectangle so the
	// background is not drawn over the border
	int edgeWidth = ( Integer ) currentStyle.getAttribute( "EDGE_WIDTH" );
	// These changes alter the caller's Rectangle; with edgeWidth 1 an 80x24 area at (0,0) becomes
	// 78x22 at (1,1).
	innerBounds.width -= edgeWidth * 2;
	innerBounds.height -= edgeWidth * 2;
	innerBounds.x += edgeWidth;
	innerBounds.y += edgeWidth;
	int cornerHeight = ( Integer ) currentStyle.getAttribute( "ATTRIBUTE_CORNER_HEIGHT" );

	// The fill's corner arc is 2 smaller than the outline's so it fits inside the inset border.
	cornerHeight -= 2;

	if ( isDepressed ) { // draw depressed fill
	    gc.setBackground( currentStyle.getColor( "COLOR_DEPRESSED_SOLID" ) );
	    gc.fillRoundRectangle( innerBounds.x, innerBounds.y,
		    innerBounds.width, innerBounds.height, cornerHeight,
		    cornerHeight );
	} else {
	    Color foregroundColor = currentStyle.getColor( "COLOR_GRADIENT_TOP" );
	    Color backgroundColor = currentStyle.getColor( "COLOR_GRADIENT_BOTTOM" );
	    // The pattern is rebuilt on each paint from the current inner height and colours.
	    // It runs from (0,0) to (0,height), which makes the gradient vertical.
	    if (gradientPattern != null) {
		// Disposing the previous pattern releases its native resource before the field is
		// replaced; the depressed branch leaves the field as it is.
		gradientPattern.dispose();
	    }
	    gradientPattern = new Pattern( gc.getDevice(), 0, 0, 0, 
		    innerBounds.height, foregroundColor, backgroundColor);
	    // Fill the rounded shape with the vertical gradient pattern
	    gc.setBackgroundPattern(gradientPattern);
	    gc.fillRoundRectangle( innerBounds.x, innerBounds.y,
		    innerBounds.width, innerBounds.height, cornerHeight,
		    cornerHeight );
	}
    }
    
    @Override
    public void widgetDisposed(DisposeEvent e) {
        super.widgetDisposed(e);
        if (gradientPattern != null)
            gradientPattern.dispose();
    }

    @Override
    protected void paintFocus(GC gc, Rectangle bounds, int edgeWidth) {
	// A copy lets the Mac branch inset it without changing the caller's bounds.
	Rectangle b = new Rectangle(bounds.x, bounds.y, bounds.width,
		bounds.height);
	int cornerHeight = ( Integer ) currentStyle.getAttribute( "ATTRIBUTE_CORNER_HEIGHT" );
	cornerHeight -= 4;

	if ( isFocused
		&& isEnabled
		&& ( (Boolean) currentStyle.getAttribute( "ALLOW_FOCUS" ) ) ) {
	    if ( OSUtils.isMac() ){
	    	Color oldColor = gc.getForeground();
    		gc.setForeground( outerFocusColor );
    		int pad = ( edgeWidth / 2 ) + 1;
    		b.x += pad;
    		b.y += pad;
    		b.width -= pad * 2;
    		b.height -= pad * 2;
    		// The ring is also shrunk by half the reduced corner height; bounds 80x24, edgeWidth 2
    		// and corner height 10 give pad 2, arc 6 and a 73x17 ring at (2,2).
    		b.width -= cornerHeight / 2;
    		b.height -= cornerHeight / 2;
    		gc.drawRoundRectangle( b.x, b.y, b.width, b.height, cornerHeight,
    			cornerHeight );
    		gc.setForeground( oldColor );
	    } else {
    		int pad = ( edgeWidth / 2 ) + 1;
    		// Other platforms draw the system focus rectangle inset by the same pad; b is not used
    		// here.
    		gc.drawFocus( bounds.x + pad, bounds.y + pad, bounds.width
    			- ( pad * 2 ), bounds.height - ( pad * 2 ) );
	    }
	}
    }
}
