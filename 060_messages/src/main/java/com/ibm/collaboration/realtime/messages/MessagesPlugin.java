/*
 * Declares a single public string constant, PLUGIN_ID, and nothing else.
 */
package com.ibm.collaboration.realtime.messages;

public class MessagesPlugin
{

  public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.messages"; //$NON-NLS-1$
}
