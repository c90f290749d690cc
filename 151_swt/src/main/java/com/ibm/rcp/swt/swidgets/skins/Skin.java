package com.ibm.rcp.swt.swidgets.skins;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws and measures the parts of a skinned widget. The part, its state and direction are given by
 * an {@link AbstractSkinInfo}. A skin that has nothing to draw for a part leaves the GC untouched.
 */
public interface Skin {

	/** Puts the GC in the drawing state the skin uses (advanced mode, antialiasing). */
	public void checkGC(GC gc);

	public void dispose();

	public Rectangle getRect(AbstractSkinInfo info);

	public Point getSize(AbstractSkinInfo info);

	public Font getFont(AbstractSkinInfo info);

	public FontMetrics getFontMetrics(GC gc);

	public Point textExtent(GC gc, String text);

	public Point textExtent(GC gc, String text, int flags);

	public void drawDecoration(GC gc, Rectangle bounds, AbstractSkinInfo info);

	public default void drawBackground(GC gc, Rectangle bounds, AbstractSkinInfo info) {
	}

	public default void drawBorder(GC gc, Rectangle bounds, AbstractSkinInfo info) {
	}

	public default void drawText(GC gc, Rectangle bounds, String text, int flags, AbstractSkinInfo info) {
	}

	public default void drawImage(GC gc, Rectangle bounds, Image image, AbstractSkinInfo info) {
	}
}
