/*
 * Fills the shared FontCache and ColorCache with the call UI's fonts and colors, keyed by the
 * FontColorConstants strings. Fonts take the system font's face name at fixed sizes and colors are
 * fixed RGB values, unless SwtUtils reports high contrast, in which case fonts take the system
 * font height and each stored color is the system foreground, background or border color. Each
 * populate method runs its body once per JVM, guarded by its own static flag, and
 * populateAllCaches runs the font one and then the color one.
 */
package com.ibm.collaboration.realtime.telephony.ui.utils;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Implements FontColorConstants only to use its keys unqualified; all members are static.
 */
public class FontColorUtils implements FontColorConstants {

    /**
     * Set once both caches are filled; it adds a guard on top of the per-cache flags below.
     */
    private static boolean _loaded = false;
    /**
     * Each flag is set only after its method's last cache call, so an exception part way through
     * leaves it false and the next call starts over.
     */
    private static boolean _loaded_color = false;
    private static boolean _loaded_font = false;

    /**
     * Calling populateFontCache or populateColorCache directly first is harmless, since their own
     * flags make the repeated call here a no-op.
     */
    public static void populateAllCaches(){
    	if (! _loaded){
    		populateFontCache();
    		populateColorCache();
    		_loaded = true;
    	}
    }

    public static void populateFontCache(){
        if (! _loaded_font){
            // Only the face name of the system font's first FontData is kept; sizes and styles are
            // set below.
            String fname = Display.getDefault().getSystemFont().getFontData()[0].getName();
            // These descriptions cover every font key and several keys reuse one, e.g. f7 (9 point
            // bold) serves both PARTICIPANT_STATUS_FONT_SINGLE and CONF_INCOMING_NAME_FONT.
            FontData f1 = new FontData(fname, 10, SWT.NORMAL);
            FontData f2 = new FontData(fname, 14, SWT.BOLD);
            FontData f3 = new FontData(fname, 8, 65);
            FontData f4 = new FontData(fname, 8, SWT.BOLD);
            FontData f5 = new FontData(fname, 12, SWT.BOLD);
            FontData f6 = new FontData(fname, 13, SWT.BOLD);
            FontData f7 = new FontData(fname, 9, SWT.BOLD);
            FontData f8 = new FontData(fname, 9, SWT.NORMAL);
            FontData f9 = new FontData(fname, 11, SWT.BOLD);
            FontData f10 = new FontData(fname, 8, SWT.NORMAL);
            // High contrast overrides only the height, so a 14 point bold caller name on a 9 point
            // system font becomes 9 point bold; styles still differ between keys.
            if (SwtUtils.usingHighContrast()){
                // Display.getCurrent() returns null off the user-interface thread, so this branch
                // requires the caller to be on it.
                int fheight = Display.getCurrent().getSystemFont().getFontData()[0].getHeight();
                f1.setHeight(fheight);
                f2.setHeight(fheight);
                f3.setHeight(fheight);
                f4.setHeight(fheight);
                f5.setHeight(fheight);
                f6.setHeight(fheight);
                f7.setHeight(fheight);
                f8.setHeight(fheight);
                f9.setHeight(fheight);
                f10.setHeight(fheight);
            }
            // Each key gets a one-element FontData array built from the descriptions above.
            FontCache.cacheFont(TITLE_CALLER_NAME_FONT, new FontData[]{f2});
            FontCache.cacheFont(TITLE_TOPIC_FONT, new FontData[]{f1});
            FontCache.cacheFont(PARTICIPANT_FONT, new FontData[]{f3});
            FontCache.cacheFont(BOLD_FONT, new FontData[]{f4});
            FontCache.cacheFont(PARTICIPANT_NAME_FONT, new FontData[]{f5});
            FontCache.cacheFont(PARTICIPANT_NAME_FONT_SINGLE, new FontData[]{f6});
            FontCache.cacheFont(PARTICIPANT_STATUS_FONT, new FontData[]{f10});
            FontCache.cacheFont(PARTICIPANT_STATUS_FONT_SINGLE, new FontData[]{f7});
            FontCache.cacheFont(CONF_INCOMING_NAME_FONT, new FontData[]{f7});
            FontCache.cacheFont(CONF_INCOMING_NUMBER_PARTICIPANTS_FONT, new FontData[]{f8});
            FontCache.cacheFont(TABLE_VIEW_MODERATOR_NAME_FONT, new FontData[]{f10});
            FontCache.cacheFont(TABLE_VIEW_PARTICIPANTS_NUMBER_FONT, new FontData[]{f4});
            _loaded_font = true;
        }
    }
    /**
     * Stores one RGB per color key; the cached values reflect the contrast mode seen on the first
     * completed call, because later calls return at the flag check.
     */
    public static void populateColorCache(){
        if (! _loaded_color){
            // Normal mode uses fixed RGB values; the else branch derives its stored colors from
            // three system colors.
            if (! SwtUtils.usingHighContrast()){
                // Shared values: borderColor ends the title gradient and starts the participant
                // gradient, and hyperLinkColor colors both table view texts.
                RGB textUIColor = new RGB(90, 90, 90);
                RGB borderColor = new RGB(216, 222, 231);
                RGB hyperLinkColor = new RGB(57, 87, 122);

                ColorCache.cacheColor(CALL_UI_BACKGROUND, new RGB(206, 219, 231));
                ColorCache.cacheColor(PARTICIPANT_VIEW_BACKGROUND, new RGB(222, 227, 239));
                ColorCache.cacheColor(TITLE_GRADIENT_TOP, new RGB(233, 237, 241));
                ColorCache.cacheColor(TITLE_GRADIENT_BOTTOM, borderColor);
                ColorCache.cacheColor(PARTICIPANT_GRADIENT_BOTTOM, new RGB(234,237,242) );
                ColorCache.cacheColor(PARTICIPANT_GRADIENT_TOP, borderColor);
                ColorCache.cacheColor(BORDER, new RGB(172, 185, 205));
                ColorCache.cacheColor(HOVER_GRADIENT_TOP, new RGB(248, 224, 168));
                ColorCache.cacheColor(HOVER_GRADIENT_BOTTOM, new RGB(248, 192, 72));
                ColorCache.cacheColor(FONT_COLOR, new RGB(57, 87, 122));
                // The in-call gradient runs from (117, 117, 117) at the top to (203, 203, 203) at
                // the bottom, with GRADIENT1_TOP a darker (72, 72, 72).
                ColorCache.cacheColor(PARTICIPANT_INCALL_GRADIENT1_TOP, new RGB(72, 72, 72));
                ColorCache.cacheColor(PARTICIPANT_INCALL_GRADIENT_TOP, new RGB(117, 117, 117));
                ColorCache.cacheColor(PARTICIPANT_INCALL_GRADIENT_BOTTOM, new RGB(203, 203, 203) );
                ColorCache.cacheColor(PARTICIPANT_INCALL_FONT_COLOR, textUIColor);
                ColorCache.cacheColor(ACTION_BAR_GRADIENT_TOP, new RGB(230, 233, 240));
                ColorCache.cacheColor(ACTION_BAR_GRADIENT_BOTTOM, new RGB(223, 228, 236));
                ColorCache.cacheColor(PARTICIPANT_NAME_FONT_COLOR_ACCEPTED, textUIColor);
                ColorCache.cacheColor(PARTICIPANT_NAME_FONT_COLOR_INVITED, new RGB(57, 87, 122));
                ColorCache.cacheColor(PARTICIPANT_STATUS_FONT_COLOR, new RGB(36, 36, 36));
                ColorCache.cacheColor(IMAGEBORDERFOREGROUNDWHITE, new RGB(255, 255, 255));
                ColorCache.cacheColor(PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER, new RGB(255, 154, 0));
                ColorCache.cacheColor(TABLE_VIEW_MODERATOR_NAME_COLOR, hyperLinkColor);
                ColorCache.cacheColor(TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR, hyperLinkColor);

                // These two separator keys are cached only here, not in the high contrast branch.
                ColorCache.cacheColor(TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP, new RGB(172, 185, 205));
                ColorCache.cacheColor(TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM, new RGB(233, 236, 242));

                // Button Colors
                ColorCache.cacheColor(BUTTON_BORDER, new RGB(189, 131, 25));
                // Hover values share (183, 125, 69) as border for both button kinds and (135, 92,
                // 60) as hover text.
                ColorCache.cacheColor(BUTTON_HOVER_BORDER, new RGB(183, 125, 69));
                ColorCache.cacheColor(BUTTON_HOVER_GRADIANT_TOP, new RGB(241, 165, 46));
                ColorCache.cacheColor(BUTTON_HOVER_GRADIANT_BOTTOM, new RGB(252, 224, 121));
                ColorCache.cacheColor(BUTTON_FONT_COLOR, new RGB(103, 58, 25));
                ColorCache.cacheColor(BUTTON_FONT_HOVER_COLOR, new RGB(135, 92, 60));
                ColorCache.cacheColor(BUTTON_PHONE_BORDER, new RGB(119, 187, 66));
                ColorCache.cacheColor(BUTTON_PHONE_HOVER_BORDER, new RGB(183, 125, 69));
                ColorCache.cacheColor(BUTTON_PHONE_FILL, new RGB(222, 243, 206));
                ColorCache.cacheColor(BUTTON_PHONE_HOVER_FILL, new RGB(252, 225, 122));
                ColorCache.cacheColor(BUTTON_PHONE_FONT_COLOR, new RGB(80, 142, 19));
                ColorCache.cacheColor(BUTTON_PHONE_HOVER_FONT_COLOR, new RGB(135, 92, 60));
            }else{
                // High contrast mode: use the system widget foreground, background and border colors.
                RGB foregroundcolor = Display.getCurrent().getSystemColor(21).getRGB();
                // Only the RGB of each system color is kept, matching the RGB values passed in the
                // normal branch; Display.getCurrent() must be non-null here too.
                RGB backgroundcolor = Display.getCurrent().getSystemColor(22).getRGB();
                RGB bordercolor = Display.getCurrent().getSystemColor(23).getRGB();
                // The three chosen colors are printed to standard output each time this branch
                // runs, which the flag limits to once.
                System.out.println("foreground color - " + foregroundcolor.toString());
                System.out.println("background color - " + backgroundcolor.toString());
                System.out.println("border color - " + bordercolor.toString());

                // Every gradient pair gets the background at both ends, so both ends of each
                // gradient are the same color in this mode.
                ColorCache.cacheColor(CALL_UI_BACKGROUND, backgroundcolor);
                ColorCache.cacheColor(PARTICIPANT_VIEW_BACKGROUND, backgroundcolor);
                ColorCache.cacheColor(TITLE_GRADIENT_TOP, backgroundcolor);
                ColorCache.cacheColor(TITLE_GRADIENT_BOTTOM, backgroundcolor);
                ColorCache.cacheColor(PARTICIPANT_GRADIENT_BOTTOM, backgroundcolor );
                ColorCache.cacheColor(PARTICIPANT_GRADIENT_TOP, backgroundcolor);
                ColorCache.cacheColor(BORDER, bordercolor);
                ColorCache.cacheColor(HOVER_GRADIENT_TOP, backgroundcolor);
                ColorCache.cacheColor(HOVER_GRADIENT_BOTTOM, backgroundcolor);
                ColorCache.cacheColor(FONT_COLOR, foregroundcolor);
                ColorCache.cacheColor(PARTICIPANT_INCALL_GRADIENT1_TOP, backgroundcolor);
                ColorCache.cacheColor(PARTICIPANT_INCALL_GRADIENT_TOP, backgroundcolor);
                ColorCache.cacheColor(PARTICIPANT_INCALL_GRADIENT_BOTTOM, backgroundcolor );
                ColorCache.cacheColor(PARTICIPANT_INCALL_FONT_COLOR, foregroundcolor);
                ColorCache.cacheColor(ACTION_BAR_GRADIENT_TOP, backgroundcolor);
                ColorCache.cacheColor(ACTION_BAR_GRADIENT_BOTTOM, backgroundcolor);
                ColorCache.cacheColor(PARTICIPANT_NAME_FONT_COLOR_ACCEPTED, foregroundcolor);
                ColorCache.cacheColor(PARTICIPANT_NAME_FONT_COLOR_INVITED, foregroundcolor);
                ColorCache.cacheColor(PARTICIPANT_STATUS_FONT_COLOR, foregroundcolor);
                ColorCache.cacheColor(IMAGEBORDERFOREGROUNDWHITE, foregroundcolor);
                // The active-speaker highlight gets the plain border color and so matches BORDER
                // in this mode.
                ColorCache.cacheColor(PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER, bordercolor);
                ColorCache.cacheColor(TABLE_VIEW_MODERATOR_NAME_COLOR, foregroundcolor);
                ColorCache.cacheColor(TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR, foregroundcolor);
                ColorCache.cacheColor(BUTTON_BORDER, bordercolor);
                ColorCache.cacheColor(BUTTON_HOVER_BORDER, bordercolor);
                ColorCache.cacheColor(BUTTON_HOVER_GRADIANT_TOP, backgroundcolor);
                ColorCache.cacheColor(BUTTON_HOVER_GRADIANT_BOTTOM, backgroundcolor);
                ColorCache.cacheColor(BUTTON_FONT_COLOR, foregroundcolor);
                ColorCache.cacheColor(BUTTON_FONT_HOVER_COLOR, foregroundcolor);
                ColorCache.cacheColor(BUTTON_PHONE_BORDER, bordercolor);
                ColorCache.cacheColor(BUTTON_PHONE_HOVER_BORDER, bordercolor);
                ColorCache.cacheColor(BUTTON_PHONE_FILL, backgroundcolor);
                ColorCache.cacheColor(BUTTON_PHONE_HOVER_FILL, backgroundcolor);
                ColorCache.cacheColor(BUTTON_PHONE_FONT_COLOR, foregroundcolor);
                ColorCache.cacheColor(BUTTON_PHONE_HOVER_FONT_COLOR, foregroundcolor);

            }
            // Set whichever branch ran, so a later change of contrast mode does not refill the
            // cache.
            _loaded_color = true;
        }

    }
}
