package com.ibm.rtc.meetings.ui.custom;

import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * This class generates fonts that fit a requested height in pixels.
 *
 */
public class OSFontFactory {

	private static Logger logger = Logger.getLogger(OSFontFactory.class.getName());
	/** The default number of pixels for system font on Windows 7. */

	private static final int WINDOWS_7_DEFAULT_PIXEL_HEIGHT =  15;

	/**
	 * Returns a <code>FontData</code> object with the specified height in pixels.
	 *
	 * @param targetHeight - the font's height in pixels
	 * @return the font's FontData
	 */
	public static FontData getBestFitFont(int targetHeight){
		// Passing null makes the system font the starting point.
		return getBestFitFont(null, targetHeight);
	}

	/**
	 * Returns a <code>FontData</code> object with the specified height in pixels.
	 *
	 * @param fontData The FontData object to use a starting point when calculating the best fit font.  If null, the system font is used as the starting point.
	 * @param targetHeight - the font's height in pixels
	 * @return the font's FontData
	 */
	public static FontData getBestFitFont(FontData fontData, int targetHeight){

		//to find the best height, we adjust the font height one point at a time.

		GC gc = new GC(Display.getDefault());
		FontData bestFit;
		Font font = null;

		//if fontData is null, use the system font as a starting point
		if (fontData == null){
			bestFit = Display.getDefault().getSystemFont().getFontData()[0];
		} else {
			// The caller's FontData is used as is: the loops below change its height, and this
			// same instance is returned.
			bestFit = fontData;
		}

		//with non-default system font settings the system font is used unchanged
		if (!isDefaultSettings()) {
			// Any fontData passed in is ignored here, including bold or size changes made by the
			// caller.
			gc.dispose();
			return Display.getDefault().getSystemFont().getFontData()[0];
		}

		bestFit.setHeight(bestFit.getHeight());

		font = new Font(Display.getDefault(), bestFit);
		gc.setFont(font);
		FontMetrics metrics = gc.getFontMetrics();
		int currentHeight = metrics.getHeight();
		// The direction is fixed once. The font grows if it is too small and otherwise shrinks, so
		// a font already at the target is left unchanged.
		int adjustment = -1;
		if (currentHeight < targetHeight){
			//if the font is too small
			adjustment = 1;
		}

		if (adjustment > 0){
			// Stops at the first size whose pixel height reaches the target, which can overshoot.
			// For example, heights of 14 px then 17 px return the 17 px size.
			while (currentHeight < targetHeight) {
				bestFit.height+= 1 * adjustment ;
				// The previous Font is disposed before it is replaced, because each Font holds an
				// OS handle.
				font.dispose();
				font = new Font(Display.getDefault(), bestFit);
				gc.setFont(font);
				metrics = gc.getFontMetrics();
				currentHeight = metrics.getHeight();
			}
		} else {
			//if the font is too big
			while (currentHeight > targetHeight && bestFit.height > 1) {
				// Shrinking stops at 1 pt even if the font is still taller than the target, and it
				// can end below the target.
				bestFit.height+= 1 * adjustment ;
				font.dispose();
				font = new Font(Display.getDefault(), bestFit);
				gc.setFont(font);
				metrics = gc.getFontMetrics();
				currentHeight = metrics.getHeight();
			}
		}


		if (logger.isLoggable(Level.FINEST))
			logger.finest("Finished with height of (" + currentHeight + ")");

		// Both the GC and the last Font are released; only the FontData leaves this method.
		gc.dispose();
		font.dispose();

		return bestFit;
	}

	/**
	 * Determines if the system font has its default pixel height.
	 *
	 * @return False on Windows 7 when the system font height differs from the default, true otherwise
	 */
	private static boolean isDefaultSettings(){
		if (logger.isLoggable(Level.FINEST))
			logger.entering(OSFontFactory.class.getName(), "isDefaultSettings");

		boolean isDefaultSettings = true;
		Font systemFont = Display.getDefault().getSystemFont();

		GC gc = new GC(Display.getDefault());
		gc.setFont(systemFont);
		FontMetrics metrics = gc.getFontMetrics();
		int currentHeight = metrics.getHeight();

		// Only Windows 7 is checked, so on every other platform this always returns true.
		if (OSUtils.isWin7() && currentHeight != WINDOWS_7_DEFAULT_PIXEL_HEIGHT){
			isDefaultSettings = false;
		}

		gc.dispose();


		if (logger.isLoggable(Level.FINER))
			logger.finer("Is Default: " + isDefaultSettings);

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(OSFontFactory.class.getName(), "isDefaultSettings");

		return isDefaultSettings;
	}


}
