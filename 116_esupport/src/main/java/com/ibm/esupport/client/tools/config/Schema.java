package com.ibm.esupport.client.tools.config;

/**
 * Element and attribute names of the tool extension point schema. Each value is used to look up
 * configuration elements and attributes, so it must match the schema text exactly.
 */
class Schema {	
	// Extension point schema string constants
	
	protected static final String ContextPath_Attribute = "contextPath"; //$NON-NLS-1$

	// For WebBased and Integrated Tool - element names
	protected static final String WebBased_Tool = "webbased_tool"; //$NON-NLS-1$
	protected static final String Integrated_Tool = "integrated_tool"; //$NON-NLS-1$
	
	// For WebBased and Integrated Tool - attribute names
	protected static final String ToolName_Attribute = "toolName"; //$NON-NLS-1$
	
	// For WebBased and Integrated Tool - child element
	protected static final String Tool_Descriptor_Element = "tool_descriptor"; //$NON-NLS-1$
	protected static final String ToolLaunchCheatsheet_Attribute = "toolLaunchCheatsheet"; //$NON-NLS-1$
	protected static final String Swentity_Assn_Element = "swentity_assn"; //$NON-NLS-1$
	
	
	// type attribute values
	protected static final String Url_Type = "url"; //$NON-NLS-1$
	protected static final String File_Type = "file"; //$NON-NLS-1$
	protected static final String UrlVar_Type = "url_var"; //$NON-NLS-1$
	protected static final String FileVar_Type = "file_var"; //$NON-NLS-1$
	/**
	 * Names the attribute that takes one of the four type values above.
	 */
	protected static final String Type_Attribute = "type"; //$NON-NLS-1$
	protected static final String Name_Attribute = "name"; //$NON-NLS-1$
	
	// For Standalone Tool - element names
	protected static final String Output_Descriptor = "output_descriptor"; //$NON-NLS-1$	
	protected static final String Input_Descriptor = "input_descriptor"; //$NON-NLS-1$
	protected static final String Description = "description"; //$NON-NLS-1$
	protected static final String Requirement = "requirement"; //$NON-NLS-1$
	
	// For Standalone Tool - attribute names
	protected static final String ValidClassName_Attribute = "validClassName"; //$NON-NLS-1$	
	
	/**
	 * Element name for a standalone tool. It sits beside the WebBased_Tool and Integrated_Tool
	 * element names.
	 */
	protected static final String StandAlone_Tool = "standalone_tool";   //$NON-NLS-1$
	
	protected static final String CommandLine_Attribute = "commandLine"; //$NON-NLS-1$
	protected static final String ImplClassName_Attribute = "implClassName"; //$NON-NLS-1$
	protected static final String AllowMultiple_Attribute = "allowMultiple"; //$NON-NLS-1$
	protected static final String IconPath_Attribute = "iconPath";   //$NON-NLS-1$
	protected static final String PerspectiveId_Attribute = "perspectiveId";   //$NON-NLS-1$
	protected static final String ViewId_Attribute = "viewId";   //$NON-NLS-1$
	protected static final String HasEditors_Attribute  = "hasEditors"; //$NON-NLS-1$ 
	
	/**
	 * Used both as an attribute, naming a runtime default provider class, and as a child element
	 * holding a literal default. StringInputDescriptor reads it both ways.
	 */
	protected static final String Default_Value =  "default_value";   //$NON-NLS-1$
	/**
	 * Same string as Label_Attribute. Changing one leaves the other as "label".
	 */
	protected static final String Option_Label = "label";   //$NON-NLS-1$
	protected static final String Option_Value = "value";   //$NON-NLS-1$
	protected static final String Parameter_Option = "parameter_option";   //$NON-NLS-1$
	
	// attributes
	protected static final String Required_Attribute = "required";   //$NON-NLS-1$
	protected static final String FormatString_Attribute = "formatString";   //$NON-NLS-1$
	protected static final String Label_Attribute = "label";   //$NON-NLS-1$
	
	// scalar input element types
	protected static final String Boolean_Input = "boolean_input";   //$NON-NLS-1$
	protected static final String Integer_Input = "integer_input";   //$NON-NLS-1$
	/**
	 * An attribute of string_input, not an element type. Its value is parsed as an integer.
	 */
	protected static final String Length_Attribute = "length";   //$NON-NLS-1$
	protected static final String String_Input = "string_input";   //$NON-NLS-1$
	
	// selection input element types
	protected static final String Combo_Input = "combo_input";   //$NON-NLS-1$
	protected static final String Radio_Input = "radio_input";   //$NON-NLS-1$
	protected static final String List_Input = "list_input";   //$NON-NLS-1$
	/**
	 * An attribute of the selection inputs listed above, not an element type.
	 */
	protected static final String Separator_Attribute = "separator";   //$NON-NLS-1$
	
	// other types
	protected static final String File_Input = "file_input";   //$NON-NLS-1$
	/**
	 * Attributes of file_input that mark it as an output or as a directory.
	 */
	protected static final String Output_Attribute  = "output";   //$NON-NLS-1$
	protected static final String Directory_Attribute = "directory";    //$NON-NLS-1$
	
	// help documentation
	protected static final String ContextHelp = "contextHelp"; //$NON-NLS-1$
	protected static final String ContextId_Attribute = "contextId"; //$NON-NLS-1$
	protected static final String Context = "context";  //$NON-NLS-1$
	protected static final String Topic = "topic"; //$NON-NLS-1$
	protected static final String Href_Attribute = "href";  //$NON-NLS-1$
	protected static final String Help_Attribute = "help";  //$NON-NLS-1$	
}
