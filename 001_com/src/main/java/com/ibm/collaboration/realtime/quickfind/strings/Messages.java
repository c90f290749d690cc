/*
 * Holds the quickfind plug-in's translated strings as public static fields. The static block fills
 * them from the messages bundle through the initializeMessages inherited from RtcMessages. Some
 * values also act as markers: rows whose text or service name equals one of these strings are
 * handled specially by the drop-down code.
 */
package com.ibm.collaboration.realtime.quickfind.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class Messages extends RtcMessages {

    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.quickfind.strings.messages"; //$NON-NLS-1$

    public static String quickfindPlugin_imageDescriptor;
    public static String quickFind_defaultFont;
    
    public static String quickFindQueryListImageGenerator_TreeCollapseImg;
	public static String quickFindQueryListImageGenerator_TreeExpandImg;
    public static String quickFindQueryListImageGenerator_SearchImg;
    public static String upArrowImg;
    public static String downArrowImg;
    public static String searchIcon;
    public static String searchIcon_OneUI;
    
   
    /**
     * QuickFindDropItem compares a result's first text with this value to treat the row as a
     * separator that cannot be selected.
     */
    public static String seperator;
    public static String defaultServiceName;
    public static String defaultDirectoryService;
    /**
     * QuickFindDropListener compares a data-less row's service name with search and cancelSearch
     * to decide whether a click calls searchAll or cancel.
     */
    public static String search;
	public static String searching;
	public static String cancelSearch;
	public static String searchForSingular;
	public static String searchForPlural;
    public static String whatToDo;
	public static String localServices;
	public static String remoteServices;
	public static String supportedResults;
	public static String scrollUp;
	public static String scrollDown;
	public static String chat;
	public static String whatToDo_sut;
	
	public static String ACC_QUICKFIND_FIRSTFOCUS;
	public static String ACC_QUICKFIND_ONEMOREFOCUS;
	
	public static String notLoggedIn;	

	public static String noResults;
	
    
    static {
        // initialize resource bundle
        initializeMessages(BUNDLE_NAME, Messages.class);
    }


    /**
     * Private constructor, since the class only holds static fields.
     */
    private Messages() {}

}
