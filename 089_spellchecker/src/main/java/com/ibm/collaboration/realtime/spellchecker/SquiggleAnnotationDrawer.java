/*
 * Draws a zigzag underline across an annotation's bounds in the colour given at construction.
 * drawSquiggle builds a single polyline: whole eight-pixel peaks first, then a short tail of
 * points for the remaining width. Any failure while drawing is swallowed.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.IAnnotationDrawer;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class SquiggleAnnotationDrawer implements IAnnotationDrawer {

    private final Color color;

    public SquiggleAnnotationDrawer(Color color) {
        this.color = color;
    }

    public void drawAnnotation(IAnnotationProperties annotationProperties, GC gc, Rectangle bounds) {
        drawSquiggle(gc, color, bounds);
    }

    // -----------------------------------------------
    // Private things
    // -----------------------------------------------

    // the width of one peek of the squiggle line
    private static final int SQUIGGLE_WIDTH = 8;

    // the height of the squiggle
    private static final float SQUIGGLE_HEIGHT = 1.5F;

    /**
     * Example: a bounds.width of 20 gives 2 peaks and a leftover of (20 - 16) / 2 = 2, so the
     * array holds 2*2*4 + 2*2 = 20 ints. The peaks use slots 0 to 15, and the tail adds points at
     * x+16 (bottom) and x+18 (top).
     */
    private static void drawSquiggle(GC gc, Color color, Rectangle bounds) {

        try {

            // calculate peekCount:
            // number of peeks
            int peeks = bounds.width / SQUIGGLE_WIDTH;
            int leftX = bounds.x;
            // see how much space left in the drawing area
            int leftover = (bounds.width - (SQUIGGLE_WIDTH * peeks)) / 2;
            // four points per peek (bottom, top, top, bottom) plus points for the
            // leftover, two coordinates per point
            int[] coordinates = new int[2 * peeks * 4 + leftover * 2];

            int top = bounds.y;
            // A height of 1.5 plus 1 truncates to 2, so the bottom of the zigzag lies two pixels
            // below bounds.y.
            int bottom = (int) (top + SQUIGGLE_HEIGHT + 1.0F);
            int lastpoint = 0;

            // for each peek
            for (int i = 0; i < peeks; i++) {
                // Each peak fills eight slots, four x,y points two pixels apart, starting at slot
                // 8 * i; lastpoint ends just past the final peak.
                int index = SQUIGGLE_WIDTH * i;
                coordinates[index] = leftX + SQUIGGLE_WIDTH * i;
                coordinates[index + 1] = bottom;
                coordinates[index + 2] = coordinates[index] + 2;
                coordinates[index + 3] = top;
                coordinates[index + 4] = coordinates[index + 2] + 2;
                coordinates[index + 5] = top;
                coordinates[index + 6] = coordinates[index + 4] + 2;
                coordinates[index + 7] = bottom;
                lastpoint = index + 8;
            }

            int[] ycoord = {bottom, top, top, bottom};
            int yindex = 0;
            // Tail points continue two pixels after the previous x, cycling through the same
            // bottom, top, top, bottom heights. When there are no peaks, the first tail point
            // starts at bounds.x.
            for (int i = lastpoint; i < coordinates.length; i += 2) {
                int lx = leftX;
                if (i > 0) {
                    lx = coordinates[i - 2] + 2;
                }
                coordinates[i] = lx;
                coordinates[i + 1] = ycoord[yindex];
                if (yindex < ycoord.length - 1) {
                    yindex++;
                } else {
                    yindex = 0;
                }
            }

            gc.setForeground(color);
            gc.drawPolyline(coordinates);
        } catch (Throwable e) {
            // drawing failures are ignored
        }
    }
}
