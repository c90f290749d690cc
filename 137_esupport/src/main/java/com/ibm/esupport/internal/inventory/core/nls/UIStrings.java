/*
 * Loads the ui_strings bundle of this package into the public static String fields below when the
 * class loads, using Eclipse NLS to pair each field with the bundle key of the same name.
 */
package com.ibm.esupport.internal.inventory.core.nls;

import org.eclipse.osgi.util.NLS;

public class UIStrings extends NLS
{
  private static final String PKG = UIStrings.class.getPackage().getName();
  /**
   * NLS resolves this as ui_strings.properties in this package.
   */
  private static final String BUNDLE_NAME = PKG + ".ui_strings"; //$NON-NLS-1$
  
  static { NLS.initializeMessages(BUNDLE_NAME, UIStrings.class); }
  
  public static String SoftwareNameAndLocation;
  public static String SoftwareNameAndLocationCount;
  public static String valueFormatter7;
  public static String valueFormatter6;
  public static String valueFormatter5;
  public static String valueFormatter4;
  public static String valueFormatter3;
  public static String valueFormatter2;
  public static String valueFormatter1;
  public static String valueFormatter0;
  public static String unknownHost;
}
