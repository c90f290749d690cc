/*
 * Holds log message texts as public static String fields that Eclipse NLS fills from the
 * logmessages properties bundle when the class is first loaded. Each field name must match a key
 * in that bundle. Callers such as CapabilityServiceImpl read the fields directly or pass them to
 * NLS.bind to fill in arguments.
 */
package com.ibm.collaboration.realtime.core.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Loadable String class for log msgs.
 * 
 * 
 */
public class LogMessages extends NLS
{
	/**
	 * Bundle base name; NLS resolves it as logmessages.properties, plus locale variants, under
	 * this package path.
	 */
	private static final String BUNDLE_NAME =
			"com.ibm.collaboration.realtime.core.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private LogMessages()
	{
		// Do not instantiate
	}

	/**
	 * Runs once at class load, before any field is read, and assigns each static String from the
	 * bundle key of the same name. A field with no matching key gets an NLS missing-message text
	 * rather than null.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
	
	// AudioCache
	//----------------------------------------
	public static String AudioCache_0;

	// AudioManager
	//----------------------------------------
	public static String AudioManager_1;
	public static String AudioManager_2;
	public static String AudioManager_4;
	public static String AudioManager_6;
	public static String AudioManager_7;

	// CapabilityServiceImpl
	//----------------------------------------
	public static String CapabilityServiceImpl_0;
	/**
	 * Passed to NLS.bind with the capability id as its only argument when unregistration finds no
	 * matching entry, so its text can use {0}.
	 */
	public static String CapabilityServiceImpl_2;

	// Common strings
	//----------------------------------------
	public static String exInitingService;
	/**
	 * Bound with the service type by ServiceHub.getServicesByType when creating one of that type's
	 * services throws.
	 */
	public static String exLoadingServiceOfType;
	public static String exCreatingServiceListener;
	public static String exInitingServiceListener;
	public static String exNotifyingServiceListener;
	
	

	// NetUtils
	//----------------------------------------
	public static String NetUtils_1;
	public static String NetUtils_2;

	// PluginConfigHelper
	//----------------------------------------
	public static String PluginConfigHelper_1;
	public static String PluginConfigHelper_10;
	public static String PluginConfigHelper_11;
	public static String PluginConfigHelper_2;
	public static String PluginConfigHelper_3;
	public static String PluginConfigHelper_7;

	// ServiceListenerDescriptor
	//----------------------------------------
	public static String ServiceListenerDescriptor_3;

	// ServiceListenerRegistry
	//----------------------------------------
	public static String ServiceListenerRegistry_1;
	public static String ServiceListenerRegistry_4;

	// ServiceRegistry
	//----------------------------------------
	public static String ServiceRegistry_12;
	public static String ServiceRegistry_15;
	public static String ServiceRegistry_25;
	public static String ServiceRegistry_3;
	public static String ServiceRegistry_32;
	public static String ServiceRegistry_4;
	public static String ServiceRegistry_5;
	public static String ServiceRegistry_6;
	public static String ServiceRegistry_7;
	public static String ServiceRegistry_8;
	public static String ServiceRegistry_9;

	// WindowsServices
	//----------------------------------------
	public static String WindowsServices_1;

	// XmlGenerator
	//----------------------------------------
	public static String XmlGenerator_8;
	
	
	// Service hub messages
	//---------------------------------------- 
	public static String addingLoadOnStartupSvc;
	public static String loadingLoadOnStartupSvc;
	public static String loadingServiceListeners;
	public static String exNotifyingServiceHubListener;
	public static String exLoadingRcpLauncherProps;
	public static String rcpLauncherPropsNotFound;
	public static String loadingSvcImpl;
	public static String initingSvc;
	
	public static String failedToGetNotesUserId;

}
