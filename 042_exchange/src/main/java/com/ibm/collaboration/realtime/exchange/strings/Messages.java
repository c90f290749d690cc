/*
 * Exposes localized strings for the Exchange and Outlook settings as public static String fields,
 * which the static initializer fills from the named resource bundle through the inherited
 * initializeMessages call.
 */
package com.ibm.collaboration.realtime.exchange.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * NLS wrapper.
 */
public final class Messages extends RtcMessages
{
   private final static String BUNDLE_NAME = "com.ibm.collaboration.realtime.exchange.strings.messages"; //$NON-NLS-1$

   /**
    * Runs once when the class is first loaded, so the fields are set before any code reads them.
    */
   static
   {
      // initialize resource bundle
      initializeMessages(BUNDLE_NAME, Messages.class);
   }

   private Messages() { }

   public static String exampleExchangeUrl;
   public static String exchangeUrlLabel;
   public static String domainLabel;
   public static String userNameLabel;
   public static String passwordLabel;
   public static String transcriptFolderLabel;
   public static String exampleDomain;
   public static String exampleUserName;
   public static String exampleTranscriptFolder;
   public static String useOutlookClient;
   public static String useExchangeServer;
   public static String outlookMessageStore;
   public static String outlookProfile;
   public static String defaultProfile;
}
