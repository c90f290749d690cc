/*
 * Loads the settings resource bundle and copies one string per key into public fields for callers
 * to read. The fields are null until loadResources runs. Each assignment asks the bundle for a
 * fixed key, so the bundle must define every key listed. Any exception stops the loading partway
 * and is swallowed, so callers cannot tell whether a field was filled or skipped.
 */
package com.ibm.collaboration.realtime.instant.team.settings;

import java.util.ResourceBundle;

public class TeamSessionsResources {
    /**
     * These fields are public and mutable, and each holds the bundle text for its key after a
     * successful load.
     */
    public String DISABLESENDBUTTON;
    public String ENABLETRANSLATION;
    public String AUTORETRIEVEARCHIVE;
    public String USECOMPRESSION;
    public String BRANDINGIMAGEPATH;
    public String TRANSLATIONSERVERURL;
    public String DISPLAYARCHIVEBUTTON;
    public String USEMILITARYTIME;
    public String TRACEFILEPATH;
    public String DISPLAYHOSTNAME;
    public String DISPlAYWEBCONTENT;
    public String DISPlAYTAGOU;
    public String TAGOUMSG;
    public String USESERVERTIME;
    public String SERVERURL;
    public String PROCESSARCHIVEALERTS;
    public String ENABLETRACING;
    public String USELOCALSETTING;
    public String ENABLEAUTOSIGNIN;
    public String ENABLESINGLEPLACEWINDOW;
    public String ENABLE_PROXY;
    public String ENABLEPLACECONTENTTAB;
    public String ENABLEQRSVIEW;


    public void loadResources() {
        try {
	    	String ITPluginResourcesName = "settings"; //$NON-NLS-1$
	    	ResourceBundle resources;
	    	try {
	    		// getBundle uses the default locale and throws MissingResourceException when no
	    		// bundle of this base name can be found.
	    		resources = ResourceBundle.getBundle(
	    				"com.ibm.collaboration.realtime.instant.team.settings.".concat(ITPluginResourcesName));
	    		}
	    	catch(Exception e){
	    		// If this second lookup also throws, the outer catch takes over, and every field
	    		// keeps its earlier value, which is null on a first call.
	    		resources = ResourceBundle.getBundle(
	    				"com.ibm.collaboration.realtime.instant.team.settings.settings");
	    			}        	
        	
        	


        	// getString throws MissingResourceException for an absent key. Fields assigned before
        	// that key keep their new text, and the ones after it are not set. For example, if
        	// USE_COMPRESSION is missing, only DISABLESENDBUTTON, ENABLETRANSLATION and
        	// AUTORETRIEVEARCHIVE are filled.
        	DISABLESENDBUTTON = resources.getString("DISABLE_SEND_BUTTON"); //$NON-NLS-1$
        	ENABLETRANSLATION = resources.getString("ENABLE_TRANSLATION"); //$NON-NLS-1$
        	AUTORETRIEVEARCHIVE = resources.getString("AUTO_RETRIEVE_ARCHIVE"); //$NON-NLS-1$
        	USECOMPRESSION = resources.getString("USE_COMPRESSION"); //$NON-NLS-1$
        	BRANDINGIMAGEPATH = resources.getString("BRANDING_IMAGE_PATH"); //$NON-NLS-1$
        	TRANSLATIONSERVERURL = resources.getString("TRANSLATION_SERVER_URL"); //$NON-NLS-1$
        	DISPLAYARCHIVEBUTTON = resources.getString("DISPLAY_ARCHIVE_BUTTON"); //$NON-NLS-1$
        	USEMILITARYTIME = resources.getString("USE_MILITARY_TIME"); //$NON-NLS-1$
        	TRACEFILEPATH = resources.getString("TRACE_FILE_PATH"); //$NON-NLS-1$
        	DISPLAYHOSTNAME = resources.getString("DISPLAY_HOST_NAME"); //$NON-NLS-1$
        	// Bundle keys match case exactly, so the bundle must contain this key with the
        	// lowercase l as written.
        	DISPlAYWEBCONTENT = resources.getString("DISPlAY_WEB_CONTENT"); //$NON-NLS-1$
        	USESERVERTIME = resources.getString("USE_SERVER_TIME"); //$NON-NLS-1$
        	// The assignments do not follow the field declaration order: USESERVERTIME is set
        	// before DISPlAYTAGOU. This order decides which fields are filled when a key is
        	// missing.
        	DISPlAYTAGOU = resources.getString("DISPlAY_TAG_OU"); //$NON-NLS-1$
        	TAGOUMSG = resources.getString("TAG_OU_MSG"); //$NON-NLS-1$
        	SERVERURL = resources.getString("SERVER_URL"); //$NON-NLS-1$
        	PROCESSARCHIVEALERTS = resources.getString("PROCESS_ARCHIVE_ALERTS"); //$NON-NLS-1$
        	ENABLETRACING = resources.getString("ENABLE_TRACING"); //$NON-NLS-1$
        	USELOCALSETTING = resources.getString("USE_LOCAL_SETTING"); //$NON-NLS-1$
        	ENABLEAUTOSIGNIN = resources.getString("ENABLE_AUTO_SIGNIN"); //$NON-NLS-1$
        	ENABLESINGLEPLACEWINDOW = resources.getString("ENABLE_SINGLE_PLACE_WINDOW"); //$NON-NLS-1$
			// This key and the two after it use names without inner underscores, so the bundle
			// must spell them the same way.
			ENABLE_PROXY = resources.getString("ENABLE_PROXY"); //$NON-NLS-1$
			ENABLEPLACECONTENTTAB = resources.getString("ENABLEPLACECONTENTTAB"); //$NON-NLS-1$
        	ENABLEQRSVIEW = resources.getString("ENABLEQRSVIEW"); //$NON-NLS-1$

          	 
        }catch (Exception e) {
            //Perhaps there should be debug messages...
        }
    }
}
