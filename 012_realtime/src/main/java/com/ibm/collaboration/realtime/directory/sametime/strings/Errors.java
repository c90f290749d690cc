package com.ibm.collaboration.realtime.directory.sametime.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/***************************************************************************
 * THIS FILE IS NOT NLSIZED! DO NOT ADD NON-ASCII CHARACTERS TO THIS FILE!
 ***************************************************************************/
public class Errors extends RtcMessages {
    /**
     * Bundle base name is this package plus ".errors", so the errors properties file must live in
     * this package.
     */
    private static final String BUNDLE_NAME = Errors.class.getPackage().getName() + ".errors"; //$NON-NLS-1$

    static {
        // initialize resource bundles
        initializeMessages( BUNDLE_NAME, Errors.class);
    }
}
