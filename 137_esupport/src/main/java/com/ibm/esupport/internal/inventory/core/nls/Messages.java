/*
 * Loads the messages bundle of this package into the public static String fields below, using
 * Eclipse NLS, which pairs each field with the bundle key of the same name. The static initializer
 * runs when the class loads, so the fields are already filled when code first reads them.
 * CollectInventory passes these texts to the package logger.
 */
package com.ibm.esupport.internal.inventory.core.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  private static final String PKG = Messages.class.getPackage().getName();
  /**
   * The bundle name is the package name plus ".messages", so NLS looks for messages.properties
   * next to this class.
   */
  private static final String BUNDLE_NAME = PKG + ".messages"; //$NON-NLS-1$

  static { NLS.initializeMessages(BUNDLE_NAME, Messages.class); }

  /**
   * Each field name must match a key in the bundle exactly, so renaming a field without renaming
   * its key breaks the lookup.
   */
  public static String ResourceCollectionException;
  public static String ParseRuntimeException;
  public static String ParseError;
  public static String NoResourceCollectionContext;
  public static String MissingSystemResourceInstance;
  public static String NoResourceList;
  public static String MissingRelationshipListForId;
  public static String MissingRelationshipList;
  public static String UnsupportedEncodingException;
  public static String DuplicateId;
  public static String InconsistentSoftwareElementId;
  public static String RemoteConnectionException;
  public static String couldNotCreateInventoryDir;
  public static String InventoryServiceNotAvailableException;
  public static String FileTransferException;
  public static String UnknownException;

  public static String CollectionFailed;
}
