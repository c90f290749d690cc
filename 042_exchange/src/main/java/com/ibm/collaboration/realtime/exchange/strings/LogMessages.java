/*
 * Fills configurationFailure from this package's logmessages bundle on class initialization, using
 * the field name as key.
 */
package com.ibm.collaboration.realtime.exchange.strings;

import org.eclipse.osgi.util.NLS;

/**
 * NLS wrapper.
 */
public final class LogMessages extends NLS
{
   private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.exchange.strings.logmessages"; //$NON-NLS-1$

   public static String configurationFailure;

   static
   {
      NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
   }

   private LogMessages() { }
}
