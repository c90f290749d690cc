/*
 * Turns the chat window's time-format preference into a time formatter, picking a fixed 24-hour
 * pattern or a 12-hour one that shows an am/pm marker.
 */
package com.ibm.collaboration.realtime.telephony.ui.utils;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowPreferences;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;

public class DateTimeUtils {

	public static DateFormat getTimeFormatFromPrefs () {
		final int fmt = ImChatPlugin.getDefault().getPrefAsInt ( ChatWindowPreferences.PREF_TIME_FORMAT );
		DateFormat retVal;
		// Values below 24 mean 12-hour display; 24 or more selects the fixed HH:mm:ss branch.
		if (fmt < 24) {
			retVal = DateFormat.getTimeInstance (DateFormat.MEDIUM);
			if (retVal instanceof SimpleDateFormat) {
				final String timePattern = ((SimpleDateFormat)retVal).toPattern ();
				// The letter a is the am/pm field, so a locale pattern such as HH:mm:ss lacks it
				// and is replaced.
				if ( timePattern.indexOf ( "a" ) == -1 ) {
					// need to fix am/pm issue
					final ULocale l = retVal
							.getLocale ( ULocale.ACTUAL_LOCALE );
					if ( l.getLanguage ().equals ( "ja" )) {
						// Japanese puts the am/pm marker at the beginning.
						retVal = new SimpleDateFormat ( "a h:mm:ss");
					} else {
						retVal = new SimpleDateFormat ( "h:mm:ss a");
					}
				}
			}
		} else {
			// go with 24 hr format
			retVal = new SimpleDateFormat ( "HH:mm:ss" );
		}
		return retVal;
	}
}
