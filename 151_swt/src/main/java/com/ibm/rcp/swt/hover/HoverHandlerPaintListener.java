package com.ibm.rcp.swt.hover;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Widget;

/**
 * Supplies the tip's content, size and hit areas. A null from setTipEntry, computeSize or
 * getWidgetBounds makes HoverHandler skip showing or close the tip.
 */
public interface HoverHandlerPaintListener extends PaintListener {
	public Widget setTipEntry(Widget widget, Point point);
	public Point computeSize(Widget widget, int width, TextLayout layout, boolean paint);	
	/**
	 * Indicates if tip shell needs to be made visible.
	 * @return true if tip shell needs to be visible.
	 */
	public boolean needTipShellToShow();
	/**
	 * Notification of mouse exiting an entry in the tip canvas. 
	 */
	public void handleMouseExit();
	public Rectangle getWidgetBounds(Widget item);
}
