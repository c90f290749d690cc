package com.ibm.esupport.customer.feedback.core;

import java.util.logging.Logger;

/**
 * Access to the core logger and naming of the package
 */
public class Log {

   /**
    * Package this code will be housed
    */
   public static final String PKG = "com.ibm.esupport.client.product.SSLLVC.core"; //$NON-NLS-1$

   /**
    * Logger under the package for dumping errors and debugging
    */
   public static Logger _logger = Logger.getLogger(PKG);

}
