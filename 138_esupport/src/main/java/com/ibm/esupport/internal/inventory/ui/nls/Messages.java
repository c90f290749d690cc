/*
 * Supplies localized error-message text to other classes through its public static String fields.
 * The static block builds the bundle name from this class's package plus ".messages", then has
 * NLS.initializeMessages fill each field from the bundle key with the same name.
 */
package com.ibm.esupport.internal.inventory.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String PKG;
    private static final String BUNDLE_NAME;

    public static String IOException;

    public static String ResourceCollectionException;

    public static String UnsupportedEncodingException;
    
    public static String failedToLaunchPassiveInventoryView;

    public static String failedToLaunchInventoryView;

    public static String collectionFailed;
    public static String authFailure;
    public static String authorizationFailure;
    static {

        PKG = Messages.class.getPackage().getName();

        BUNDLE_NAME = new StringBuffer( PKG )
                          .append( ".messages" )
                          .toString();

        // Field names must match bundle keys exactly, so renaming a field means renaming its key
        // as well.
        NLS.initializeMessages( BUNDLE_NAME,
                                Messages.class );
    }
}
