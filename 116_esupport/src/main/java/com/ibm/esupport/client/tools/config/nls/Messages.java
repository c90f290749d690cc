/*
 * Localized message strings for the config package. When the class loads, the static initializer
 * calls NLS.initializeMessages, which assigns each public static String field the bundle entry
 * whose key matches the field name. Callers format these strings with Messages.bind, which
 * substitutes {0}-style arguments. For example, Failed_Class_Instantiate is bound to the
 * default_value attribute and string_input element names.
 */
package com.ibm.esupport.client.tools.config.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * This is the base name of the properties bundle that supplies the field values.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.client.tools.config.nls.messages";//$NON-NLS-1$

	public static String Missing_Attribute;
	public static String Require_At_Least_One_Attribute;
	public static String Require_At_Least_One_Of_Three_Attribute;
	public static String Unknown_Child;
	public static String Failed_Class_Instantiate;
	public static String Wrong_Interface_Class;
	public static String Name_Used_Twice;
	public static String Missing_Value;
	public static String Incorrect_Value;
	public static String Unknown_Type;
	public static String Extension_Not_Found;
	public static String Failed_To_Load;
	public static String Wrong_Input_Descriptor;
	public static String URLRequired;
	public static String ConfigurationFailed;
	public static String DuplicatedToolIds;
	public static String NoToolType;
	public static String Reserved_Name_Used;
	public static String Allows_Only_One;
	public static String Get_Tool_Instance_Failed;
	public static String UnknownInputType;
	public static String DirectoryIsNotAllowed;
	public static String IncorrectURL;
	public static String ValueRequired;
	public static String IntegerRequired;
	public static String FileDoesNotExist;
	public static String FileIsUnreadable;
	public static String FileIsExpected;
	public static String DirectoryDoesNotExist;
	public static String DirectoryIsUnreadable;
	public static String DirectoryIsExpected;
	
	static {
		// Field names must match bundle keys exactly; renaming a field without renaming its key
		// leaves it without its text.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
