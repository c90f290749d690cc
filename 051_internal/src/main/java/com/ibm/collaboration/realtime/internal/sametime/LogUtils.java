package com.ibm.collaboration.realtime.internal.sametime;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtils {
	private static boolean _logChatMessages = false;
	private static boolean _checkedProperty = false;
	
	public static final Logger LOGGER_CHAT_MSG_OUT = Logger.getLogger("st.chat.msg.out");
	public static final Logger LOGGER_CHAT_MSG_IN = Logger.getLogger("st.chat.msg.in");
	
	private static final String PROPERTY_LOG_CHAT_MESSAGES = "sametime.logChatMessages";
	
	/**
	 * Returns true of false based upon whether JVM property 
	 * PROPERTY_LOG_CHAT_MESSAGES to validate that whether chat messages needs to be logged or not. 
	 */
	public static boolean logChatMessages() {		
		// The system property is read only on the first call and then cached, so changing the
		// property afterwards has no effect.
		if(!_checkedProperty) {
			_logChatMessages = Boolean.getBoolean(PROPERTY_LOG_CHAT_MESSAGES);
			_checkedProperty = true;
		}
		
		return _logChatMessages;
	}
	
	/**
	 * Sets whether chat messages should be logged or not. 
	 */
	public static void setLogChatMessages(boolean logChatMessages) {
		_logChatMessages = logChatMessages;
		_checkedProperty = true;
	}
	
	public static boolean logChatMessagesOut(){
		// Messages are logged only when the FINEST level is enabled on this logger and the
		// property flag is also set.
		if(LOGGER_CHAT_MSG_OUT.isLoggable(Level.FINEST) && logChatMessages()) {
			return true;
		}
		
		return false;
	}
	
	public static boolean logChatMessagesIn(){
		if(LOGGER_CHAT_MSG_IN.isLoggable(Level.FINEST) && logChatMessages()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Formats the byte array in the format expected from the formatByte method.
	 * The problem with printing out a byte in java is that it prints it as a signed byte
	 * and not an unsigned byte. e.g. \xb9 will be printed as -71; we want to print 0xb9
	 * which is unsigned i.e. 185.
	 * This method will print hex bytes separated by a space. Any negative bytes will be
	 * printed as unsigned numbers; any byte less than 16 will be padded with a 0 to look like
	 * "0c" or "07" etc e.g.
	 * 
	 * 12 e0 b9 02 00 00 00 05 04 00 00 00 00 02 00 00 
	 * 
	 * if bytes length is > 50 we will only print the 25 first and 25 last bytes e.g.
	 * 
	 * 12 e0 b9 02 00 00 00 05 04 00 00 00 00 02 00 00 20 86 b3 83 07 00 00 00 32 88 <....> 7b f3 55 78 01 00 00 00 a5 b5 4e 01 05 00 00 00
	 */
	public static String formatBytes(byte[] bytes){
		StringBuffer buffer= new StringBuffer("");
		if(bytes != null){
			buffer.append("Bytes length = " + bytes.length + " :: Bytes Data = " );
			
			// Arrays of up to 50 bytes are printed in full. Longer arrays show only the first 25
			// and last 25 bytes, so a 51-byte array leaves out just the byte at index 25.
			if(bytes.length<=50){
				for(int i=0; i<bytes.length; i++){
					buffer.append(formatByte(bytes[i]));
					buffer.append(" ");
				}
			}
			else{
				for(int i=0; i<25; i++){
					buffer.append(formatByte(bytes[i]));
					buffer.append(" ");
				}
				
				buffer.append(" <....> ");
				
				for(int i=(bytes.length)-25; i<bytes.length; i++){
					buffer.append(formatByte(bytes[i]));
					buffer.append(" ");
				}
			}
		}
		else{
			buffer.append("Bytes are null");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Formats the byte with a 0 padding at beginning.
	 */
	private static String formatByte(byte aByte){
		// Masking with 0xFF maps the signed byte to 0..255. For example, -71 becomes 185 and
		// prints as "b9"; 7 prints as "7" and is padded to "07".
		int intValue = aByte & 0xFF;
		String s = Integer.toHexString(intValue);
		if(s.length() < 2)
			s='0' + s;
		
		return s;
	}
}
