package com.ibm.collaboration.realtime.ui.util;

import com.ibm.icu.text.DateFormat;

/**
 * Locale-dependent formats the client's windows share.
 */
public class G11nUtils {

	/** The date style of short dates in tables and lists. */
	public static int getShortDateFormat() {
		return DateFormat.SHORT;
	}
}
