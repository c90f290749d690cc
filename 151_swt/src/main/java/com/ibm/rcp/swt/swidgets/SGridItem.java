package com.ibm.rcp.swt.swidgets;

import java.text.BreakIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

/**
 * A SGridItem represents a selectable user interface object that displays a cell in a SGrid. 
 * <dl> 
 * <dt><b>Styles:</b>
 * <dd>(none)</dd> 
 * <dt><b>Events:</b> <dd>(none)</dd>
 * </dl> 
 * <p>A SGridItem is not intended to be subclassed.</p>
 * 
 * @see SGrid
 */ 
public class SGridItem extends Item { 

	//Internal members
	private SGrid parent; 
	private String toolTipText;
	private boolean showing;
	private boolean isSelected;
	private Rectangle bounds = new Rectangle(0,0,0,0);
	private String shortenedText;
	private Point imageSize;

	// Global style settings
	protected int[] arcWidth = {8,8,8,8};
	protected int[] arcHeight = {8,8,8,8};
	
	//Default layout attributes
	private static final int FLAGS = SWT.DRAW_TRANSPARENT | SWT.DRAW_MNEMONIC;
	private static final int TOP_MARGIN = 2;
	private static final int BOTTOM_MARGIN = 2;
	private static final int LEFT_MARGIN = 4;
	private static final int RIGHT_MARGIN = 4;
	private static final int INTERNAL_SPACING = 4;
	
	private static final String ELLIPSIS = "..."; //$NON-NLS-1$
	
	
	/** 
	 * Constructs a new instance of this class given its parent
	 * and a style value describing its behavior and appearance.
	 * @param parent SGrid, namely a control which will be the parent of the new instance
	 * @param style SWT style
	 *  
	 * <p>The style value is either one of the style constants defined in
	 * class <code>SWT</code>; or bitwise OR combination of the style constants defined in class <code>SWT</code>.
	 */
	public SGridItem(SGrid parent, int style) {
		// Inserting at the current count appends the item at the end.
		this(parent, style, parent.getItemCount()); // append an item
	}
	
	/** 
	 * Constructs a new instance of this class given its parent
	 * and a style value describing its behavior and appearance.
	 * @param parent SGrid, the SGrid control which will be the parent the new instance
	 * @param style SWT style
	 * @param index zero-based, the index the item will be inserted at
	 *  
	 * <p>The style value is either one of the style constants defined in
	 * class <code>SWT</code>; or bitwise OR combination of the style constants defined in class <code>SWT</code>.
	 */
	public SGridItem(SGrid parent, int style, int index) { 
		super(parent, style, index); 
	
		// Registers the item with the grid at the same index passed to Item.
		parent.createItem(this, index);
		this.parent = parent; 
	} 
	
	

	/**  
	 * Disposes the receiver and frees any operating system resources 
	 * allocated to it. 
	 */  
	public void dispose() {  
		if (isDisposed()) return;  
		// The parent unregisters the item while it is still valid, and only then is the item
		// disposed.
		parent.destroyItem(this); 
		super.dispose(); 
		parent = null; 
		toolTipText = null;
		shortenedText = null;
	}
	
	 /** 
	  * Sets the bounds 
	  *  
	  * @param bounds Rectangle, bounds of the item
	  */ 
	public void setBounds(Rectangle bounds) { 
		this.bounds = bounds ; 
	} 
	
	
	 /** 
	  * Sets the bounds 
	  *  
	  * @param x int,x coordinate of top-left corner
	  * @param y int,y coordinate of top-left corner
	  * @param width int, width of a rectangle
	  * @param height int, height of a rectangle
	  */ 
	public void setBounds( int x, int y, int width, int height ) { 
		bounds = new Rectangle(x,y, width, height) ; 
	} 
	
	/** 
	 * Returns the receiver's bounds. 
	 *  
	 * @return the receiver's bounds 
	 */ 
	public Rectangle getBounds() { 
		return bounds; 		   
	} 
	
	/** 
	 * Sets the receiver's image to the argument, which may be 
	 * null indicating that no image should be displayed. 
	 *    
	 * @param image Image
	 */ 
	public void setImage( Image image ) { 
		super.setImage(image); 
		// Drops the cached size so the next paint reads the new image's bounds.
		imageSize = null;
		parent.redraw();
	} 
	
	/**
	 * Return the size of the item image
	 * @return Point containing the width and the height of the item image
	 */
	private Point getImageSize() {
		// A missing or disposed image measures 0x0. The cached size is cleared only by setImage.
		if (getImage() == null || getImage().isDisposed()) {
			imageSize = new Point(0,0);
		} else if (imageSize == null) {
			Rectangle imageBound = getImage().getBounds();
			imageSize = new Point(imageBound.width, imageBound.height);			
		} 
		return imageSize;
	}
	
	/** 
	 * Sets the receiver's tool tip text to the argument.
	 *  
	 * @param text String 
	 */ 
	public void setToolTipText(String text) { 
		checkWidget(); 
		this.toolTipText = text; 
	} 
	
	/** 
	 * Sets the receiver's showing boolean to the argument.
	 *  
	 *  @param showing boolean
	 */ 
	public void setShowing(boolean showing) { 
		checkWidget(); 
		this.showing = showing; 
	} 
	
	/** 
	 * Returns the receiver's showing boolean.
	 *   
	 *  @return boolean
	 */ 
	public boolean isShowing() { 
		checkWidget(); 
		return this.showing; 
	} 
	
	
	/**
	 * Returns the receiver's tool tip text, or the item text if no tool tip text is set.
	 * @return String  
	 */ 
	public String getToolTipText() { 
		checkWidget(); 
		String valueText = toolTipText; 
		// Only null falls back to the item text. An empty string is returned as set.
		if (toolTipText == null) { 
			valueText = getText();
		} 
		return valueText; 
	} 
	
	/** 
	 * Gets the font
	 * @return Font
	 */
	Font getFont(){
		return parent.getFont();
	}
	
	/**
	 * Sets the text for the receiver
	 * @param text : new text for the receiver
	 */
	public void setText(String text) {
		super.setText(text);
		// The cached shortened text belongs to the old text.
		shortenedText = null;
		parent.redraw();
	}
	
	/**
	 * Returns the preferred height of the item. 
	 * @param gc : A GC object (used for computing)
	 * @return Preferred height
	 */
	int preferredHeight(GC gc) {
		Font font = getFont();
		Image image = getImage();
		int imageHeight = (image == null) ? 0 : image.getBounds().height;
		String text = getText();
		
		Font oldFont = gc.getFont();
		gc.setFont(font);
		// Example: a 32-pixel image and 15-pixel text give 2+2+32+4+15=55. The caller's font is
		// restored afterwards.
		int height = TOP_MARGIN + BOTTOM_MARGIN + imageHeight + INTERNAL_SPACING + gc.textExtent(text, FLAGS).y;
		gc.setFont(oldFont);
		return height;
	}
	
	/**
	 * Returns the preferred width of the item. 
	 * @param gc : A GC object
	 * @param isProportional : unused
	 * @param fixedWidth : unused
	 * @return Preferred width
	 *
	 */
	int preferredWidth(GC gc, boolean isProportional, boolean fixedWidth) {
		Image image = getImage();
		int imageHeight = (image == null) ? 0 : image.getBounds().height;
		// Example: a 32-pixel-high image gives 4+4+32=40.
		return LEFT_MARGIN + RIGHT_MARGIN + imageHeight; // Add a square
	}
	
	/**
	 * Display the item
	 * @param newGc : the graphic context
	 * @param hover : true if the mouse is over the item
	 */
	void onPaint(GC newGc, boolean hover) {
		// Don't paint if the item is hidden
		if (bounds.width <= 0 || bounds.height <= 0) {
			return;
		}
		
		Display display = parent.getDisplay();
		int roundedGap = 3;

		if (isSelected) {
			// Draw a FocusStateSelected
			newGc.setAdvanced(true);
			// Advanced mode may not be available. In that case the highlight, the image and the
			// frame are all skipped.
			if (newGc.getAdvanced()) {
		        newGc.setAntialias(SWT.ON); // Could be made optional for performance
				newGc.setBackground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
		        newGc.fillRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, 10, 10);
				newGc.setAdvanced(false);
			}
		}
		else if (hover) {
			// Draw a FocusStateGlass
			newGc.setAdvanced(true);
			if (newGc.getAdvanced()) {
				newGc.setAntialias(SWT.ON); // It could be optional for performance
				newGc.setLineWidth(2);
				newGc.setForeground(parent.getForeground());
				newGc.drawRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, 10, 10);
				newGc.setAdvanced(false);
			}
		}

		// Truncate the text and compute the best text width
		int availableWidth = bounds.width - roundedGap * 2;
		Point textExtent = textExtent(newGc, getText(), FLAGS); 
		if (shortenedText == null || textExtent.x != availableWidth) {
			shortenedText = shortenText(newGc, getText(), textExtent, availableWidth);
		}
		Point shortenedTextExtent = textExtent(newGc, shortenedText, FLAGS);
		
		
		// Compute the text color
		if (isSelected) {
			newGc.setForeground(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));			
		} else {
			newGc.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
		
		// Display the text, horizontally centered at the bottom of the item
		newGc.drawText(shortenedText,
				bounds.x + (bounds.width/2 - shortenedTextExtent.x/2), // X
				bounds.y + bounds.height - shortenedTextExtent.y - roundedGap, // Y
				true);

		newGc.setAdvanced(true);
		if (newGc.getAdvanced()) {
			newGc.setAntialias(SWT.ON);
			
			//fill rectangle with position and dimension appropriate for imageClipping
			Path imageClipping = new Path(this.getDisplay());
			// The image area is inset by roundedGap on the top and sides and ends above the text.
			// Example: bounds 100x80, text height 14, gap 3 gives a 94x57 clip whose bottom is at
			// y+60, while the text starts at y+63.
			buildRoundedPath(imageClipping,
			new Rectangle(bounds.x + roundedGap,
			 			  bounds.y + roundedGap,
			 			  bounds.width - 2*roundedGap,
			 			  bounds.height - shortenedTextExtent.y - 3*roundedGap));
			
			//set imageClipping as clipping region for gc and fill entire bounds rectangle with background color of grid
			newGc.setClipping(imageClipping);
			newGc.setBackground(parent.getBackground());
			// Limited by the clip, this paints the grid background over the selection or hover
			// fill inside the image area only.
			newGc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
			
			
			// Draw the image, if set
			Image image = getImage();
			Point imageExtent = getImageSize();

			if (image != null && !image.isDisposed()) {
				//Center the image
				newGc.drawImage(image, bounds.x + (bounds.width/2 - imageExtent.x/2),
									   bounds.y + (bounds.height/2 - imageExtent.y/2) - roundedGap*2);
			}
			
			//Reset clipping
			newGc.setClipping((Path)null);
			
			
			// Draw the rounded frame
			if (!hover && !isSelected) {
				newGc.setForeground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
				newGc.setLineWidth(2);
				newGc.drawPath(imageClipping);
			}
			
			// A Path holds an OS resource, and a new one is built on every paint.
			imageClipping.dispose();
			newGc.setAdvanced(false);
		}
	}
	
	/**
	 * Returns the text unchanged when it fits. Otherwise it keeps the longest prefix ending on a
	 * character break, so combining marks stay with their base, and appends the ellipsis. If not
	 * even one character fits, the result is just "...". Example: available 50, ellipsis 12,
	 * prefix widths 10, 20, 30, 40: the loop stops at 40+12>50 and keeps three characters.
	 */
	private String shortenText(GC gc, String text, Point textExtent, int availableWidth) {
		if (textExtent.x <= availableWidth) {
			return text;
		}

		int ellipsisWidth = textExtent(gc, ELLIPSIS, FLAGS).x;
		int index = 0;
		String shortenedText = ""; //$NON-NLS-1$
		BreakIterator iterator = BreakIterator.getCharacterInstance();
		iterator.setText(text);
		
		// Last break index whose prefix still fits with the ellipsis
		int begin = 0;
		while ((index = iterator.next()) != BreakIterator.DONE) {
			if (index <= 0) {
				break; 
				// should not happen unless the BreakIterator implementation is faulty.
			}
			Point indexStringWidth = textExtent(gc, text.substring(0, index));
			if (indexStringWidth.x + ellipsisWidth > availableWidth) {
				break;
			}
			begin = index;
		}
		if (begin > 0) {
			shortenedText = text.substring(0, begin);
		}
		shortenedText += ELLIPSIS;
		return shortenedText;
	}
	
	private Point textExtent(GC gc, String text) {
		boolean wasAdvanced = gc.getAdvanced();
		gc.setAdvanced(false);
		Point point = gc.textExtent(text);
		gc.setAdvanced(wasAdvanced);
		return point;
	}
	
	/**
	 * Measures with advanced mode off and then restores the caller's setting, so the setAdvanced
	 * sequence in onPaint is left as it was.
	 */
	private Point textExtent(GC gc, String text, int flags) {
		boolean wasAdvanced = gc.getAdvanced();
		gc.setAdvanced(false);
		Point point = gc.textExtent(text, flags);
		gc.setAdvanced(wasAdvanced);
		return point;
	}

	/**
	 * Traces the clip outline counterclockwise from the top of the left edge. The arc arrays are
	 * indexed 0 bottom-left, 1 bottom-right, 2 top-right and 3 top-left, and SWT arc angles run
	 * counterclockwise from three o'clock, so 180+90 is the bottom-left quarter.
	 */
	private void buildRoundedPath (Path path, Rectangle bounds) {
		path.moveTo(bounds.x, bounds.y + arcHeight[3]/2);
		path.lineTo(bounds.x, bounds.y + bounds.height - arcHeight[0]/2);
		path.addArc(bounds.x, bounds.y + bounds.height - arcHeight[0], arcWidth[0], arcHeight[0], 180, 90);
		path.lineTo(bounds.x + bounds.width - arcWidth[1]/2, bounds.y + bounds.height);
		path.addArc(bounds.x + bounds.width - arcWidth[1], bounds.y + bounds.height - arcHeight[1], arcWidth[1], arcHeight[1], -90, 90);
		path.lineTo(bounds.x + bounds.width, bounds.y + arcHeight[2]/2);
		path.addArc(bounds.x + bounds.width - arcWidth[2], bounds.y, arcWidth[2], arcHeight[2], 0, 90);
		path.lineTo(bounds.x + arcWidth[3]/2, bounds.y);
		path.addArc(bounds.x, bounds.y, arcWidth[3], arcHeight[3], 90, 90);
	}
	
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
