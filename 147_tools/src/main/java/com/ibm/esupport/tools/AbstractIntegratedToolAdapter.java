/*
 * Holds the perspective and view identifiers for integrated tools in plain fields, while
 * launching, terminating, visibility and parameter validation are left to subclasses.
 */
package com.ibm.esupport.tools;

public abstract class AbstractIntegratedToolAdapter extends AbstractAdapter implements IToolAdapterForIntegratedTools,
        IToolParameterValidator {    
    /**
     * Stays null until setPerspectiveId is called.
     */
    protected String perspectiveId;
    protected String viewId;
        
    public void setPerspectiveId(String perspectiveId) {
        this.perspectiveId = perspectiveId;
    }
    
    public String getPerspectiveId() {
        return perspectiveId;
    }
    
    public void setViewId(String viewId) {
        this.viewId = viewId;
    }
    
    public String getViewId() {
        return viewId;
    }
}
