package com.ibm.esupport.client.tools;

/**
 * Shared identifiers and paths for the tools feature.
 */
public class ToolsConfig {


	public static final String ESC_WEBAPP_ID = "isav4";
	public static final String BUNDLE_ID = "com.ibm.esupport.tools.core";

	//The id that can be retrieved from config props
	public static final String NAMESPACE_KEY = "com.ibm.esupport.client.tools";

	// The ID of the extension to bundle-extensions.xml file. 
	public static final String TOOL_REGISTRATION_EXTENSION_ID = "com.ibm.esupport.client.toolConfig";

	// Resource bundles
	public static final String RESOURCE_BUNDLE_NAME = "com.ibm.esupport.client.tools.uiweb.resources.ToolsResources";
	
	//The namespace to the webapp
	public static final String WEB_APP_NAMESPACE = "/" + ESC_WEBAPP_ID;

	//The namespace to the feature
	public static final String WEB_FEATURE_NAMESPACE = "/tools";
	
/* Path to tool viewport JSP */
	public final static String VIEWPORT_PATH = WEB_FEATURE_NAMESPACE + "/renderTool.jsp";

	public final static String REPORTER_PATH = WEB_FEATURE_NAMESPACE + "/renderPDReport.jsp";
	
	public final static String FILENOTFOUND_PATH = WEB_FEATURE_NAMESPACE + "/fileioerror.jsp";
	
	//Implementation related constants
	static final String ToolsControllerMappedURL = "/TCController";
	//The class that extends ToolsRegistryLoader
	static final String DefaultToolsRegistryLoadingStrategy = "com.ibm.esupport.client.tools.ToolsRegistryLoadingStrategy";
}
