/*
 * Shrinks a font one point at a time until its rendered line height fits a pixel limit. This
 * happens only when high contrast is off and the system font size equals a per-platform default.
 * getBestFitFont measures each candidate by setting a temporary Font on a GC over the default
 * Display and reading the metrics height.
 */
package com.ibm.collaboration.realtime.instantshare.ui.custom;

import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class OSFontFactory {
    
    private static Logger logger = Logger.getLogger(OSFontFactory.class
                .getName());
    
    // Default system font sizes per platform
    private static final int WINDOWS_DEFAULT = 8;
    private static final int WINDOWS_7_DEFAULT = 9;
    private static final int MAC_DEFAULT = 13;
    private static final int LINUX_DEFAULT = 10;

    public static FontData getBestFitFont(FontData baseFontData,
            int maxFontHeight) {
        // resultFont is the caller's FontData, so the lowered height is written into the object
        // passed in as well as returned.
        FontData resultFont = baseFontData;

        // In high contrast or with a non-default system font size, the base font comes back
        // unchanged.
        if (!Display.getDefault().getHighContrast() && isDefaultSettings()) {
            GC gc = new GC(Display.getDefault());
            Font tmpFont = new Font(Display.getDefault(), resultFont);
            gc.setFont(tmpFont); 
            int pixelHeight = gc.getFontMetrics().getHeight();
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("Height of base font (" + resultFont.height
                    + ") is " + pixelHeight);
            }
            // Sanity check, stop lowering once the font height drops below 1
            while (pixelHeight > maxFontHeight && resultFont.height >= 1) {
                resultFont.height = resultFont.height - 1;
                // Each temporary font is disposed before its replacement; the last one is disposed
                // after the loop, together with the GC.
                tmpFont.dispose();
                tmpFont = new Font(Display.getDefault(), resultFont);
                gc.setFont(tmpFont); 
                pixelHeight = gc.getFontMetrics().getHeight();
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("Lowered Font Size to (" + resultFont.height
                        + ") with a pixel height of " + pixelHeight);
                }
            }
            gc.dispose();
            tmpFont.dispose();
        }

        return resultFont;
    }

    private static boolean isDefaultSettings() {
        boolean settingsAreDefault = true;
        int defaultFontSize;
        // Only the first FontData entry of the system font is compared.
        int fontSize = Display.getDefault().getSystemFont().getFontData()[0]
                .getHeight();

        if (OSUtils.isWin32()) {
            // Windows 7 is tested first, so it expects 9 rather than the general Windows value of
            // 8.
            if (OSUtils.isWin7()) {
        	defaultFontSize = WINDOWS_7_DEFAULT;
            } else {
        	defaultFontSize = WINDOWS_DEFAULT;
            }
        } else if (OSUtils.isMac()) {
            defaultFontSize = MAC_DEFAULT;
        } else if (OSUtils.isLinux()) {
            defaultFontSize = LINUX_DEFAULT;
        } else {
            // On any other platform the default is the current size, so the check always passes.
            defaultFontSize = fontSize;
        }

        if (fontSize != defaultFontSize) {
            settingsAreDefault = false;       
        }

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("isDefaultSettings() "
                    + "defaultSize:" + defaultFontSize
                    + ", fontSize:" + fontSize);
        }

        return settingsAreDefault;
    }
}
