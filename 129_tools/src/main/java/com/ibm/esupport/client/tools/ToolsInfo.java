package com.ibm.esupport.client.tools;

import java.io.File;

import org.eclipse.core.runtime.Platform;

/**
 * Static helpers for tool paths, registry queries and resource URLs.
 */
public class ToolsInfo {

	/**
	 * Evaluates to "/isav4/tools/TCController".
	 */
	private static String ControllerServletPath = ToolsConfig.WEB_APP_NAMESPACE + ToolsConfig.WEB_FEATURE_NAMESPACE + ToolsConfig.ToolsControllerMappedURL;

	//Base URL used to build tool resource URLs
	private static String FileServerURL = null;		
	
	/**
	 * Returns the Tool controller servlet  path, always URL-relative
	 */
	public static String getToolControllerServletPath(){
		return ControllerServletPath;
	}
	
	public static boolean isToolRegistered(String toolId){
		return ToolsRegistry.getInstance().exists(toolId);
	}
	
	/**
	 * Returns the dir on disk where logs for the tools are written
	 */
	public static File getLogDir(){
		return getStateLocation(ToolsConfig.BUNDLE_ID);
	}
	
	/**
	 * Returns the context path for the given tool. 
	 */
	public static String getToolContextPath(String toolId) throws MissingRegistrationException {
		// An unknown tool id throws MissingRegistrationException.
		return ToolsRegistry.getInstance().lookup(toolId).getContextPath();
	}
	
	public static File getStateLocation(String bundleId){
		return Platform.getStateLocation(Platform.getBundle(bundleId)).toFile();
	}
	
	public static String getFileServerURL(){
		return FileServerURL;
	}

	public static void setFileServerURL(String url){
		FileServerURL = url;
	}
	
	/**
	 * With the file server URL "/files", tool id "t1" and resource "a.txt", the result is
	 * "/files?tid=t1&filename=a.txt". The values are appended as given.
	 */
	public static String getToolResourceURL(String toolId, String resource){
		StringBuffer buf = new StringBuffer(256);
		buf.append(getFileServerURL()).append("?tid=").append(toolId).append("&filename=").append(resource);
		return buf.toString();
	}
	
}
