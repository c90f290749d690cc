package com.ibm.rtc.meetings.ui.custom;

import com.ibm.rtc.meetings.ui.strings.Messages;

import java.text.BreakIterator;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class TextUtils {

	/**
	 * truncates a string to fit within the given width
	 * @param str the input string
	 * @param width a width in pixels
	 * @param font a font to use
	 * @param useEllipses true to add an ellipsis at the end of the string if it is too long
	 * @param truncateBoundary true to truncate at a word boundary
	 */
	public static String truncateString(String str,int width, Font font, boolean useEllipses, boolean truncateBoundary){
		GC gc = null;

		String retVal;
		// A new GC is created on each call and disposed before returning.
		gc = new GC(Display.getDefault());

		gc.setFont(font);

		int endindex = getLine(gc, str, width, truncateBoundary);

		if (endindex >= str.length()) {
			retVal = str;
		}
		else if(useEllipses){
			String ellipses = Messages.dialog_ellipsis;

			// Measures again with the ellipsis width subtracted: for width 100 and a 12px
			// ellipsis, the text must fit in 88px.
			endindex = getLine(gc, str, width - gc.stringExtent(ellipses).x, truncateBoundary);
			retVal = new StringBuilder(str.substring(0, endindex)).append(ellipses).toString();
		}
		else{
			retVal = str.substring(0, endindex);
		}

		gc.dispose();
		return retVal;
	}

	/**
	 * Returns the end index of the last whole word or character that fits within width, adding up
	 * segment widths one at a time. Empty text returns 0, so truncateString returns it unchanged.
	 */
	private static int getLine(GC gc, String text, int width, boolean truncateBoundary) {
		int currentx = 0;
		BreakIterator b = null;
		if (truncateBoundary) {
			b = BreakIterator.getWordInstance();
		} else {
			b = BreakIterator.getCharacterInstance();
		}

		b.setText(text);
		int currentindex = b.first();
		int nextindex = b.next();

		while (nextindex != BreakIterator.DONE && currentx <= width) {
			Point size = gc.stringExtent(text.substring(currentindex, nextindex));
			if (size.x + currentx > width) {
				// A segment that would overflow is never split: the index stays on the last
				// boundary that fit.
				nextindex = currentindex; // Make sure this is truncated on a boundary
				currentx = width;
			}
			else {
				currentx += size.x;
				currentindex = nextindex;
			}

			nextindex = b.next();

		}

		return currentindex;
	}
}
