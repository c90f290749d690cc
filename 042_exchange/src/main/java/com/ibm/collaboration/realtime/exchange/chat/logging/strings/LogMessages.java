/*
 * Fills its single public static field from this package's logmessages bundle on class
 * initialization; the field's name is the key read.
 */
package com.ibm.collaboration.realtime.exchange.chat.logging.strings;

import org.eclipse.osgi.util.NLS;

/**
 * NLS wrapper.
 */
public final class LogMessages extends NLS
{
   private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.exchange.chat.logging.strings.logmessages"; //$NON-NLS-1$

   public static String info_chatTranscriptIoException;

   static
   {
      NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
   }

   private LogMessages() { }
}
