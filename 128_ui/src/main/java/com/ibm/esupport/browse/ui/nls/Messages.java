/*
 * Holds localized message strings as public static fields, which Eclipse NLS fills from a resource
 * bundle when the class initializes.
 */
package com.ibm.esupport.browse.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.ibm.esupport.browse.ui.nls.messages";
  /**
   * NLS assigns each public static String field from the bundle key with the same name.
   */
  public static String FailedCreateExecutable;
  public static String WrongExecutableInstance;
  public static String NoExtensions;
  public static String EmptyJob;
  
  static Class messagesClass;
  
  static {
      // Resolves and caches the Messages class, then loads the bundle into its fields.
      Class clasz = messagesClass;
      if (clasz == null) {
          try {
              clasz = Class.forName("com.ibm.esupport.browse.ui.nls.Messages"); //$NON-NLS-1$
          } catch (ClassNotFoundException e) {
              // A static initializer cannot throw checked exceptions, so the lookup failure is
              // rethrown as an Error.
              throw new NoClassDefFoundError(e.getMessage());
          }
          messagesClass = clasz;
      }
      NLS.initializeMessages(BUNDLE_NAME, clasz);
  }

}
