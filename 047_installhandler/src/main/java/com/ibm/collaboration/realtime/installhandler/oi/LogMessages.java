/*
 * Holds log texts that NLS fills from the oi LogMessages bundle when the class first loads. Each
 * public field takes the value of the bundle key with exactly its name, so renaming a field means
 * renaming its key too.
 */
package com.ibm.collaboration.realtime.installhandler.oi;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS
{
	public static String err_oiInstalledByMsiAlready;
	public static String info_oiIniFileUpdated;
	public static String err_oiIniFileNotFound;
	public static String err_oiIniFileUpdateFailed;
	public static String info_oiComRegistered;
	public static String err_oiCannotComRegister;
	public static String info_oiComUnregistered;
	public static String err_oiCannotComUnregister;
	public static String info_oiRegKeyCreated;
	public static String err_oiRegKeyCreationFailed;
	public static String info_oiRegValueSet;
	public static String err_oiRegValueSettingFailed;
	public static String info_oiRegScriptMerged;
	public static String err_oiCannotMergeRegScript;
	public static String info_oiSkippingUninstallStep;
	
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.installhandler.oi.LogMessages"; //$NON-NLS-1$

	static
	{
		// initialize resource bundle with key-values
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
	
	/**
	 * The private constructor keeps the class a holder of static texts only.
	 */
	private LogMessages() {}
}
