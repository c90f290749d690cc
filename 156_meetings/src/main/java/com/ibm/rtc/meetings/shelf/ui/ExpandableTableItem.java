/*
 * Represents one row of an ExpandableTable that paints itself into a rectangle the table supplies
 * and reports the height it needs at a given width. Each state setter marks a shared changed flag
 * and calls redrawItem, which asks getHeight for a fresh height and repaints either the row alone
 * or everything below it. getHeight caches one height per width and recomputes only when the width
 * differs or the flag is set, clearing the flag. paint lays out the title, a plus/minus twistie,
 * corner images, detail text and a line of underlined action links, and records each link's bounds
 * for later click hit-testing and keyboard focus.
 */
package com.ibm.rtc.meetings.shelf.ui;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

public class ExpandableTableItem extends Item {

	protected final ExpandableTable table;
	protected boolean selected = false;
	private boolean expanded = false;
	/**
	 * Chooses which of the two detail texts is shown while expanded: the "more" text when true,
	 * the "less" text when false.
	 */
	private boolean expandedMore = false;
	private boolean highlighted = false;
	private boolean pending = false;
	private boolean hovered = false;
	
	private Image secondImage;
	private String expandedMoreText = null;
	private String expandedLessText = null;
	
	/**
	 * Set by the table through setBounds; redrawItem uses it to pick the area to repaint.
	 */
	private Rectangle bounds=new Rectangle(0, 0, 0, 0);
	/**
	 * Links in drawing order; each link's bounds stay null until the row is painted expanded.
	 */
	private final List<ActionLink> actionsList = new ArrayList<ActionLink>();

	protected final static int PADDING_X = 6;
	protected final static int PADDING_Y = 3;
	
	/**
	 * Together with cachedWidth, caches the height getHeight last computed and the width it used.
	 */
	protected int cachedHeight = 0;
	protected int cachedWidth = 0;
	/**
	 * Flag meaning the cached height is stale; setters raise it and getHeight clears it when it
	 * recomputes.
	 */
	private boolean changed = false;
	
	protected boolean focus = false;
	/**
	 * True while keyboard focus sits on one of the action links rather than on the row as a whole.
	 */
	private boolean focusAction = false;
	/**
	 * Copy of the links taken by clearActionLinks, which addActionLink compares new links against.
	 */
	private List<ActionLink> tempActions = null;
	
	private final Color lineBackgroundColor;
	
	/**
	 * Reset on every paint and set only when a twistie image is drawn, so it is null for collapsed
	 * rows or rows without one.
	 */
	private Rectangle twistieRect = null;
	
	protected boolean doubleClicked = false;
	
	private static Logger logger = Logger.getLogger(ExpandableTableItem.class.getName());
	
	
	public ExpandableTableItem(ExpandableTable parent, int style) {
		super(parent, style);
		this.table = parent;
		lineBackgroundColor = table.lightBlue;
		table.addItem(this);
	}

	public ExpandableTable getParent() {
		return table;
	}
	
	protected Image getExpansionImage(){
		Image image = null;
		// No twistie unless both detail texts are set and differ after trimming, so "Notes " and
		// "Notes" give none.
		if(getExpandedMoreText() == null || getExpandedLessText() == null || getExpandedMoreText().trim().equals(getExpandedLessText().trim())){
			return image;
		}
		
		if(isExpandedMore()){
			image = MeetingsUIPlugin.getDefault().getImageRegistry().get("IMG_MINUS");
		} else {
			image = MeetingsUIPlugin.getDefault().getImageRegistry().get("IMG_PLUS");
		}
		
		return image;		
	}
	
	/**
	 * Wraps at four pixels under the width with the flag true, then wraps again at the full width
	 * with the flag false if the result is still too wide.
	 */
	protected String getTitleDrawString(String title, GC gc, int availWidth){
		String first = SwtUtils.wrapText(gc, title, availWidth - 4, true);
		if(gc.textExtent(first).x > availWidth){
			first = SwtUtils.wrapText(gc, first, availWidth, false);
		}
		return first;
	}
	
	protected void paint(GC gc, Rectangle r){
		if(logger.isLoggable(Level.FINEST)) 
			logger.entering(ExpandableTableItem.class.getName(),"paint", r);
		
		Font originalFont = gc.getFont();
		// Selection colours depend on focus. Highlighting then overrides background and
		// foreground, and pending greys only an unselected row's text, italicising it either way.
		if(this.selected){
			if(isFocus()){
				gc.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			} else {
				gc.setBackground(table.selNonFocus);
				gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			}
			
			gc.setFont(table.getBoldFont());
		} else {
			gc.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
		
		if(this.highlighted){
			gc.setBackground(table.getHighlightColor());
			gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		
		if(this.pending){
			if(!selected)
				gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.setFont(table.getItalicFont());
		}
		
		gc.fillRectangle(r);
		
		int xpos = r.x + PADDING_X;
		int ypos = r.y + PADDING_Y;
		Point textExt = new Point(0, 0);
		
		int startingXPos = xpos;
		int availWidth = r.width - xpos;
		
		String textToDraw = getText();
		if(textToDraw != null){
			Point extent = gc.textExtent(textToDraw);
			textExt.x += extent.x;
			// textExt.y holds the bottom edge of the title (r.y plus its height), not a height;
			// the twistie and detail text are placed from it.
			textExt.y = r.y + extent.y;
			
			// Only one image's width is reserved, the primary one when present, and only while
			// expanded.
			if(getImage() != null && expanded)
				availWidth -= getImage().getImageData().width;
			else if(secondImage != null && expanded )
				availWidth -= secondImage.getImageData().width;
			
			if(textExt.x > availWidth){ 
				String str = getTitleDrawString(textToDraw, gc, availWidth);
				textExt.y = r.y + gc.textExtent(str).y;
				textToDraw= str;
			}
			
			gc.drawText(textToDraw, xpos, ypos);	
		}
		
		gc.setFont(originalFont);
		// Cleared before the expanded branch so a row that draws no twistie reports none to
		// callers.
		setTwistieRect(null);
		
		Color origForeColor = gc.getForeground();
		
		if(expanded){
			int originalXPos = xpos;

			//draw expansion image if there is one
			Image expandImg = getExpansionImage();
			int xoffset = 0;
			if(expandImg != null){
				// The twistie sits at the row's left edge just under the title; its width less 2
				// becomes the indent for the detail text.
				gc.drawImage(expandImg, r.x, textExt.y-1);
				setTwistieRect(new Rectangle(r.x, textExt.y-1, expandImg.getBounds().width, expandImg.getBounds().height));
				xoffset += expandImg.getBounds().width - 2;
				availWidth -= (xoffset + PADDING_X);
			} else {
				xoffset = r.x + PADDING_X;
			}
			
			
			xpos = startingXPos + xoffset;
			
			//draw primary and secondary images (upper right) if there are any
			if(getImage() != null && expanded)
				gc.drawImage(getImage(), r.width - getImage().getImageData().width - PADDING_X, ypos);
			if(secondImage != null && expanded)
				gc.drawImage(secondImage, r.width - secondImage.getImageData().width - PADDING_X, ypos);
			
			
			//start below primary text
			xpos = xpos - PADDING_X;
			ypos = textExt.y + PADDING_Y;
			
			//draw expanded text if there is one
			if(getExpandedText() != null){
				String expandedText = getExpandedText();
				// Each newline-separated line is wrapped on its own; StringTokenizer skips empty
				// tokens, so blank lines take no height.
				StringTokenizer tokens = new StringTokenizer(expandedText, "\n", false);
				while(tokens.hasMoreTokens()){
					String str = tokens.nextToken();
                    String title = SwtUtils.wrapText(gc, str, availWidth, false);
                    int height = gc.textExtent(title).y;
                    gc.drawText(title, xpos, ypos);
                    ypos += height;
				}
				ypos += PADDING_Y * 2;
			} else {
				ypos += PADDING_Y;
			}

			//draw action links in a line
			int actionsX = originalXPos;
			int actionsY = ypos + PADDING_Y;
			for(int i=0;i<actionsList.size();i++){
				ActionLink l = actionsList.get(i);
				Point p = gc.textExtent(l.text);
				
				if(i == 0){
					//take the larger of
					//1) ypos + PADDING_Y
					//2) r.y + r.height - 2 * PADDING_Y - p.y
					int b = ((r.y + r.height) - PADDING_Y * 2 - p.y);
					
					if(logger.isLoggable(Level.FINEST)) 
						logger.finest("Taking the largest of YfromBottom ("+b+") and actionsY ("+actionsY+")");
					actionsY = Math.max(actionsY, b);
				}
				// Stored for getSelectedAction hit-testing and for the underline drawn below.
				l.bounds= new Rectangle(actionsX, actionsY, p.x, p.y);
				
				if(logger.isLoggable(Level.FINEST)) 
					logger.finest("Action Text Extent: "+p+", Link Bounds: "+l.bounds);
				
				if(logger.isLoggable(Level.FINEST)) 
					logger.finest("Drawing Text at ("+actionsX+","+actionsY+")");
				gc.drawText(l.text, actionsX, actionsY);
				
				if(logger.isLoggable(Level.FINEST)) 
					logger.finest("Drawing line from ("+l.bounds.x+","+(l.bounds.y + l.bounds.height - 1)+") to ("+(l.bounds.x + l.bounds.width - 1)+","+(l.bounds.y + l.bounds.height - 1)+")");
				
				// Underline along the link's bottom pixel row.
				gc.drawLine(l.bounds.x, l.bounds.y + l.bounds.height - 1, l.bounds.x + l.bounds.width - 1 , l.bounds.y + l.bounds.height - 1);
				
				if(focus && focusAction && focusedAction == i){
               		gc.drawFocus(actionsX - 2, actionsY - 2, p.x + 4 , p.y + 4);        
                }
				
				gc.setForeground(origForeColor);
				actionsX += p.x + PADDING_X;				
				
				// A link 40 px wide at x 6 moves x to 52, where the separator bar is drawn, and
				// the next link starts at 59.
				if(i < actionsList.size()-1){
					if(logger.isLoggable(Level.FINEST)) 
						logger.finest("Drawing line from ("+actionsX+","+(actionsY + 4)+") to ("+(actionsX)+","+(actionsY + p.y - 2)+")");
					
					gc.drawLine(actionsX, actionsY + 4, actionsX, actionsY + p.y - 2);
					actionsX += 7;
				}
			}		
		}
		
		//draw line at the bottom of the item
		gc.setForeground(lineBackgroundColor);
		if(logger.isLoggable(Level.FINEST)) 
			logger.finest("Drawing line from ("+r.x+","+(r.y + r.height - 1)+") to ("+(r.x+r.width)+","+(r.y + r.height - 1)+")");
		gc.drawLine(r.x, r.y + r.height - 1, r.x + r.width , r.y + r.height - 1);
		
		
        // The whole-row focus rectangle is drawn only when focus is not on one of the links.
        if(focus && !focusAction) {
        	gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
            gc.drawFocus(r.x, r.y, r.width, r.height);        
        }
        
        if(hovered){
			// The line width is saved and restored so the 2 px hover border does not leak into
			// later drawing.
			int w = gc.getLineWidth();
			gc.setLineWidth(2);
			
			if(!selected){
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			} else {
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			}
			gc.drawRectangle(r.x+1, r.y+1, r.width-2, r.height-2);
			gc.setLineWidth(w);
		}
        
        gc.setForeground(origForeColor);
        
        if(logger.isLoggable(Level.FINEST)) 
			logger.exiting(ExpandableTableItem.class.getName(),"paint");
	}

	public void setSelected(boolean selected){
		if(this.selected != selected)
			setChanged(true);
		
		this.selected = selected;
		
		// Unless the table keeps every row expanded, selecting expands the row and deselecting
		// collapses it.
		if(!table.isAllExpanded())
			setExpanded(selected);
		
		redrawItem();
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setExpanded(boolean expanded){
		if(this.expanded != expanded)
			setChanged(true);
		
		this.expanded = expanded;
		
		redrawItem();
	}
	
	public boolean isExpanded(){
		return expanded;
	}
	
	public void setHighlighted(boolean highlighted){
		if(this.highlighted != highlighted)
			setChanged(true);
		
		this.highlighted = highlighted;
		
		redrawItem();
	}
	
	public boolean isHighlighted(){
		return highlighted;
	}
	
	public void setPendingState(boolean pending){
		if(this.pending != pending)
			setChanged(true);
		
		this.pending = pending;
		// Leaving pending on an unhighlighted, unselected row collapses it by assigning expanded
		// directly instead of calling setExpanded.
		if(!pending && !highlighted && !selected)
			this.expanded = pending;
		
		redrawItem();
	}

	public boolean isPendingState(){
		return pending;
	}
	
	/**
	 * Font choice follows paint, with italic for pending applied after bold. A 15 px title gives
	 * 3+15+3=21; when expanded, the result is at least the chosen image height plus PADDING_X, and
	 * 5 is added at the end. A collapsed row with null text returns -1+5=4.
	 */
	protected int getHeight(int width){
		if(logger.isLoggable(Level.FINEST)) 
			logger.entering(ExpandableTableItem.class.getName(),"getHeight ENTRY",width);
		int calcHeight = -1;
		
		if(!isChanged() && cachedWidth == width){
			calcHeight = cachedHeight;
		} else {
			if(isChanged()) setChanged(false);
			cachedWidth = width;
			// The GC is created on the table only for measuring and is disposed before returning.
			GC gc = new GC(table);
				
			Font originalFont = gc.getFont();
			if(this.selected){
				gc.setFont(table.getBoldFont());
			} 
			if(this.pending){
				gc.setFont(table.getItalicFont());
			}
			
			int primaryTextHeight = -1;
			
			if(getText() != null){
				Point textExt = gc.textExtent(getText());	
				
				int availableWidth = width - PADDING_X;
				// Subtracts the image width, e.g. a 16 px image removes 16 px, preferring the
				// primary image as paint does; here a pending item also counts the primary image.
				if(getImage() != null && (expanded || pending) ) 
					availableWidth -= getImage().getImageData().width;
				else if(secondImage != null && expanded)
					availableWidth -= secondImage.getImageData().width;
			
				if(textExt.x > availableWidth){ 
					textExt = gc.textExtent(getTitleDrawString(getText(), gc, availableWidth));
				}
				
				calcHeight = PADDING_Y + textExt.y + PADDING_Y;
				primaryTextHeight = calcHeight;
			}

			gc.setFont(originalFont);
			
			if(expanded){
				// Here the secondary image is preferred over the primary when both are set.
				if(secondImage != null)
					calcHeight = Math.max(primaryTextHeight, secondImage.getImageData().height+PADDING_X);
				else if(getImage() != null)
					calcHeight = Math.max(primaryTextHeight, getImage().getImageData().height+PADDING_X);
				
				int additionalHeight = 0;
				if(getExpandedText() != null){
					// The detail text is wrapped line by line at the width paint uses.
					int detailWidth = width - PADDING_X;
					if(getText() != null && getImage() != null)
						detailWidth -= getImage().getImageData().width;
					else if(getText() != null && secondImage != null)
						detailWidth -= secondImage.getImageData().width;
					Image expandImg = getExpansionImage();
					if(expandImg != null)
						detailWidth -= expandImg.getBounds().width - 2 + PADDING_X;
					StringTokenizer tokens = new StringTokenizer(getExpandedText(), "\n", false);
					while(tokens.hasMoreTokens())
						additionalHeight += gc.textExtent(SwtUtils.wrapText(gc, tokens.nextToken(), detailWidth, false)).y;
					additionalHeight += PADDING_Y;
				}
				
				int contentHeight;
				// The link line is measured from the first link's text, or from "line" when that
				// text is null; with title 21 and detail 33, a 15 px link gives 21+(15+3+33)=72.
				if(actionsList.size() > 0){
					ActionLink l = actionsList.get(0);
					String tmp = null;
					if(l != null) tmp = l.text;
					if(tmp == null) tmp = "line";
					if(logger.isLoggable(Level.FINEST)) logger.finest("firstActionText: "+tmp);
					if(logger.isLoggable(Level.FINEST)) logger.finest("Text Extent of line: "+gc.textExtent("line"));
					if(logger.isLoggable(Level.FINEST)) logger.finest("Text Exent of Native: "+gc.textExtent(tmp));
					
					contentHeight = primaryTextHeight + (gc.textExtent(tmp).y + PADDING_Y + additionalHeight);
				} else {
					contentHeight = primaryTextHeight + additionalHeight;
				}
				
				
				calcHeight = Math.max(calcHeight, contentHeight);
			}
			
			gc.dispose();
			
			calcHeight += 5;
			
			cachedHeight = calcHeight;
		}
		
		if(logger.isLoggable(Level.FINEST)) 
			logger.exiting(ExpandableTableItem.class.getName(),"getHeight EXIT",calcHeight);
		return calcHeight;
	}
	
	public String getAccessibleName(){
		// Detail text is added only while expanded, because getExpandedText returns null when
		// collapsed.
		StringBuffer b = new StringBuffer();
		b.append(getText());
		if(getExpandedText() != null){
			b.append(" ");
			b.append(getExpandedText());
		}
		return b.toString();
	}
	
	public void setExpandedText(String expandedText){
		setExpandedLessText(expandedText);
	}
	
	/**
	 * Returns null when collapsed; otherwise returns the text selected by expandedMore.
	 */
	private String getExpandedText(){
		String text = null;
		if(isExpanded()){
			if(isExpandedMore()) 
				text = getExpandedMoreText();
			else 
				text = getExpandedLessText();
		}
		return text; 
	}
	
	public void setSecondaryImage(Image secondImage) {
		// Marks the cache stale only when the new image differs from the current one.
		if(this.secondImage == null ? secondImage != null : !this.secondImage.equals(secondImage))
				setChanged(true);
		
		this.secondImage = secondImage;
		
		redrawItem();
	}

	public Image getSecondaryImage() {
		return secondImage;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
	
	public ActionLink getLastSelectedAction(){
		ActionLink l = null;
		
		// focusedAction is -1 when no link has keyboard focus, and then null is returned.
		if(focusedAction >= 0)
			l = actionsList.get(focusedAction);
		
		return l;
	}
	
	protected ActionLink getSelectedAction(int x, int y){
		// Links are hit-tested only on selected or pending rows, using the bounds recorded by the
		// last paint.
		if(this.selected || this.pending){
			for(int i=0;i<actionsList.size();i++){
				ActionLink l = actionsList.get(i);
				if(l.bounds != null && l.bounds.contains(x, y)){
					return l;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Snapshots the old links and moves keyboard focus back to the row itself.
	 */
	public void clearActionLinks(){
		tempActions = new ArrayList<ActionLink>(actionsList);
		actionsList.clear();
		focusedAction = -1;
		focusAction = false;
	}
	
	public void addActionLink(String text, Action action){
		ActionLink l = new ActionLink();
		l.text = text;
		l.action = action;
		actionsList.add(l);
		
		// ActionLink does not override equals, so a new link never equals the snapshot's link at
		// the same position; any position the snapshot covered marks the cache stale, while later
		// positions do not.
		if(tempActions != null && tempActions.size() >= actionsList.size() && tempActions.get(actionsList.size()-1) != null && !tempActions.get(actionsList.size()-1).equals(l))
			setChanged(true);
	}
	
	/**
	 * One clickable link. bounds is filled by paint, and selected is true between keyDown and
	 * keyUp.
	 */
	protected class ActionLink {
		String text;
		Action action;
		Rectangle bounds;
		boolean selected = false;
	}

	@Override
	public String toString() {
		return "ExpandableTableItem [ image=" + getImage() + ", secondImage=" + secondImage + ", selected=" + selected
				+ ", expanded=" + expanded + ", highlighted=" + highlighted + ", text=" + this.getText() + "]";
	}
	
	protected void redrawItem(){
		// The left operand reads the old cached height before getHeight replaces it. When the
		// height changed, the repaint runs from the row's top to the bottom of the client area,
		// because the rows below shift.
		if(this.table.getRedraw()) {
			if(cachedHeight != getHeight(bounds.width))
				table.redraw(bounds.x, bounds.y, bounds.width, table.getClientArea().height, true);
			else 
				table.redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
		}
	}
	
	 @Override
	 public void setText (String string) {
		 // Marks the cache stale only when there was previous text and it differs.
		 if(this.getText() != null && !this.getText().equals(string))
			 setChanged(true);
		 
		 super.setText(string);
		 redrawItem();
	 }
	 
	 @Override
	 public void setImage (Image image) {
		 	if(this.getImage() != null && !this.getImage().equals(image))
		 		setChanged(true);
		 	
		 	super.setImage(image);
		 	redrawItem();
	 }
	
	 protected void setFocus(boolean focus){
		 if(this.focus != focus)
			 setChanged(true);
		 
		 this.focus = focus;
		 // Keeps a single focused row: clears focus from the first other focused item found.
		 // Losing focus also drops any link focus.
		 if(this.focus){
			 for(int i=0;i<table.getItemCount();i++){
				 ExpandableTableItem item = table.getItem(i);
				 if(!item.equals(this) && item.isFocus()){
					 item.setFocus(false);
					 item.redrawItem();
					 break;
				 }
			 }
		 } else {
			 focusAction = false;
			 focusedAction = -1;
		 }
		 
		 redrawItem();
	 }
	 
	 /**
	  * Index of the keyboard-focused link; -1 means the row itself.
	  */
	 private int focusedAction=-1;
	 
	 /**
	  * With two links, successive calls move -1 to 0 to 1 and return true; the next call resets to
	  * -1 and returns false, so the caller can move on.
	  */
	 protected boolean tabNext(){
		 if(focusedAction < actionsList.size()-1){
			 focusAction = true;
			 setChanged(true);
			 focusedAction++;
			 redrawItem();
			 return true;
		 } 
		 	
		 focusedAction = -1;
		 focusAction = false;
		 return false;
	 }
	 
	 /**
	  * From link 0, focus returns to the row and true is returned; from the row itself, false is
	  * returned.
	  */
	 protected boolean tabPrev(){
		 if(focusedAction > 0){
			 focusAction = true;
			 setChanged(true);
			 focusedAction--;
			 redrawItem();
			 return true;
		 } else if(focusedAction == 0) {
			 focusedAction = -1;
			 focusAction = false;
			 focus = true;
			 redrawItem();
			 return true;
		 }
		 focusedAction = -1;
		 focusAction = false;
		 return false;
	 }
	 
	 protected void keyDown(){
		 if(focusedAction != -1){
			 actionsList.get(focusedAction).selected = true;
			 redrawItem();
		 } else {
			 // With no link focused, an unselected row is selected through the table and a
			 // selected row is deselected.
			 if(!selected)
				 table.setSelection(this);
			 else
				 setSelected(!selected);
		 }
	 }
	 
	 protected void keyUp(){
		 if(focusedAction != -1){
			 ActionLink l = actionsList.get(focusedAction);
			 l.selected = false;
			 // The focused link's action runs on key release, not on press.
			 if(l.action != null){
				 l.action.run();
			 }
			 redrawItem();
		 }
	 }
	 
	 protected boolean isFocus(){
		 return focus;
	 }

	 protected void setHovered(boolean hov){
		 if(hovered != hov)
			 setChanged(true);
		 
		 hovered = hov;
		 
		 // Redraws whenever the flag is set, including when an earlier setter raised it.
		 if(isChanged())
			 redrawItem();
	 }
	 
	 protected boolean isHovered(){
		 return hovered;
	 }

	 private void setTwistieRect(Rectangle twistieRect) {
		this.twistieRect = twistieRect;
	}

	 public Rectangle getTwistieRect() {
		return twistieRect;
	}
	 
	/**
	 * Marks the cache stale but does not redraw; setExpandedLessText behaves the same way.
	 */
	public void setExpandedMoreText(String expandedMoreText) {
		setChanged(true);
		this.expandedMoreText = expandedMoreText;
	}

	public String getExpandedMoreText() {
		return expandedMoreText;
	}
	
	public void setExpandedMore(boolean expandedMore) {
		if(expandedMore != this.expandedMore)
			setChanged(true);
		
		this.expandedMore = expandedMore;
		
		redrawItem();
	}

	public boolean isExpandedMore() {
		return expandedMore;
	}

	public void setExpandedLessText(String expandedLessText) {
		setChanged(true);
		this.expandedLessText = expandedLessText;
	}

	protected String getExpandedLessText() {
		return expandedLessText;
	}
	
	protected void setChanged(boolean changed){
		this.changed = changed;
	}
	
	protected boolean isChanged(){
		return changed;
	}
	
	protected void doubleClick(){
		// Runs only the first link's action and records the double click in doubleClicked.
		if(actionsList != null && actionsList.size() > 0){
			doubleClicked = true;
			ActionLink l = actionsList.get(0);
			if(l.action != null){
				l.action.run();
			}
		}
	}
}
