package com.ibm.collaboration.realtime.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Just a datastructure to hold logging values
 * 
 * 
 */
public class LogUtils {

	/**
	 * private flag for chat message logging
	 */
	private static boolean _logChatMessages = false;

	/**
	 * Chat message outbound logger
	 */
	public final static Logger LOGGER_CHAT_MSG_OUT = Logger
			.getLogger("st.chat.msg.out");

	/**
	 * Chat message inbound logger
	 */
	public final static Logger LOGGER_CHAT_MSG_IN = Logger
			.getLogger("st.chat.msg.in");

	/**
	 * @return value of _logChatMessages
	 */
	public static boolean logChatMessages() {
		return _logChatMessages;
	}

	/**
	 * sets _logChatMessages
	 * 
	 * @param logChatMessages
	 */
	public static void setLogChatMessages(boolean logChatMessages) {
		_logChatMessages = logChatMessages;
	}

	/**
	 * Returns logChatMessages() && LOGGER_CHAT_MSG_OUT.isLoggable(Level.FINEST)
	 * 
	 * @return boolean
	 */
	public static boolean logChatMessagesOut() {
		if (LOGGER_CHAT_MSG_OUT.isLoggable(Level.FINEST) && logChatMessages()) {
			return true;
		}
		return false;
	}

	public static boolean logChatMessagesIn() {
		if (LOGGER_CHAT_MSG_IN.isLoggable(Level.FINEST) && logChatMessages()) {
			return true;
		}
		return false;
	}
	/**
	 * Returns a byte[] print string
	 * 
	 * @param bytes
	 * @return the bytes as hex text
	 */
	public static String formatBytes(byte[] bytes) {

		StringBuffer buffer = new StringBuffer("");
		if (bytes != null) {

			buffer.append("Bytes length = " + bytes.length + " :: "
					+ "Bytes Data = ");

			if (bytes.length <= 50) { // if length is <= 50 , then print all
				// bytes

				for (int i = 0; i < bytes.length; i++) {
					buffer.append(formatByte(bytes[i]));
					buffer.append(" ");
				}
			} else { // print the first 25 and last 25 bytes only
				for (int i = 0; i < 25; i++) {
					buffer.append(formatByte(bytes[i]));
					buffer.append(" ");
				}
				buffer.append(" <....> ");
				for (int i = bytes.length - 25; i < bytes.length; i++) {
					buffer.append(formatByte(bytes[i]));
					buffer.append(" ");
				}

			}
		} else {
			buffer.append("Bytes are null");
		}
		return buffer.toString();
	}

	private static String formatByte(byte aByte) {

		int intValue = 0;
		// The mask turns a signed byte into 0-255, so -1 prints "ff". Single digits are padded, so
		// 10 prints "0a".
		intValue = aByte & 0xff;

		String s = Integer.toHexString(intValue);
		if (s.length() < 2) {
			s = "0" + s;
		}
		return s;
	}
}
