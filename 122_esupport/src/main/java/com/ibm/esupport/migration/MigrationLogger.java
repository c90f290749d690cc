/*
 * Shares one java.util.logging Logger, named after the package, across the migration classes.
 */
package com.ibm.esupport.migration;

import java.util.logging.Logger;

public class MigrationLogger {
  private final static String DEFAULT_MODULE_NAME = "com.ibm.esupport.migration";
  public final static Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
}
