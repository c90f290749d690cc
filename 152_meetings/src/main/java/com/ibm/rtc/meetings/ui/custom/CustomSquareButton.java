package com.ibm.rtc.meetings.ui.custom;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Implementation of a square, button that can be formatted with either
 * predefined or custom styles. 
 */
public class CustomSquareButton extends CustomButton {

	/******************************************************
	 * Constructor methods
	 ******************************************************/
	
	/** 
	 * Button constructor.
	 * @param parent the parent composite to place the button
	 * @param style the SWT style bits. 
	 */
	public CustomSquareButton(Composite parent, int style) {
		super(parent, style);
	}
	
	/** 
	 * Button constructor.
	 * @param action the action associated with the button
	 * @param parent the parent composite to place the button
	 * @param style the SWT style bits. 
	 */
	public CustomSquareButton(Action action, Composite parent, int style) {
		super(action, parent, style);
	}
	
	/** 
	 * Button constructor.
	 * @param parent the parent composite to place the button
	 * @param style the SWT style bits. 
	 * @param menuCreator drop menu
	 */
	public CustomSquareButton(Composite parent, int style, IMenuCreator menuCreator) {
		super(parent, style, menuCreator);
	}
	
	/******************************************************
	 * Methods
	 ******************************************************/
	
	/** 
	 * Paints the edge for the composite. 
	 */
	@Override 
	protected int paintEdge(GC gc){	
		int trimInsets = 0;
		
		Rectangle rect = getClientArea();
		
		// Is the edge line in play?
		int edgeWidth = (Integer)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_EDGE_WIDTH);
		
		
		if(edgeWidth > 0){		
			// This line width stays set on the GC for any drawing that follows in the same paint.
			gc.setLineWidth(edgeWidth);
			
			int edgeType = (Integer)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_EDGE_TYPE);
			
			// The stroke is centered on its path, so the rectangle starts half a line width in to
			// keep a thick edge inside. For example, width 2 on 60x24 draws from 1,1 at 58x22.
			if(edgeType == ButtonStyle.EDGE_TYPE_SINGLE){		
				if(isEnabled){
					gc.setForeground(currentStyle.getColor(ButtonStyle.COLOR_EDGE));
				}
				else{
					gc.setForeground(currentStyle.getColor(ButtonStyle.COLOR_DISABLED_EDGE));
				}
				
				// Draws the edge line
				gc.drawRectangle(edgeWidth / 2, edgeWidth / 2, rect.width - edgeWidth, rect.height - edgeWidth);
				// The returned trim is two edge widths for a single line and four for the double
				// edge. For example, width 2 gives 4 and 8.
				trimInsets = edgeWidth * 2;
			}
			else if(edgeType == ButtonStyle.EDGE_TYPE_DOUBLE){
				// The double edge ignores the disabled state. The outer line is placed like the
				// single edge, and the inner one sits a pixel further in and an extra edge width
				// plus one smaller. For example, width 1 on 60x24 puts the outer line at 0,0 sized
				// 59x23 and the inner line at 1,1 sized 57x21.
				gc.setForeground(currentStyle.getColor(ButtonStyle.COLOR_OUTER_EDGE));
				// Draws the edge line
				gc.drawRectangle(edgeWidth / 2, edgeWidth / 2, rect.width - edgeWidth, rect.height - edgeWidth);
				
				// Next, use the inner edge color to draw a second edge inside
				gc.setForeground(currentStyle.getColor(ButtonStyle.COLOR_INNER_EDGE));

				// Draws the edge line
				gc.drawRectangle(edgeWidth / 2 + 1, edgeWidth / 2 + 1, rect.width - edgeWidth * 2 - 1, rect.height - edgeWidth * 2 - 1);
				
				trimInsets = edgeWidth * 4;
			}
		}
		
		// Return the number of pixels that were trimmed off the edges 
		return trimInsets;
	}
	
	/** 
	 * Paints the button gradient using the defined colors. 
	 * @param gc the paint context
	 */
	@Override 
	protected void paintGradient(GC gc, Rectangle rect){
		
		// This is unboxed without a null check, so ATTRIBUTE_GRADIENT_STYLE must be set before
		// painting. SINGLE and NONE fill nothing here.
		int gradientStyle = ((Integer)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_GRADIENT_STYLE)).intValue();

		if(gradientStyle == ButtonStyle.GRADIENT_STYLE_FLAT){

			Color bkColor = null;
			
			// The disabled state takes priority over the pressed and toggled states.
			if((isEnabled == false)){
				bkColor = currentStyle.getColor(ButtonStyle.COLOR_DISABLED_BACKGROUND);
			}
			else if((isDepressed == false) && (isToggled == false)){
				bkColor = currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_TOP);
			}
			else{
				// Pressed or toggled buttons fill flat with the depressed top color.
				bkColor = currentStyle.getColor(ButtonStyle.COLOR_DEPGRADIENT_TOP);
			}
			
			gc.setBackground(bkColor);
			
			// Paint the background
			gc.fillRectangle(rect);
		}
		else if(gradientStyle == ButtonStyle.GRADIENT_STYLE_INSIDE_OUT){
			// Gradient will be oriented vertically, using two colors. The top is the outside
			// of the button, then gets darker as you approach the center. After the center, the
			// gradient reverses - becomes lighter as you approach the outside of 
			// the button.
			if((isDepressed == false) && (isToggled == false)){
			
				gc.setForeground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_TOP));
				gc.setBackground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_BOTTOM));
				// The lower band starts one row below the middle, is one row shorter and runs the
				// colors in reverse. For a height of 24, the upper band covers rows 0 to 11 and
				// the lower band starts at row 13.
				gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height / 2, true);
				
				gc.setForeground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_BOTTOM));
				gc.setBackground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_TOP));
				gc.fillGradientRectangle(rect.x, rect.y + rect.height / 2 + 1, rect.width, rect.height / 2 - 1, true);
			}
			else{
				// Pressed or toggled shows a flat fill in the bottom color.
				gc.setBackground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_BOTTOM));
				gc.fillRectangle(rect);
			}
		}
		else if(gradientStyle == ButtonStyle.GRADIENT_STYLE_DOUBLE){
			// Gradient will be oriented vertically, but have 4 colors. The top is the outside
			// of the button, then gets darker as you approach the center. After the center, the
			// gradient continues the same way - becomes lighter as you approach the outside of 
			// the button. There is typically a slight difference between these colors that creates
			// a bright strip around the faceplate
			if((isDepressed == false) && (isToggled == false)){
			
				// Keys are the prefix followed by the index 0 to 3. Any index that was not set
				// paints in system black.
				gc.setForeground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_PREFIX + 0));
				gc.setBackground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_PREFIX + 1));
				gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height / 2, true);
				
				gc.setForeground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_PREFIX + 2));
				gc.setBackground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_PREFIX + 3));
				// Both bands are rect.height / 2 rows tall. For a height of 24, they cover rows 0
				// to 11 and 12 to 23.
				gc.fillGradientRectangle(rect.x, rect.y + rect.height / 2, rect.width, rect.height / 2, true);
			}
			else{
				// Pressed or toggled fills flat with color 2, the top of the lower band.
				gc.setBackground(currentStyle.getColor(ButtonStyle.COLOR_GRADIENT_PREFIX + 2));
				gc.fillRectangle(rect);
			}
		}
	}
	
	/**
	 * Paint the focus. May be overridden by subclasses.
	 */
	@Override
	protected void paintFocus(GC gc, Rectangle rect, int lineWidth)
	{
		// This is unboxed directly and relies on the Boolean default set by the ButtonStyle
		// constructor.
		boolean allowFocus = ((Boolean)currentStyle.getAttribute(ButtonStyle.ATTRIBUTE_ALLOW_FOCUS)).booleanValue();

		if(isFocused && isEnabled && allowFocus){
			if(OSUtils.isMac()){
				Color savedForground = gc.getForeground();
				gc.setForeground(outerFocusColor);
				// On the Mac a plain rectangle is drawn in outerFocusColor; elsewhere the platform
				// focus indicator from drawFocus is used. lineWidth 2 gives an offset of 2.
				int offset = 1 + lineWidth / 2;
				gc.drawRectangle(rect.x + offset, rect.y + offset, rect.width - offset * 2, rect.height - offset * 2);
				gc.setForeground(savedForground);
			}
			else{
				int offset = 1 + lineWidth / 2;
				gc.drawFocus(rect.x + offset, rect.y + offset, rect.width - offset * 2, rect.height - offset * 2);
			}
		}
	}
}
