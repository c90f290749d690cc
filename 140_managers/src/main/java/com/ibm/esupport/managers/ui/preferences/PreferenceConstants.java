/*
 * Holds string constants shared by the preference code: store keys for the agent manager and run
 * options, system property names, operating system and administrator user values, script file
 * names and path separators. It has no logic, and PreferenceInitializer sets defaults for the
 * agent manager keys.
 */
package com.ibm.esupport.managers.ui.preferences;

import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

/**
 * Constant values used in the preference pages, or at the project level in workflow preferences or project preferences
 */
public class PreferenceConstants 
{
	public static final String ENABLE_REMOTE_ACCESS = "enableRemoteAccess";
	public static final String RUN_IN_BACKGROUND = "runInBackground";
	public static final String AGENT_MGR_HOSTNAME = "agentManagerHostNamePreference";
	public static final String AGENT_MGR_PORT = "agentManagerPortPreference";
	public static final String AGENT_MGR_USERNAME = "agentManagerUserNamePreference";
	public static final String AGENT_MGR_PASSWORD = "agentManagerPasswordPreference";
	public static final String REGISTER_WITH_AGENT_MANAGER = "registerWithAgentManager";
	public static final String AGENT_MGR_FEATURE = "agentManagerFeaturePreference";
	public static final String AGENT_CONNECT_TIMEOUT = "agentConnectTimeout";
	
	public static final String BASE_DIR	= "rcp.data";
	public static final String INST_DIR = "rcp.home";
	
	/**
	 * The standard Java system property key whose value is the operating system name.
	 */
	public static final String OS_NAME = "os.name";			//$NON-NLS-1$
	public static final String OS_WIN = "Windows";
	
	public static final String WIN_GUID_SCRIPT	= "createGUID.bat";
	public static final String UNIX_GUID_SCRIPT	= "createGUID.sh";
	
	public static final String WIN_ADMIN_USER = "Administrator";
	public static final String UNIX_ADMIN_USER = "root";
	/**
	 * The Java literal is two backslash characters, so as a regular expression it matches one
	 * literal backslash.
	 */
	public static final String BACK_SLASH = "\\\\";
	public static final String SLASH = "/";
	
	public final static String PREFS_PAGE_DESCRIPTION = UIStrings.PreferenceConstants_PREFS_PAGE_DESCRIPTION;
}
