package com.ibm.esupport.service;

/**
 * Identifiers shared by the service bundle. Both extension-point ids are built from BUNDLE_ID, so
 * renaming the bundle changes the ids that contributing plugin markup must declare.
 */
public class ServiceConstants {
    /**
     * ESC Plugin ID
     */
    public static final String BUNDLE_ID = "com.ibm.esupport.service.core";
    /**
     * Extension-point id for Service Providers.
     */
    public static final String ESC_EXTPT_SERVICE_PROV = BUNDLE_ID+".serviceProvider";
    /**
     * Extension-point id for Service Resources.
     */
    public static final String ESC_EXTPT_SERVICE = BUNDLE_ID+".serviceResources";
    /**
     * AutoPD Plugin id
     */
    public static final String ESC_AUTOPD_ID = "com.ibm.autopd.core";
   
    /**
     * AutoPD NL1 Plugin id
     */
    public static final String ESC_AUTOPDNL1_ID = "com.ibm.autopd.core.nl1";
    
    /**
     * AutoPD NL2 Plugin id
     */
    public static final String ESC_AUTOPDNL2_ID = "com.ibm.autopd.core.nl2";
    
    /**
     * AutoPD NL3 Plugin id
     */
    public static final String ESC_AUTOPDNL3_ID = "com.ibm.autopd.core.nl3";
    
    /**
     * AutoPD NL4 Plugin id
     */
    public static final String ESC_AUTOPDNL4_ID = "com.ibm.autopd.core.nl4";

    /**
     * System General Collector identifier.
     */
    public static final String SYS_COL_MENU = "System_General_Collector";
    /**
     * System General Collector label.
     */
    public static final String SYS_COL_LABEL = "System";
}
