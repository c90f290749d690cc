/*
 * An NLS message class: its static initializer fills each public static String field from the
 * bundle entry whose key matches the field name.
 */
package com.ibm.esupport.tools.internal.isav3;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.esupport.tools.internal.isav3.messages"; //$NON-NLS-1$

    /**
     * Field names double as bundle keys, so renaming a field needs the same change in the
     * properties file.
     */
    public static String ExecutionFailed;
    public static String InvalidInput;
    public static String GetToolInstanceFailed;
    public static String InputFileLabel;
    public static String OutputDirLabel;
    
    static {
        // initialise resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class); //$NON-NLS-1$
    }
}
