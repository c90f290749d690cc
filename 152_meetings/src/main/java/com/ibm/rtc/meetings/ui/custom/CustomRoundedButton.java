package com.ibm.rtc.meetings.ui.custom;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Implementation of a rounded button that supports formatting through either
 * the predefined styles or custom style providers, as well as image support. 
 */
public class CustomRoundedButton extends CustomButton {

	/**
	 * Instance of the gradient pattern to use. Once created, the system
	 * must remember to dispose of this pattern.
	 */
	private Pattern gradientPattern = null;
	
	/******************************************************
	 * Constructor methods
	 ******************************************************/
	
	/** 
	 * Button constructor.
	 * @param parent the parent composite to place the button
	 * @param style the SWT style bits. 
	 */
	public CustomRoundedButton(Composite parent, int style) {
		super(parent, style);
	}
	
	/** 
	 * Button constructor.
	 * @param parent the parent composite to place the button
	 * @param style the SWT style bits. 
	 * @param menuCreator drop menu
	 */
	public CustomRoundedButton(Composite parent, int style, IMenuCreator menuCreator) {
		super(parent, style, menuCreator);
	}
	
	/** 
	 * Button constructor.
	 * @param action the action associated with the button
	 * @param parent the parent composite to place the button
	 * @param style the SWT style bits. 
	 */
	public CustomRoundedButton(Action action, Composite parent, int style) {
		super(action, parent, style);
	}
	
	/******************************************************
	 * Methods
	 ******************************************************/
	
	/** 
	 * Paints the edge for the composite. 
	 */
	@Override 
	protected int paintEdge(GC gc){	
		
		Rectangle rect = getClientArea();
		
		// Is the edge line in play?
		int edgeWidth = (Integer)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH);
	
		// Corner arc size in pixels, 8 unless ATTRIBUTE_CORNER_HEIGHT is set. The same value is
		// used for both arc width and arc height.
		int edgeWidthHeight = 8;
		
		if((currentStyle != null)
				&&
			(currentStyle.containsAttribute(ButtonStyle.ATTRIBUTE_CORNER_HEIGHT))){
			edgeWidthHeight = ((Integer)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_CORNER_HEIGHT)).intValue();
		
		}
		
		// The edge is drawn only for a positive width, so the default width of 0 skips it.
		if(edgeWidth > 0){
			Color edgeColor = null;
			if(isDepressed){
				edgeColor = currentStyle.getColor(ButtonStyle.COLOR_EDGE_DEPRESSED);
			}
			else {
				edgeColor = currentStyle.getColor(ButtonStyle.COLOR_EDGE);
			}
		
			// The outline is shrunk by the edge width so the right and bottom strokes stay inside
			// the client area. For example, a 60x24 area with width 1 gives a 59x23 outline at
			// 0,0.
			gc.setForeground(edgeColor);
			
			// Draws the edge line
			gc.drawRoundRectangle(rect.x, rect.y, rect.width - edgeWidth, 
					rect.height - edgeWidth, edgeWidthHeight, edgeWidthHeight);
		}
		
		// Return the number of pixels that were trimmed off the edges 
		return 0;
	
	}
	
	/** 
	 * Paints the button gradient using the defined colors. 
	 * @param gc the paint context
	 */
	@Override 
	protected void paintGradient(GC gc, Rectangle rect){
		// Is the edge line in play?
		int edgeWidth = (Integer)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH);
		
		// Paint area will be smaller by the edge width if set
		rect.width = rect.width - (edgeWidth * 2);
		// rect is changed in place, so the caller's rectangle ends up with the shrunken bounds.
		// For example, 60x24 at 0,0 with edge width 1 becomes 58x22 at 1,1.
		rect.height = rect.height - (edgeWidth * 2);
		rect.x = rect.x + edgeWidth;
		rect.y = rect.y + edgeWidth;
		
		int edgeWidthHeight = 8;
		
		if((currentStyle != null)
				&&
			(currentStyle.containsAttribute(ButtonStyle.ATTRIBUTE_CORNER_HEIGHT))){
			edgeWidthHeight = ((Integer)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_CORNER_HEIGHT)).intValue();
		
		}
		
		// The fill arc is 2 pixels tighter than the edge arc so the face sits inside the rounded
		// outline. The default 8 becomes 6.
		edgeWidthHeight -= 2;
		
		if(isDepressed){
			gc.setBackground(currentStyle.getColor(ButtonStyle.COLOR_DEPRESSED_SOLID));
			gc.fillRoundRectangle(rect.x, rect.y, rect.width, rect.height, edgeWidthHeight, edgeWidthHeight);
		}
		else {
			// Paint the gradient
			Color color1 = currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_TOP);
			Color color2 = currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_BOTTOM);
			
			// Create Pattern
			if(gradientPattern != null){
				// The pattern is rebuilt on every non-depressed paint so that it follows the
				// current height and colors. The previous one is released first.
				gradientPattern.dispose();
			}
			gradientPattern = new Pattern(gc.getDevice(), 0, 0, 0,
					rect.height, color1, color2);
			
			gc.setBackgroundPattern(gradientPattern);
			gc.fillRoundRectangle(rect.x, rect.y, rect.width, rect.height, edgeWidthHeight, edgeWidthHeight);
		}
	}
	
	/** 
	 * Called when the widget is disposed.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		
		if(gradientPattern != null){
			// The Pattern is a native resource that nothing else releases.
			gradientPattern.dispose();
		}
	}
	
	/**
	 * Paint the focus. May be overridden by subclasses.
	 */
	@Override
	protected void paintFocus(GC gc, Rectangle rect, int lineWidth)
	{
		Rectangle focusRect = new Rectangle(rect.x,rect.y,rect.width,rect.height);
		int edgeWidthHeight = 8;
		
		if((currentStyle != null)
				&&
			(currentStyle.containsAttribute(ButtonStyle.ATTRIBUTE_CORNER_HEIGHT))){
			edgeWidthHeight = ((Integer)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_CORNER_HEIGHT)).intValue();
		
		}
		// The focus arc is 4 pixels tighter than the edge arc. The default 8 becomes 4.
		edgeWidthHeight -= 4;
		boolean allowFocus = ((Boolean)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_ALLOW_FOCUS)).booleanValue();

		if(isFocused && isEnabled && allowFocus){
			if(OSUtils.isMac()){
				// The foreground is restored afterwards so later drawing with this GC keeps its
				// color.
				Color savedForground = gc.getForeground();
				gc.setForeground(outerFocusColor);
				
				// The inset is half the line width plus one, so lineWidth 2 gives an offset of 2
				// and takes 4 off each dimension.
				int offset = 1 + lineWidth / 2;
				focusRect.x += offset;
				focusRect.y += offset;
				focusRect.width -= offset * 2;
				focusRect.height -= offset * 2;

				// Paint the focus rectangle within the rounded edges of the button
				focusRect.width -= edgeWidthHeight/2;
				// Also takes half the focus arc off each dimension, which is 2 for the default arc
				// of 4.
				focusRect.height -= edgeWidthHeight/2;

				gc.drawRoundRectangle(focusRect.x, focusRect.y, focusRect.width, focusRect.height, edgeWidthHeight, edgeWidthHeight);
				gc.setForeground(savedForground);
			}
			else{
				int offset = 1 + lineWidth / 2;
				gc.drawFocus(rect.x + offset, rect.y + offset, rect.width - offset * 2, rect.height - offset * 2);
			}
		}
	}
}
