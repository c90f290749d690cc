/*
 * Builds a fixed-height horizontal toolbar. A grab strip on its left drags the whole shell, and a
 * button on its right shows or hides a secondary area of controls that callers supply. The
 * constructor paints a two-tone background and then creates the grab strip, separator, primary
 * area, secondary area and expand button area in that order. It then lays them out through
 * handleExpansion. Clicking the expand button or the area around it flips isExpanded, re-attaches
 * the two areas and packs the parent. Callers add their own widgets through getPrimaryArea and
 * getSecondaryArea.
 */
package com.ibm.rtc.meetings.ui.custom;

import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Custom control that extends and contracts in response to a UI button being toggled.
 */
public class ExpandingToolbar extends Composite implements DisposeListener {
	
	/**
	 * Height in pixels of the background image painted in the constructor.
	 */
	public static final int TOOLBAR_HEIGHT = 38;
	/**
	 * Width in pixels of the drag strip at the far left edge.
	 */
	private static final int GRAB_WIDTH = 8;	
	
	Composite grabArea = null; // drag area
	Composite grabSeparator = null;
	Composite expandButtonArea = null; // area for expand button
	Composite primaryArea = null; // area where other buttons are placed
	Composite secondaryArea = null; // area where other buttons are placed
	CustomSquareButton expandCollapseButton = null;
	/**
	 * Registered on both the toolbar itself and the grab strip, so pressing on either starts a
	 * shell drag.
	 */
	private MoveHandler moveHandler = null;
	
	private Image backgroundImage = null;
	private Color grabColor = null;
	private Color separatorColor = null;
	
	/**
	 * Starts true, so the first handleExpansion call lays out both areas and shows the collapse
	 * icon.
	 */
	private boolean isExpanded = true;
	private Image expandImage = null;
	private Image collapseImage = null;
	
	/**
	 * Constructor
	 */
	public ExpandingToolbar(Composite parent) {
		super(parent, SWT.NONE);
		addDisposeListener(this);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		moveHandler = new MoveHandler();
		addMouseListener(moveHandler);
		
		// These colors only paint the background image and are disposed right after drawing,
		// because the image keeps the painted pixels.
		Color color1 = new Color(parent.getDisplay(),230,233,240);
		Color color2 = new Color(parent.getDisplay(),223,228,236);		
		
		// construct background image for the composite
		backgroundImage = new Image(parent.getDisplay(),1,TOOLBAR_HEIGHT);
		// The image is one pixel wide and 38 rows tall. The first line covers rows 0 to 19 and the
		// second covers rows 19 to 38, so row 19 ends up in the second color. SWT tiles a
		// background image, so this column repeats across the full width.
		GC gc = new GC(backgroundImage);
		gc.setForeground(color1);
		gc.drawLine(0, 0, 0, (TOOLBAR_HEIGHT/2));
		gc.setForeground(color2);
		gc.drawLine(0, (TOOLBAR_HEIGHT/2), 0, TOOLBAR_HEIGHT);
		gc.dispose();
		color1.dispose();
		color2.dispose();

		// set the background image
		setBackgroundImage(backgroundImage);
		// INHERIT_DEFAULT makes child composites show the tiled background unless they set their
		// own.
		setBackgroundMode(SWT.INHERIT_DEFAULT);

		// find the appropriate icons for this
		expandImage = MeetingsUIPlugin.getDefault().getImage("expand.png");
		collapseImage = MeetingsUIPlugin.getDefault().getImage("collapse.png");
		
		// construct the widgets
		createGrabArea();
		// The order matters because each FormData attaches to the widget created just before it:
		// separator to grab strip, primary to separator, and secondary to primary.
		createPrimaryArea();
		createSecondaryArea();
		// This area is created last, but handleExpansion attaches the other areas to it, so the
		// layout call has to come after it.
		createExpandButtonArea();
		
		// handle current settings
		handleExpansion();
	}
	
	/**
	 * @return the primary area that holds the primary items
	 */
	public Composite getPrimaryArea() {
		return primaryArea;
	}
	
	/**
	 * @return the secondary area that holds secondary items
	 */
	public Composite getSecondaryArea() {
		return secondaryArea;
	}
	
	/**
	 * Places an 8 pixel strip at x = 0 over the full height, then a 1 pixel separator attached to
	 * its right edge. Both colors stay alive until widgetDisposed.
	 */
	private void createGrabArea() {
		grabArea = new Composite(this,SWT.NONE);
		grabColor = new Color(getDisplay(),211,218,228);
		grabArea.setBackground(grabColor);
		// Only press and release are listened to here; MoveHandler adds the move listener while a
		// button is held.
		grabArea.addMouseListener(moveHandler);		
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		data.left = new FormAttachment(0,0);
		data.width = GRAB_WIDTH;
		grabArea.setLayoutData(data);
		
		grabSeparator = new Composite(this,SWT.NONE);
		separatorColor = new Color(getDisplay(),157,172,190);
		grabSeparator.setBackground(separatorColor);
		FormData data2 = new FormData();
		data2.top = new FormAttachment(0,0);
		data2.bottom = new FormAttachment(100,0);
		data2.left = new FormAttachment(grabArea,0);
		data2.width = 1;
		grabSeparator.setLayoutData(data2);
	}
	
	private void createPrimaryArea() {
		primaryArea = new Composite(this,SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		// No right attachment is set, so the width comes from the children until handleExpansion
		// sets one.
		data.left = new FormAttachment(grabSeparator,0);
		primaryArea.setLayoutData(data);
	}
	
	private void createSecondaryArea() {
		secondaryArea = new Composite(this,SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		// This is only the starting left attachment; handleExpansion overwrites both left and
		// right.
		data.left = new FormAttachment(primaryArea,0);
		secondaryArea.setLayoutData(data);
	}
	
	/**
	 * Builds the right-edge area that holds the toggle. A mouse-up on the surrounding area and a
	 * selection of the button each flip the state, so a click on either toggles once.
	 */
	private void createExpandButtonArea() {
		ExpandMouseHandler mouseHandler = new ExpandMouseHandler();
		ExpandSelectionHandler selectionHandler = new ExpandSelectionHandler();

		expandButtonArea = new Composite(this,SWT.NONE);
		expandButtonArea.addMouseListener(mouseHandler);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		expandButtonArea.setLayout(layout);
		
		expandCollapseButton = new CustomSquareButton(expandButtonArea,SWT.PUSH);		
		// set style to have transparent background blue when pushed
		expandCollapseButton.setButtonStyle(MeetingsButtonStyleFactory.getButtonStyle(MeetingsButtonStyleFactory.TRANSPARENT_BLUE_BUTTON));
		// Starts with the collapse icon to match isExpanded being true.
		expandCollapseButton.setImage(collapseImage, false);
		expandCollapseButton.addSelectionListener(selectionHandler);
		// The button sits centered in a 20 pixel wide cell, while the area itself is pinned to the
		// top, bottom and right edges.
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		gridData.widthHint = 20;
		expandCollapseButton.setLayoutData(gridData);
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(100,0);
		data.right = new FormAttachment(100,0);
		expandButtonArea.setLayoutData(data);
	}
	
	/**
	 * Re-attaches the two areas for the current state. When expanded, primary keeps its natural
	 * width and secondary fills the span up to the expand area. When collapsed, primary stretches
	 * to the expand area and secondary is pinned to 0% on both sides, which gives it zero width at
	 * the left edge. Each FormData is changed and set again so the new attachments apply at the
	 * next layout.
	 */
	private void handleExpansion() {
		if (isExpanded) {			
			FormData primaryAreaData = (FormData) primaryArea.getLayoutData();
			primaryAreaData.right = null;
			primaryArea.setLayoutData(primaryAreaData);
			FormData secondaryAreaData = (FormData) secondaryArea.getLayoutData();
			secondaryAreaData.left = new FormAttachment(primaryArea,0);
			secondaryAreaData.right = new FormAttachment(expandButtonArea,0);
			secondaryArea.setLayoutData(secondaryAreaData);					
			expandCollapseButton.setImage(collapseImage, false);
		}
		else {
			FormData primaryAreaData = (FormData) primaryArea.getLayoutData();
			primaryAreaData.right = new FormAttachment(expandButtonArea,0);
			primaryArea.setLayoutData(primaryAreaData);
			FormData secondaryAreaData = (FormData) secondaryArea.getLayoutData();
			secondaryAreaData.left = new FormAttachment(0,0);
			secondaryAreaData.right = new FormAttachment(0,0);
			secondaryArea.setLayoutData(secondaryAreaData);				
			expandCollapseButton.setImage(expandImage, false);
		}
	}
	
	/**
	 * Frees the background image and the two colors that the grab strip and separator use for
	 * their whole life. color1 and color2 were already freed in the constructor.
	 */
	public void widgetDisposed(DisposeEvent e) {
		backgroundImage.dispose();		
		grabColor.dispose();
		separatorColor.dispose();
	}
	
	private class ExpandMouseHandler extends MouseAdapter {		
		public void mouseUp(MouseEvent e) {
			isExpanded = !isExpanded;
			handleExpansion();
			// Packing resizes the parent to the toolbar's new preferred size after areas were
			// shown or hidden.
			getParent().pack();
		}				
	}
	
	private class ExpandSelectionHandler extends SelectionAdapter {
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			isExpanded = !isExpanded;
			handleExpansion();
			getParent().pack();
		}		
	}
	
	
	/**
	 * Drags the shell in three steps. A press records the pointer in display coordinates and
	 * attaches this handler as a move listener on the pressed widget. Each move then shifts the
	 * shell by the pointer delta. Release detaches the listener, so moves without a held button do
	 * nothing.
	 */
	private class MoveHandler implements MouseListener, MouseMoveListener {		
		private Point lastPoint = null;
		
		public void mouseDoubleClick(MouseEvent e) {
			// ignore
		}

		public void mouseDown(MouseEvent e) {
			Composite source = (Composite) e.widget;
			// Display coordinates are used because the shell moves along with the pointer, so
			// widget-relative positions would hardly change during a drag.
			lastPoint = toDisplay(e.x,e.y);
			source.addMouseMoveListener(this);
		}

		public void mouseUp(MouseEvent e) {
			Composite source = (Composite) e.widget;
			source.removeMouseMoveListener(this);			
		}

		public void mouseMove(MouseEvent e) {
			Point currentPoint = toDisplay(e.x,e.y);
			boolean changed = false;
			int dx = 0; 
			int dy = 0;
			
			// For example, lastPoint (100,50) and a pointer now at (104,48) give dx 4 and dy -2,
			// which moves a shell at (300,200) to (304,198).
			if (currentPoint.x != lastPoint.x) {
				changed = true;
				dx = currentPoint.x - lastPoint.x;
			}

			if (currentPoint.y != lastPoint.y) {
				changed = true;
				dy = currentPoint.y - lastPoint.y;
			}
			
			// Updated on every event, so each delta is measured from the previous move rather than
			// from the press.
			lastPoint = currentPoint;
			
			if (changed) {
				Point loc = getShell().getLocation();
				getShell().setLocation(loc.x+dx, loc.y+dy);				
			}
		}		
	}

}
