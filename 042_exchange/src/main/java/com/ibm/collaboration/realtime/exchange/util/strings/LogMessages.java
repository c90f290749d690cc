/*
 * Fills its eleven public static String fields from this package's logmessages bundle when the
 * class first initializes, each read under the field's own name as key. Under the NLS mechanism, a
 * field whose key the bundle lacks gets a missing-message text rather than staying null, and the
 * private constructor keeps the class from being instantiated.
 */
package com.ibm.collaboration.realtime.exchange.util.strings;

import org.eclipse.osgi.util.NLS;

/**
 * NLS wrapper.
 */
public final class LogMessages extends NLS
{
   private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.exchange.util.strings.logmessages"; //$NON-NLS-1$

   public static String startup;
   public static String shutdown;
   public static String post;
   public static String process;
   public static String processDone;
   public static String processCommandException;
   public static String processCommandsInterrupted;
   public static String processCommandsFinished;
   public static String info_commandDispatcherNotRunning;
   public static String invoke;
   public static String info_waitForValueInterrupted;

   static
   {
      NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
   }

   private LogMessages() { }
}
