/*
 * Shared constants for the chat transport: marker and command bytes, message type and subtype
 * names, a capability name, boolean strings, and an event code for rich text enable and disable
 * notifications.
 */
package com.ibm.collaboration.realtime.rtcadapter;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public class RtcConstants {

    public static final byte RICH_TEXT_YES_BYTE_BETA4 = (byte) 0xDD;
    public static final byte RICH_TEXT_YES_BYTE = (byte) 0xEE;
    public static final byte RICH_TEXT_NO_BYTE =  (byte) 0xDF;
    public static final byte IMG_TRANSFER_YES_BYTE = (byte) 0xBB;
    public static final byte IMG_TRANSFER_NO_BYTE = (byte) 0xBA;

    /**
     * Single-byte array forms of the rich text markers. Arrays are mutable, so callers must not
     * modify these shared instances.
     */
    public static final byte[] RICH_TEXT_YES_BYTES = new byte[] { RICH_TEXT_YES_BYTE };
    public static final byte[] RICH_TEXT_NO_BYTES = new byte[] { RICH_TEXT_NO_BYTE };

    /**
     * Casting values above 127 wraps them to negative bytes, so compare against these constants
     * and not against the int literals.
     */
    public static final byte COMMAND_START_CONTENT = (byte) 222;
    public static final byte COMMAND_START_TRANSCRIPT = (byte) 129;
    public static final byte COMMAND_END_CONTENT = (byte) 130;

    public static final String MSG_TYPE_TEXT = "text";	//$NON-NLS-1$
    public static final String MSG_TYPE_DATA = "data";	//$NON-NLS-1$
    public static final String MSG_TYPE_CAP_DATA = "capData";	//$NON-NLS-1$
    public static final String MSG_SUBTYPE_COMMAND = "command";	//$NON-NLS-1$
    public static final String MSG_SUBTYPE_RICH_TEXT = "richtext";	//$NON-NLS-1$
    /**
     * Same string as CAP_IMG_TRANSFER below; one names a message subtype and the other a
     * capability.
     */
    public static final String MSG_SUBTYPE_IMG_TRANSFER = "imageTransfer";	//$NON-NLS-1$
    
    public static final String MSG_SUBTYPE_PLAIN = "plain"; //$NON-NLS-1$
    public static final String MSG_SUBTYPE_HTML = "html"; //$NON-NLS-1$
    
    public static final String MSG_SUBTYPE_IMAGE = "image"; //$NON-NLS-1$
    public static final String MSG_SUBTYPE_TOPIC = "topic"; //$NON-NLS-1$
	
	public final static String RICH_TEXT_ENABLED = "richTextEnabled";	//$NON-NLS-1$


    public static final String CAP_IMG_TRANSFER = "imageTransfer";	//$NON-NLS-1$

    /**
     * String forms of boolean values for properties passed as text.
     */
    public static final String TRUE = "true";	//$NON-NLS-1$
    public static final String FALSE = "false";	//$NON-NLS-1$

    public final static MessageEventCode ImRichTextEnabledDisabled = new MessageEventCode("/transport/richtext/enabledDisabled");	//$NON-NLS-1$

}
