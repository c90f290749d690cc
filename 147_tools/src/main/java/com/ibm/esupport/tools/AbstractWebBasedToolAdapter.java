/*
 * Web tools report that they cannot be terminated, and getToolsURL returns the url field, which
 * this class never assigns.
 */
package com.ibm.esupport.tools;

/**
 * Base class for web tools.
 */
public abstract class AbstractWebBasedToolAdapter extends AbstractAdapter implements IToolAdapterForWebTools,
        IToolParameterValidator {

    protected String url;
    protected String contextPath;

    public boolean canBeTerminated() {
        return false;
    }
    /**
     * Left empty to match canBeTerminated returning false.
     */
    public void terminate() {
        //unsupported
    }
    
    public String getToolsURL() {
        return this.url;
    }
    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

}
