/*
 * Paints a simplified row holding only its title, wrapped when too wide and centred vertically, on
 * caller-chosen colours and an optional bold font. Selection, expansion, images and links are
 * ignored. Its height uses the same per-width cache and changed flag as the base row, but counts
 * only the padded title plus 2.
 */
package com.ibm.rtc.meetings.shelf.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class ExpandableTableMessageItem extends ExpandableTableItem {

	/**
	 * Both colours default to the system list colours; the setters neither mark the cache stale
	 * nor redraw.
	 */
	private Color clrBackground;
	private Color clrForeground;
	private boolean useBoldFont=false;
	
	public ExpandableTableMessageItem(ExpandableTable parent, int style) {
		super(parent,style);
		clrBackground = table.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		clrForeground = table.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}
	
	public void setBackground(Color clrBackground) {
		this.clrBackground = clrBackground;
	}

	public void setForeground(Color clrForeground) {
		this.clrForeground = clrForeground;
	}
	
	/**
	 * Affects both paint and getHeight, but does not mark the cached height stale.
	 */
	public void setUseBoldFont(boolean useBoldFont) {
		this.useBoldFont = useBoldFont;
	}

	@Override
	protected void paint(GC gc, Rectangle r){

		// The GC's font and colours are saved here and restored at the end, so the table's later
		// drawing is unaffected.
		Font originalFont = gc.getFont();
		Color originalForeground = gc.getForeground();
		Color originalBackground = gc.getBackground();
		
		if(useBoldFont)
			gc.setFont(table.getBoldFont());
		gc.setBackground(clrBackground);
		gc.setForeground(clrForeground);
		
		gc.fillRectangle(r);
		
		int xpos = r.x + PADDING_X;
		int ypos = 0;
		
		int availWidth = r.width - xpos;
		
		String textToDraw = getText();
		if(textToDraw != null){
			Point textExt = gc.textExtent(textToDraw);
			if(textExt.x > availWidth){ 
				String str = getTitleDrawString(textToDraw, gc, availWidth);
				textExt = gc.textExtent(str);
				textToDraw= str;
			}
			
			// Centres the title: in a 25 px row a 15 px title starts (25-15)/2=5 px below r.y.
			ypos = (r.height - textExt.y)/2 + r.y;
			gc.drawText(textToDraw, xpos, ypos);
		}
		
		if(focus){
        	gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
            gc.drawFocus(r.x, r.y, r.width, r.height);        
        }
        
        gc.setForeground(originalForeground);
        gc.setBackground(originalBackground);
        gc.setFont(originalFont);
	}
	
	@Override
	protected int getHeight(int width){
		int calcHeight = -1;
		
		if(!isChanged() && cachedWidth == width){
			calcHeight = cachedHeight;
		} else {
			if(isChanged()) setChanged(false);
			cachedWidth = width;
			GC gc = new GC(table);
			
			if(useBoldFont)
				gc.setFont(table.getBoldFont());
			
			if(getText() != null){
				Point textExt = gc.textExtent(getText());	
				
				int availableWidth = width - PADDING_X;

				if(textExt.x > availableWidth){ 
					textExt = gc.textExtent(getTitleDrawString(getText(), gc, availableWidth));
				}
				
				calcHeight = PADDING_Y + textExt.y + PADDING_Y;
			}
			
			gc.dispose();
			
			// A 15 px title gives 3+15+3+2=23; with null text the result is -1+2=1.
			calcHeight += 2;
			
			cachedHeight = calcHeight;
		}
		
		return calcHeight;
	}

}
