package com.ibm.rcp.core.internal.logger.cbe;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

public class XMLUtil {

	private XMLUtil() {
		//prevent instantiation
	}
	
	public static final char   AMPERSAND         = '&';
	public static final String XML_AMP           = "&amp;";
	public static final char   LEFT_ANGLE_BRACKET = '<';
	public static final String XML_LT             = "&lt;";
	public static final char   RIGHT_ANGLE_BRACKET = '>';
	public static final String XML_GT             = "&gt;";
	public static final char   APOSTROPHE         = '\'';
	public static final String XML_APOS           = "&apos;";
	public static final char   DOUBLE_QUOTE       = '"';
	public static final String XML_QUOT           = "&quot;";
	public static final char   CARRIAGE_RETURN    = '\r'; // #xD
	public static final String XML_HEX_CR         = "&#xD;";
	public static final char   LINEFEED           = '\n'; // #xA
	public static final String XML_HEX_LF         = "&#xA;";
	public static final char   TAB				   = '\t'; // #x9
	public static final String XML_HEX_TAB		   = "&#x9;";
	public static final String UNKNOWN_CHAR		   = "?";
    	
	/**
	 * Bounds of the XML Char ranges tested in getXMLEscapeIfNeeded.
	 */
	public static final char U0020 = 0x0020;
	
    public static final char UD7FF = 0xd7ff;
    
    public static final char UE000 = 0xe000;
    public static final char UFFFD = 0xfffd;
    	
	
    /**
     * Given a single char, returns the XML escape string
     * for the char if needed. Returns null if no escape
     * is needed.
     * 
     * @param c the char to check
     * @return XML escape string or null
     */
    public static String getXMLEscapeIfNeeded(char c) {
    	// Null means the char is copied unchanged.
    	String replacementString = null;
        if (AMPERSAND == c ) {
        	replacementString = XML_AMP;
        } else if ( LEFT_ANGLE_BRACKET == c ) { 
        	replacementString = XML_LT;
        } else if ( RIGHT_ANGLE_BRACKET == c ) {
        	replacementString = XML_GT;  		
        } else if ( APOSTROPHE == c ) {
        	replacementString = XML_APOS; 
        } else if ( DOUBLE_QUOTE == c ) {
        	replacementString = XML_QUOT; 
        } else if (CARRIAGE_RETURN == c) {
        	replacementString = XML_HEX_CR;
        } else if (LINEFEED == c) {
        	replacementString = XML_HEX_LF;
        } else if (TAB == c) {
        	replacementString = XML_HEX_TAB;
		} else if (c < U0020 || c > UD7FF ) {
        	if ((c < UE000 || c > UFFFD)) {
        		replacementString = UNKNOWN_CHAR;
			}
		}
        return replacementString;
    }
    
    /**
     * Convert a string into a form suitable for use in an XML tag.
     * @param msg the string to escape
     * @return an XML escaped string
     */
    public static String escapeXMLString(String msg){
    	StringBuffer replaceString = new StringBuffer();
        // A null msg yields an empty string, not null.
        if (msg != null) {   
	        StringCharacterIterator iter = new StringCharacterIterator(msg);
			char c = iter.first();
	        while (c != CharacterIterator.DONE) {
	            String replacementString = getXMLEscapeIfNeeded(c);
	            if (replacementString == null ) {
	            	replaceString.append(c);
	            } else {
	            	replaceString.append(replacementString);
	            }
				c = iter.next();
	        }
        }
        
		return replaceString.toString();
    }
    
    /**
     * Takes a string to be escaped for XML and breaks it into
     * chunks no larger than the maxChunkLen. Each element of
     * the returned array is a string that contains a chunk
     * of the escaped string. The whole of each string is the
     * escaped string.
     *   
     * Note:  this can only be used when you need each chunk to
     * be escaped completely (such as in the case of logger
     * extended data/message cbe logging). You can not use
     * the returned chunks in a string buffer and get the same
     * results.
     * 
     * @param msg the string to escape
     * @param maxChunkLen the maximum length of a chunk
     * @return an array of chunks of the string msg
     */
    public static String[] escapeXMLChunks(String msg, int maxChunkLen){
    	List list = new ArrayList();
		// Checked even for a null msg, so a bad length always throws.
		if (maxChunkLen <= 0) throw new IllegalArgumentException("maxChunkLen<=0");
		
    	if (msg != null) {
    		StringBuffer chunk            = new StringBuffer();
        	int 		 currentChunkLen  = 0;
    		
    		StringCharacterIterator iter = new StringCharacterIterator(msg);
    		char c = iter.first();
    		while (c != CharacterIterator.DONE) {
    			String replStr = getXMLEscapeIfNeeded(c);
    			int replLen = 1; // account for the char
    			if (replStr != null) replLen = replStr.length();
    			// A chunk is closed before an escape would cross the limit, so no escape is ever
    			// split. Example: maxChunkLen 5 and "ab&c" give "ab", "&amp;", "c". An escape
    			// longer than maxChunkLen still goes whole into one chunk, which then exceeds the
    			// limit.
    			if ( (currentChunkLen + replLen) > maxChunkLen) {
					list.add(chunk.toString());
    				chunk.setLength(0);
    				// the current char starts the new chunk
    				currentChunkLen = replLen;
    			} else {
    				currentChunkLen += replLen;
    			}
    			if (replStr == null) {
    				chunk.append(c);
    			} else {
    				chunk.append(replStr);
    			}
    			c = iter.next();
    		}
    		// The last chunk is always added, so an empty msg gives one empty string while a null
    		// msg gives an empty array.
    		list.add(chunk.toString());
    	}
    	String [] result = new String[list.size()];
    	return (String[]) list.toArray(result);
    }


   
}
