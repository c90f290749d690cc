package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public interface IBorderPaintModifier {
	/**
	 * As an interface constant it is compiled into implementers, so changing it means recompiling
	 * them.
	 */
	public final static int LEFTPADDING_WIDTH = 7;
	
	
	/**
	 * Notifies the modifier that the when the table detects an item placed on top of
	 * a border (as defined in IBorderPaintModifier), it will call this modifier to paint
	 * anything specifically for the border item. This might be a button, the result
	 * of a sort, or any other change in the cell when the mouse is over the border.
	 * @param gc
	 * @param p
	 * @param item
	 * @param partItem
	 * @param text
	 */
	void paint(GC gc, Point p, Rectangle item, Rectangle partItem, String text);
}
