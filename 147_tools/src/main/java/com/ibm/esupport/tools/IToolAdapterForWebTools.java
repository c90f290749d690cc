package com.ibm.esupport.tools;

/**
 * A tool adapter for web based tools is responsible for configuring and initiating a tool that
 * requires an http request
 *
 *
 */
public interface IToolAdapterForWebTools extends IToolAdapter {
    
    /**
     * Returns the url associated with this tool
     */
    String getToolsURL();
    
    /**
     * Sets the context path of the tools webapp.
     */
    void setContextPath(String path);
}
