package com.ibm.esupport.autopd.core.utils;

/**
 * Names and values shared by the local data-collection service, its registries and the
 * product deployment file.
 */
public class AutoPDEsupportConstants {

	/** Bundle ids */
	public static final String COREBUNDLE = "com.ibm.autopd.core"; //$NON-NLS-1$
	public static final String ESUPPORTBUNDLE = "com.ibm.esupport.autopd.core"; //$NON-NLS-1$

	/** Results of the collection service */
	public static final String ACTIVE = "active"; //$NON-NLS-1$
	public static final String SUCCESSFUL = "successful"; //$NON-NLS-1$
	public static final String FAILED = "failed"; //$NON-NLS-1$
	public static final String ISRUNNING = "isRunning"; //$NON-NLS-1$
	public static final String LOCALHOST = "localhost"; //$NON-NLS-1$
	public static final String TRUE = "true"; //$NON-NLS-1$

	/** Request and response messages */
	public static final String ISCOMPLETE = "isComplete"; //$NON-NLS-1$
	public static final String ACTION = "action"; //$NON-NLS-1$
	public static final String VALUE = "value"; //$NON-NLS-1$
	public static final String LABEL = "label"; //$NON-NLS-1$

	/** Properties handed to the collector */
	public static final String INSTANCEAREA = "ISA.instance.area"; //$NON-NLS-1$
	public static final String XPDINSTANCEAREA = "ISA.xpd.instance.area"; //$NON-NLS-1$
	public static final String PMRFILENAME = "autopd.pmr.filename"; //$NON-NLS-1$
	public static final String AUTOPDROOTDIR = "autopd.root.dir"; //$NON-NLS-1$
	public static final String AUTOPDIMPORTDIR = "autopd.import.dir"; //$NON-NLS-1$
	public static final String BASEDIR = "basedir"; //$NON-NLS-1$
	public static final String STOPANT = "autopd.stop"; //$NON-NLS-1$
	public static final String LANG = "lang"; //$NON-NLS-1$
	public static final String COUNTRY = "country"; //$NON-NLS-1$
	public static final String VARIANT = "variant"; //$NON-NLS-1$
	public static final String DATEFORMAT = "yyyyMMdd_HHmmss"; //$NON-NLS-1$

	/** Elements and attributes of the product deployment file */
	public static final String PRODUCT = "product"; //$NON-NLS-1$
	public static final String PID = "pid"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String VERSION = "version"; //$NON-NLS-1$
	public static final String PRODUCTTYPE = "type"; //$NON-NLS-1$
	public static final String MENU = "menu"; //$NON-NLS-1$
	public static final String BUNDLE = "bundle"; //$NON-NLS-1$
	public static final String REQUIREDBUNDLE = "requiredBundle"; //$NON-NLS-1$
	public static final String JARLOCATION = "jarLocation"; //$NON-NLS-1$
	public static final String DEPLOYEMENTTYPE = "deploymentType"; //$NON-NLS-1$
}
