/*
 * Holds the viewer's localized UI text as public static String fields, which Eclipse's NLS fills
 * from a properties bundle when the class first loads. Callers then read the fields directly.
 */
package com.ibm.esupport.internal.collection.viewer.nls;

import org.eclipse.osgi.util.NLS;

public class UIStrings extends NLS{
	/**
	 * NLS resolves this base name to a locale-specific properties file on the classpath.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.internal.collection.viewer.nls.ui_strings"; //$NON-NLS-1$


	/**
	 * Each field name is also its key in the bundle, so renaming a field means renaming its key
	 * too.
	 */
	public static String TIP_1a;
	public static String TIP_1b;
	public static String TIP_1c;
	public static String ZIP_ROOT;

	public static String COLLECTION_CONTENTS;

	public static String DID_YOU_KNOW;

	public static String QUICK_VIEW;
	public static String DATA_COLLECTION;
	public static String UNKNOWN;

	public static String COLLECTION_DATE;
	public static String PRODUCT;
	public static String SIZE;
	public static String OPERATING_SYSTEM;
	public static String KB;

	public static String NAME;
	public static String LAST_MODIFIED;

	public static String CLOSE;

	public static String VIEW;

	public static String BROWSE;

	public static String FILTER;

	public static String FILTER_HOVER;

	public static String INVALID_ARCHIVE_TITLE;
	public static String INVALID_ARCHIVE_MSG;

	

	  static {
	    // initialize resource bundles
	    NLS.initializeMessages(BUNDLE_NAME, UIStrings.class);
	  }

}
