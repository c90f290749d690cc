package com.ibm.collaboration.realtime.language;

import com.ibm.icu.text.Collator;

import java.util.Comparator;

/**
 * Class LanguageComparator provides a method for locale sensitive ordering
 * of the language entries included in the language preference page.
 * 
 *
 */
public class LanguageComparator implements Comparator<LanguagePair> {

	/**
	 * The comparator holds no state, so this one shared instance serves every sort.
	 */
	private static LanguageComparator comparator = new LanguageComparator();
	
	/**
	 * Get singleton instance of LanguageComparator
	 * 
	 * @return LanguageComparator
	 */
	public static LanguageComparator getInstance() {
		return comparator;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(LanguagePair lp1, LanguagePair lp2) {
		// Collator.getInstance() is fetched on every call, so names are ordered by the collation
		// rules of the default locale at sort time, not by raw character codes.
		return Collator.getInstance().compare(lp1.displayLanguage, lp2.displayLanguage);
	}

}
