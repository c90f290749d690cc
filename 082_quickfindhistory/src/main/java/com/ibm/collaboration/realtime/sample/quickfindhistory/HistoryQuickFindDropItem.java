package com.ibm.collaboration.realtime.sample.quickfindhistory;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropItem;

import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class HistoryQuickFindDropItem extends QuickFindDropItem {

    /**
     * This prints day, short month name and two-digit year.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy"); //$NON-NLS-1$
    
    Font italic = null;
    
    public HistoryQuickFindDropItem (QuickFindDropDown dropDown, QuickFindResult result) {
        super(dropDown, result);
        // Display.getCurrent() is null off the UI thread, so items must be built on it. The italic
        // font is one size smaller than the system font, and this item owns it until dispose.
        FontData fontData = Display.getCurrent().getSystemFont().getFontData()[0];
        fontData.setStyle(SWT.ITALIC);
        fontData.setHeight(fontData.getHeight() - 1);
        italic = new Font(Display.getCurrent(), fontData);
    }
    
    /**
     * This calls the super's drawItem and then draws on the gc a date to the right of the text.
     * Feel free to do whatever you want to yourself.
     * @see QuickFindDropItem#drawItem(GC, int, int, int)
     */
    public void drawItem (GC gc, int x, int y, int width) {
        super.drawItem(gc, x, y, width);
        // The font and colour are changed after super draws, so they affect only the date.
        gc.setFont(italic);
        
        gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        
        if (qfr.getTimestamp() != null) {
            StringBuffer dateString = new StringBuffer(" ["); //$NON-NLS-1$
            dateString.append(dateFormat.format(qfr.getTimestamp())).append("]"); //$NON-NLS-1$
            // The date starts two pixels before the base width, which is just past the text.
            // getWidth adds room for it.
            gc.drawText(dateString.toString(), super.getWidth() - 2, y + 4);
        }
    }
    /**
     * This just return the super's width and the date width so the text doesn't get drawn over.
     * @see QuickFindDropItem#getWidth()
     */
    public int getWidth () {
        // The date's width is included so the drop-down does not draw over it.
        return super.getWidth() + getDateWidth();
    }
    
    private int getDateWidth () {
        // A temporary GC is used only for measuring and is disposed before returning. With no
        // timestamp the width is 0.
        GC gc = new GC(Display.getDefault());
        gc.setFont(italic);
        int width = 0;
        
        if (qfr.getTimestamp() != null) {
            StringBuffer dateString = new StringBuffer(" ["); //$NON-NLS-1$
            dateString.append(dateFormat.format(qfr.getTimestamp())).append("]"); //$NON-NLS-1$
            width = gc.textExtent(dateString.toString(), SWT.DRAW_TRANSPARENT).x;
        }
        gc.dispose();
        return width;
    }
    
    public void dispose () {
        super.dispose();
        if (italic != null) {
            italic.dispose();
            italic = null;
        }
    }
    
    protected Image getImage () {
        return Activator.getChatHistoryImage();
    }
}
