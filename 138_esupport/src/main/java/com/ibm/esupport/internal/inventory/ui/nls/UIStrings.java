/*
 * Holds the text shown by the inventory view, such as column headers, scan status words, the view
 * name and the display-failure message. The static block derives the bundle name from this class's
 * package plus ".ui_strings" and has NLS.initializeMessages assign each public static String field
 * from the key with the same name.
 */
package com.ibm.esupport.internal.inventory.ui.nls;

import org.eclipse.osgi.util.NLS;

public class UIStrings extends NLS {

    private static final String PKG;
    private static final String BUNDLE_NAME;

	public static String SwProdInvDisplayFailed;

	public static String nodeValue;
	public static String labeledNodeValue;

	public static String SelectCaseLabel;
	public static String SelectCaseTip;

	public static String HostnameColumn;
	public static String ScanStatusColumn;
	public static String LastScanDate;
	public static String SelectSystemLabel;
	public static String select;
	public static String add;
	public static String ScanComplete;
	public static String ScanError;
	public static String SystemScanningSelection;
	public static String ScanInProgress;
	public static String RemoveSystem;
	public static String StartScan;
	public static String SoftwareData;
	public static String NotAvailable;
	public static String Export;
	public static String Details;
	public static String InventoryViewName;

	public static String CLOSE;
	public static String collectionActive;
	public static String aixIssue;
    static {
        PKG = UIStrings.class.getPackage().getName();
        BUNDLE_NAME = new StringBuffer(PKG)
        .append(".ui_strings")
        .toString();
        // Field names must match bundle keys exactly; a renamed field would no longer receive its
        // text.
        NLS.initializeMessages( BUNDLE_NAME,
                UIStrings.class );

    }
}
