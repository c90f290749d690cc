/*
 * Maps the type and contentType strings of parameter elements to int codes, ignoring case;
 * parameter types use 0x01 to 0x06 and content types 0x65 to 0x67, so the two sets never share a
 * value.
 */
package com.ibm.esupport.client.tools;

public abstract class ParameterType {

	// Parameter types
	public final static int BOOLEAN_PARM = 0x01;
	public final static int INTEGER_PARM = 0x02;
	public final static int STRING_PARM = 0x03;
	public final static int ENUM_PARM = 0x04;
	public final static int MULTIVALUE_PARM = 0x05;
	public final static int FILEPATH_PARM = 0x06;
	
	

	// Content types
	public final static int TEXT_CONTENT = 0x65;
	public final static int XML_CONTENT = 0x66;
	public final static int HTML_CONTENT = 0x67;

	
	//Converts string type to an integer value
	public static int internType(String type) throws ConfigurationException {
		// Lowercasing first makes "FilePath" match "filepath" and yield FILEPATH_PARM (0x06); the
		// argument must not be null.
		String typeLower = type.toLowerCase();
		int intType;
		if(typeLower.equals("boolean")) {
			intType = BOOLEAN_PARM;
		}
		else if(typeLower.equals("integer")) {
			intType = INTEGER_PARM;
		}
		else if(typeLower.equals("string")) {
			intType = STRING_PARM;
		}
		else if(typeLower.equals("enum")){
			intType = ENUM_PARM;
		}
		else if(typeLower.equals("multivalue")){
			intType = MULTIVALUE_PARM;
		}
		else if(typeLower.equals("filepath")){
			intType = FILEPATH_PARM;
		}else {
			// Any other word rejects the descriptor with ConfigurationException.
			throw new ConfigurationException("Invalid parameter type");
		}
		return intType;
	}
	

	
	//Converts content type to an integer value
		public static int internContentType(String contentType) throws ConfigurationException {
			// Same scheme for MIME-style values: "Text/HTML" lowercases to "text/html" and yields
			// HTML_CONTENT (0x67); anything else throws.
			String typeLower = contentType.toLowerCase();
			int intType;
			if(typeLower.equals("text/plain")) {
				intType = TEXT_CONTENT;
			}
			else if(typeLower.equals("text/xml")) {
				intType = XML_CONTENT;
			}
			else if(typeLower.equals("text/html")) {
				intType = HTML_CONTENT;
			}
			
			else {
				throw new ConfigurationException("Invalid content type");
			}
			return intType;
		}
}
