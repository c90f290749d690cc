/*
 * Holds one java.util.logging logger, named after this package, that both views here share.
 */
package com.ibm.esupport.inventory.ui.views;

import java.util.logging.Logger;

public class Log {
	final static String PKG = Log.class.getPackage().getName(); 
	/**
	 * Must follow PKG, because static fields initialize in textual order.
	 */
	final static Logger logger = getLogger();
	private static final Logger getLogger() {
		return Logger.getLogger(PKG);
	}
}
