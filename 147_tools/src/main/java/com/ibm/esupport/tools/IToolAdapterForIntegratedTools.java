package com.ibm.esupport.tools;

/**
 * A tool adapter for integrated tools is responsible for initializing, hosting
 * and directing a tool.
 * 
 */
public interface IToolAdapterForIntegratedTools extends IToolAdapter {
        
    void setPerspectiveId(String id);
    
    void setViewId(String id);
    
    String getPerspectiveId();

    String getViewId();

    /**
     * AbstractIntegratedToolAdapter does not implement this, so each concrete adapter must supply
     * it.
     */
    void setVisible(boolean visible);
  
}
