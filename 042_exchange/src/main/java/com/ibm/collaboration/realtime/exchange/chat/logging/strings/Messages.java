/*
 * Fills the three public static text fields from this package's messages bundle on class
 * initialization, each read under the field's own name as key.
 */
package com.ibm.collaboration.realtime.exchange.chat.logging.strings;

import org.eclipse.osgi.util.NLS;

/**
 * NLS wrapper.
 */
public final class Messages extends NLS
{
   private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.exchange.chat.logging.strings.messages"; //$NON-NLS-1$

   public static String emailAgent;
   public static String fallbackSubject;
   public static String senderPrefix;

   static
   {
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

   private Messages() { }
}
