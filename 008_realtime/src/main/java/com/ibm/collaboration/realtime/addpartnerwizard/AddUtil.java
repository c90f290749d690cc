package com.ibm.collaboration.realtime.addpartnerwizard;

public class AddUtil {

	/**
	 * Change the ampersand in strings to double ampersand for menus labels and
	 * other text whose labels expect mnemonics
	 */
	static String escapeMnemonics(String text) {
		// Doubles every ampersand, e.g. "A&B" becomes "A&&B" and "&&" becomes "&&&&". Null text
		// throws NullPointerException.
		String escapedText = "";
		int m = 0;
		for (int n = text.indexOf('&'); n != -1; n = text.indexOf('&', m)) {
			escapedText += text.substring(m, n) + "&&";
			m = n + 1;
		}

		return (escapedText + text.substring(m));
	}

}
