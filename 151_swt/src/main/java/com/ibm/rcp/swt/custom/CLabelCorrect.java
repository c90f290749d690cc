package com.ibm.rcp.swt.custom;

import java.text.BreakIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A CLabel that overpaints rounded corners selected by the exStyle bits, and cuts overlong text
 * only at the end.
 */
public class CLabelCorrect extends CLabel {

  /**
   * The ellipsis characters to use for shortened text
   */
  private static final String ELLIPSIS_CHARS = "..."; //$NON-NLS-1$

  /**
   * The style of each corner.
   */
  private int exStyle;

  /**
   * Corner styles.
   */
  public final static int EX_STYLE_ROUNDED_LEFT = 1 << 0;

  public final static int EX_STYLE_ROUNDED_RIGHT = 1 << 1;

  public CLabelCorrect(Composite parent, int style, int exStyle) {
    super(parent, style);

    // Save the corner style.
    this.exStyle = exStyle;

    /* Append a paint listener to this CLabelCorrect, which draws the corners. */
    addListener(SWT.Paint, new Listener() {

      public void handleEvent(Event event) {
        GC gc = event.gc;

        // Draw the left corner, checks the style bit.
        if ((exStyle & EX_STYLE_ROUNDED_LEFT) == EX_STYLE_ROUNDED_LEFT) {
          // Draw the background corner of the parent around this CLabelCorrect.
          gc.setForeground(getParent().getBackground());
          // The three outermost corner pixels take the parent's background, so the square corner
          // looks cut away.
          gc.drawPoint(0, 0);
          gc.drawPoint(1, 0);
          gc.drawPoint(0, 1);

          // Draw the border corner of this CLabelCorrect.
          gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
          // Vertical part.
          gc.drawPoint(0, 2);
          gc.drawPoint(0, 3);
          // These shadow pixels bevel the border across the cleared corner, from (0,3) up to
          // (3,0).
          gc.drawPoint(1, 1);
          // Horizontal part.
          gc.drawPoint(2, 0);
          gc.drawPoint(3, 0);
        }

        // Draw the right corner, checks the style bit.
        if ((exStyle & EX_STYLE_ROUNDED_RIGHT) == EX_STYLE_ROUNDED_RIGHT) {
          // Get the bounds of this CLabelCorrect.
          Rectangle rect = getBounds();
          int width = rect.width;

          // Draw the background corner of the parent around this CLabelCorrect.
          gc.setForeground(getParent().getBackground());
          // Mirror of the left corner measured from the right edge. width - 1 is the last pixel
          // column.
          gc.drawPoint(width - 1, 0);
          gc.drawPoint(width - 2, 0);
          gc.drawPoint(width - 1, 1);

          // Draw the border corner of this CLabelCorrect.
          gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
          // Vertical part.
          gc.drawPoint(width - 1, 2);
          gc.drawPoint(width - 1, 3);
          gc.drawPoint(width - 2, 1);
          // Horizontal part.
          gc.drawPoint(width - 3, 0);
          gc.drawPoint(width - 4, 0);
        }
      }
    });

    // The right corner is placed from the current width, so a resize must repaint the whole label.
    addListener(SWT.Resize, new Listener() {

      public void handleEvent(Event e) {
        redraw();
      }
    });
  }

  /**
   * Shortens the given text <code>text</code> so that its width, including the trailing "...", doesn't exceed the allowed width. The
   * text is cut at character boundaries and always gets a "..." at the end. If even the first character doesn't fit, the return value
   * is the ellipsis alone.
   * 
   * @param gc
   *          the gc to use for text measurement
   * @param t
   *          the text to shorten
   * @param width
   *          the width in pixels to shorten the text after
   * @return the shortened text
   */
  @Override
  protected String shortenText(GC gc, String t, int width) {
    // Without a gc or text, CLabel's own shortening is used.
    if (gc == null || t == null) {
      return super.shortenText(gc, t, width);
    }

    // start from the left edge
    int w = gc.textExtent(ELLIPSIS_CHARS).x;
    int l = 0;
    String text = ""; //$NON-NLS-1$
    // Character boundaries keep a cut from splitting a surrogate pair or a base letter from its
    // combining marks.
    BreakIterator iter = BreakIterator.getCharacterInstance();
    iter.setText(t);
    int end = iter.next();
    // Grows the prefix while prefix plus "..." fits, and l keeps the last fitting end. Example:
    // "..." 9 px, width 40, prefixes 12, 25, 33 px gives 33+9 > 40, so two characters are kept.
    // Empty text yields "..." alone.
    while (end != BreakIterator.DONE && end > 0) {
      String segment = t.substring(0, end);
      int segmentW = gc.textExtent(segment).x;
      if (segmentW + w <= width) {
        l = end;
        end = iter.next();
      } else {
        break;
      }
    }
    // The ellipsis is appended even when all of t fits.
    text = t.substring(0, l) + ELLIPSIS_CHARS;

    return text;
  }
}
