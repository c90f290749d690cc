/*
 * The static block has NLS fill each public String field from the bundle entry with the same key;
 * callers fill placeholders through Messages.bind.
 */
package com.ibm.esupport.internal.media.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.ibm.esupport.internal.media.ui.nls.messages"; //$NON-NLS-1$
  
  public static String PROXYCLASS_FAIL;
  public static String FILE_WRITE_FAIL;
  public static String FILE_READ_FAIL;

  static {
    // initialize NLS messages class
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
}
