package com.ibm.esupport.internal.service.core.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Message helper class.
 */
public class Messages extends NLS
{
	/** Resource bundle to obtain messages from */
	public static final String BUNDLE_NAME = "com.ibm.esupport.internal.service.core.nls.messages"; //$NON-NLS-1$

	/** Message used to represent an invalid entity identifier */
	public static String INVALID_ENTITYID;
	/** Message used to represent an unknown OSGi bundle identifier */
	public static String UNKNOWN_BUNDLEID;
	/** Message used to notify an unknown resource */
	public static String UNKNOWN_RESOURCE;
	/** Message used to notify an unavailable Auto PD file */
	public static String AUTOPDFILE_NOT_FOUND;
	/** Message used to notify an unexpected ext parsing error */
	public static String UNEXPECTED_EXT_PARSING_ERR;
	/** Message used to notify an ant script access problem */
	public static String ANTSCRIPT_ACCESS_ERR;
	/** Message used to notify that the plugins comprising the product were not
	 * available */
	public static String PREREQ_PLUGINS_NOT_DETERMINED;
    
    /**
     * When the class loads, NLS fills each public static String field from the key of the same
     * name in BUNDLE_NAME, so renaming a field means renaming its key in the bundle.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
