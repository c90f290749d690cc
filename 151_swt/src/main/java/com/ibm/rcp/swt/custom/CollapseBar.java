/*
 * Draws a narrow vertical gripper with a triangular arrow inside a CollapseComposite; a
 * left-button click on the gripper toggles the composite's collapsed state and repaints. The
 * SWT.RIGHT style bit selects the right-hand variant; any other style keeps the left one. The
 * direction decides the gradient colours and which side carries the border line. Together with the
 * collapsed state, it also decides which way the arrow points. Paint and MouseUp share a single
 * listener that dispatches on the event type, and computeSize fixes the width regardless of the
 * hint.
 */
package com.ibm.rcp.swt.custom;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class CollapseBar extends Canvas {

	private static final int ARROW_HEIGHT = 12;
	private static final int ARROW_WIDTH = 6;
	private static final int GRIPPER_WIDTH = 7;
	private static final int GRIPPER_HEIGHT = 57;

	/**
	 * Public copy of the gripper width for code that lays out the bar.
	 */
	public static final int SIZE = GRIPPER_WIDTH;
	
	private Display display;
	private CollapseComposite collapseable;
	private Color foreground; //used to draw the arrow and the border lines
	
	private int direction  = SWT.LEFT;
	private ArrayList collapseListeners = new ArrayList();

	public CollapseBar(CollapseComposite collapseable, int style) {
		super(collapseable, style);
		
		this.display = getDisplay();
		this.collapseable = collapseable;		
		
		if((style & SWT.RIGHT) != 0)  {
			direction = SWT.RIGHT;
		}
		
		foreground = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch(event.type) {
					case SWT.MouseUp:
						onSelection(event);
						break;
					case SWT.Paint:
						onPaint(event);	
						break;
				}
			}
		};

		// One listener serves both event types; its switch routes each event to onPaint or
		// onSelection.
		int[] eventTypes = {SWT.Paint, SWT.MouseUp};

		for (int i = 0; i < eventTypes.length; i++)
			addListener(eventTypes[i], listener);
	}

	private void onPaint(Event event) {
		GC gc = event.gc;
		Display display = getDisplay();
		Color bg = getBackground();
		Rectangle client = getClientArea();
		
		// dont draw if the client area is empty
		if (client.width == 0 || client.height == 0) {
			return;
		}
		gc.setBackground(bg);
		gc.fillRectangle(client.x, client.y, client.width, client.height);

		// Centres the gripper vertically; with a client area at y 0 and height 200, top is 100 -
		// 28 = 72, because 57/2 truncates to 28.
		int top = (client.y + client.height) / 2 - GRIPPER_HEIGHT / 2;
		
		if (direction == SWT.LEFT) {
			gc.setForeground(bg);
			gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			// With vertical set to false, the gradient runs horizontally from the bar background
			// to the list background.
			gc.fillGradientRectangle(client.x, top, client.x + GRIPPER_WIDTH, GRIPPER_HEIGHT, false);
			
			gc.setForeground(foreground);
			gc.drawLine(client.x, top, client.x + GRIPPER_WIDTH, top);
			gc.drawLine(client.x + GRIPPER_WIDTH, top, client.x + GRIPPER_WIDTH, top + GRIPPER_HEIGHT);
			gc.drawLine(client.x, top + GRIPPER_HEIGHT, client.x + GRIPPER_WIDTH, top + GRIPPER_HEIGHT);
			// Inner corner points are drawn in the border colour and the outer corner points are
			// repainted in the background colour, which rounds the gripper's right-hand corners.
			gc.drawPoint(client.x + GRIPPER_WIDTH - 1, top + 1);
			gc.drawPoint(client.x + GRIPPER_WIDTH - 1, top + GRIPPER_HEIGHT - 1);
			gc.setForeground(bg);
			gc.drawPoint(client.x + GRIPPER_WIDTH, top);
			gc.drawPoint(client.x + GRIPPER_WIDTH, top + GRIPPER_HEIGHT);
		}
		else {
			// The right variant swaps the gradient colours and draws the closed vertical edge on
			// the gripper's left side.
			gc.setBackground(bg);
			gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			gc.fillGradientRectangle(client.x, top, client.x + GRIPPER_WIDTH, GRIPPER_HEIGHT, false);
			
			gc.setForeground(foreground);
			gc.drawLine(client.x, top, client.x + GRIPPER_WIDTH, top);
			gc.drawLine(client.x, top, client.x, top + GRIPPER_HEIGHT);
			gc.drawLine(client.x, top + GRIPPER_HEIGHT, client.x + GRIPPER_WIDTH, top + GRIPPER_HEIGHT);
			gc.drawPoint(client.x + 1, top + 1);
			gc.drawPoint(client.x + 1, top + GRIPPER_HEIGHT - 1);
			gc.setForeground(bg);
			gc.drawPoint(client.x, top);
			gc.drawPoint(client.x, top + GRIPPER_HEIGHT);
		}
		
		Rectangle arrow = getArrowBounds(client);
	    int[] shape = null;
	    // Tip at x+5 points right, used when a left bar is collapsed or a right bar is expanded;
	    // otherwise the tip is at x+1 and points left.
	    if ((direction == SWT.LEFT && collapseable.getCollapsed()) || 
	    		(direction == SWT.RIGHT && !collapseable.getCollapsed())) {
	    	shape = new int[] {arrow.x + 1, arrow.y + 3,
	            arrow.x + 1, arrow.y + 11,
	            arrow.x + 5, arrow.y + 7};
	    }
	    else {
	      shape = new int[] {arrow.x + 5, arrow.y + 2,
	                         arrow.x + 5, arrow.y + 12,
	                         arrow.x + 1, arrow.y + 7};
	    }
	    gc.setBackground(foreground);
	    gc.fillPolygon(shape);
	    gc.setForeground(foreground);
	    // The border line runs along the outer edge above and below the gripper, leaving the
	    // gripper's height open.
	    int borderX = (direction == SWT.LEFT) ? client.x : (client.x + client.width) - 1;
	    gc.drawLine(borderX, client.y, borderX, top);
	    gc.drawLine(borderX, top + GRIPPER_HEIGHT, borderX, client.height);
	}

	private void onSelection(Event e) {
		// Only button 1 toggles; other buttons are ignored.
		if (e.button != 1)
			return;

		Rectangle client = getClientArea();
		
		// ignore clicks if the client area is empty
		if (client.width == 0 || client.height == 0) {
			return;
		}
		
		Rectangle bounds = getGripperBounds(client);		
		// The hit rectangle always starts at x 1 and spans 7 pixels, for both directions.
		if(bounds.contains(e.x, e.y)) {
			boolean collapse = !collapseable.getCollapsed();
			// Redrawing after the toggle flips the arrow, because onPaint reads the new collapsed
			// state.
			collapseable.setCollapsed(collapse);			
			redraw();
		}
	}

	private Rectangle getArrowBounds(Rectangle client) {
		Rectangle arrow = new Rectangle(0, 0, 0, 0);
		arrow.x = 1;
		// The arrow's x is fixed at 1; for a client height of 200 its y is (200 - 12) / 2 = 94.
		arrow.y = client.y + ((client.height - ARROW_HEIGHT) / 2);
		arrow.width = ARROW_WIDTH;
		arrow.height = ARROW_HEIGHT;
		return arrow;
	}	

	private Rectangle getGripperBounds(Rectangle client) {
		Rectangle gripper = new Rectangle(0, 0, 0, 0);
		gripper.x = 1;
		// For a client height of 200 at y 0, this gives (200 - 57) / 2 = 71.
		gripper.y = client.y + ((client.height - GRIPPER_HEIGHT) / 2);
		gripper.width = GRIPPER_WIDTH;
		gripper.height = GRIPPER_HEIGHT;
		return gripper;
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The width hint is replaced by GRIPPER_WIDTH + 1, so the preferred width is always based
		// on 8, while the height hint is passed on unchanged.
		return super.computeSize(GRIPPER_WIDTH + 1, hHint, changed);
	}
}
