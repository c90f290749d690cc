/*
 * Holds the package-named java.util.logging logger that every class here shares.
 */
package com.ibm.esupport.inventory.core;

import java.util.logging.Logger;

public class Log 
{

    final static String PKG = Log.class.getPackage().getName();
    final static Logger logger = Logger.getLogger(PKG);
    
}
