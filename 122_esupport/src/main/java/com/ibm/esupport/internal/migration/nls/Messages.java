/*
 * Supplies the log texts used by the preference migration code. When the class first loads,
 * NLS.initializeMessages fills each public static String field from the messages bundle, matching
 * each key to a field name.
 */
package com.ibm.esupport.internal.migration.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

  private static final String BUNDLE_NAME = "com.ibm.esupport.internal.migration.nls.messages"; //$NON-NLS-1$
  public static String PrefsReader_ISA_V3_Preferences_Read_;
  public static String PrefsReader_Error_Reading_V3_Preferences_From_R_;
  public static String MigratePreferences_V3_Proxy_Preferences_Exist_;
  public static String MigratePreferences_V3_Proxy_Preferences_Do_Not_Exist_;
  public static String MANIFEST_PARSE_ERROR;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }


}
