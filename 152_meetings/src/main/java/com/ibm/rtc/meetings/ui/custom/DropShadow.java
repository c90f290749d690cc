package com.ibm.rtc.meetings.ui.custom;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Class designed to add a drop shadow to any SWT present object. Basically, just
 * create an instance of this class for an SWT widget that supports painting.
 */
public class DropShadow implements PaintListener {
	
	/**
	 * Stores a set of gradients
	 */
	private Color [] gradientColors = null;
	
	/**
	 * The parent widget
	 */
	private Composite parentComp = null;
	
	/** 
	 * The location offset to apply to the shadow from the upper left (0,0)
	 */
	private Point offset = null;
	
	/**
	 * Creates the dropshadow class. The gradient class itself is a series
	 * of shades of grey.
	 */
	public DropShadow(Composite parentComposite){
		// Save the parent composite
		this.parentComp = parentComposite;
		// With a zero offset the shadow hugs the right and bottom of the box left after reserving
		// the shadow area.
		offset = new Point(0, 0);
		
		// Create basic shades of dark gray/blue
		gradientColors = new Color [6];
		
		// The colors start dark and gets lighter. Also, there is a bit
		// blue tint to them. This makes the shadow look like it has some
		// color in it
		gradientColors[0] = new Color(parentComp.getDisplay(), 90, 102, 120);
		// Index 0 is the darkest and lies next to the widget edge. Each following entry is one
		// pixel further out and lighter.
		gradientColors[1] = new Color(parentComp.getDisplay(), 100, 112, 133);
		gradientColors[2] = new Color(parentComp.getDisplay(), 112, 126, 149);
		gradientColors[3] = new Color(parentComp.getDisplay(), 121, 137, 161);
		gradientColors[4] = new Color(parentComp.getDisplay(), 129, 145, 172);
		gradientColors[5] = new Color(parentComp.getDisplay(), 135, 152, 180);
		
		// Add a dispose listener to the parent composite so that it can be
		// disposed of when the parent is
		parentComposite.addDisposeListener(
				new DisposeListener(){

					// The colors are native resources, so they are released together with the
					// parent composite.
					@Override
					public void widgetDisposed(DisposeEvent e) {
						disposeColors();
					}
					
				});
		
		// Added the paint listener
		parentComp.addPaintListener(this);
	}
	
	/**
	 * Disposes the gradient colors
	 */
	private void disposeColors(){
		// Disposes only the current array. resetGradients calls this before replacing it, so
		// earlier sets are already released.
		for(int i = 0; i < gradientColors.length; i++){
			gradientColors[i].dispose();
		}
	}
	
	/**
	 * Retrieves the number of gradient colors in use. Thus, this equal 
	 * to the number of layers, or number of pixels around each edge.
	 */
	public int getGradientSize(){
		// The default set has 6 entries, so the shadow is 6 pixels deep on each edge.
		return gradientColors.length;
	}
	
	/**
	 * Set the location of the drop shadow. Positive numbers in the x,y 
	 * move the GRADIENT to the right/bottom, from the upper left (0,0)
	 * corner. The widget itself does NOT move.
	 */
	public void setOffsets(int x, int y){
		offset.x = x;
		offset.y = y;
	}
	
	/**
	 * Resets the gradient colors using the rgb array.
	 */
	public void resetGradients(RGB [] rgb){
		// First, get rid of the old array.
		disposeColors();
		
		// Next, create the new array
		gradientColors = new Color [rgb.length];
		// One native color per entry. An empty array leaves no shadow layers and makes
		// getGradientSize return 0.
		for(int i = 0; i < rgb.length; i++){
			gradientColors[i] = new Color(parentComp.getDisplay(), rgb[i]);
		}
		
		// Forces a redraw of the parent widget
		parentComp.redraw();
	}
	
	/**
	 * Paint method that draws the drop shadow around the object.
	 */
	@Override
	public void paintControl(PaintEvent e) {
		// Get the paint context
		GC gc = e.gc;
		
		// Get the client area, the interior of the parent widget in which
		// is nested the composite
		Rectangle clientArea = parentComp.getClientArea();
		
		// Reduce the client area to account for the final position of the 
		// composite, and how much room is required around the composite
		// for the drop shadow
		clientArea.x += gradientColors.length + offset.x;
		// For example, a 100x50 client area with 6 layers and zero offset leaves a box at 6,6
		// sized 88x38. The shadow lines then fall at x 94 to 99 and y 44 to 49.
		clientArea.y += gradientColors.length + offset.y;
		clientArea.width -= ((gradientColors.length * 2) + offset.x);
		clientArea.height -= ((gradientColors.length * 2) + offset.y);
		
		// Starting with the right edge of the composite, lines are drawn
		// of moving color and size. The end result is that each edge of the
		// drop shadow looks like a series of lines. When the next line is 
		// drawn, it starts one pixel lower (right edge) or one pixel wider (
		// bottom edge). Further along the edges, the lines get successively
		// lower (right edge) or further over (bottom edge)
		
		// First, draw the lines that are beside the composite edges
		for(int i = 0; i < gradientColors.length; i++){
			gc.setForeground(gradientColors[i]);
			
			// Draw the lines along the right edge
			gc.drawLine(clientArea.x + clientArea.width + i, clientArea.y, 
					clientArea.x + clientArea.width + i, 
					clientArea.y + clientArea.height - 1);
			
			// Draw the lines along the bottom edge
			gc.drawLine(clientArea.x, clientArea.y + clientArea.height + i,
					clientArea.x + clientArea.width - 1, 
					clientArea.y + clientArea.height + i);
		}
		
		// Points will be used to move to the lower left and upper right. 
		// Only the diagonals are missing because they have already been 
		// drawn by the right and bottom lines
		Point point = new Point(0, 0);
		
		// Fills the three corners outside the straight lines. Each step outwards takes the next
		// lighter color, and the last layer adds no points because its inner loops never run.
		for(int i = 0; i < gradientColors.length; i++){
			// Moving along the lower left corner
			int index = i + 1;
			// The lower-left run steps left from the box's left edge along shadow row i.
			point.y = clientArea.y + clientArea.height + i;
			point.x = clientArea.x;
			for(; index < gradientColors.length; index++){
				gc.setForeground(gradientColors[index]);
				point.x--;
				gc.drawPoint(point.x, point.y);
			}
			
			// Moving along the upper right corner
			index = i + 1;
			point.y = clientArea.y;
			point.x = clientArea.x + clientArea.width + i;
			for(; index < gradientColors.length; index++){
				gc.setForeground(gradientColors[index]);
				point.y--;
				gc.drawPoint(point.x, point.y);
			}
			
			// Moving along the lower right corner
			index = i + 1;
			
			// Get the new starting point
			point.x = clientArea.x + clientArea.width - 1;
			// This starts at the box's last column, so the first point lands in the column just
			// right of the box, below the right-edge lines.
			point.y = clientArea.y + clientArea.height + i;
			
			for(; index < gradientColors.length; index++){
				gc.setForeground(gradientColors[index]);
				point.x++;
				gc.drawPoint(point.x, point.y);
			}
		}
	}
}
