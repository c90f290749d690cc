/*
 * Exposes one shared instance that reads this plug-in's string preferences, keyed by the PROP_
 * constants, from the Eclipse preference service.
 */
package com.ibm.collaboration.realtime.directory.sametime;

import org.eclipse.core.runtime.Platform;

/**
 * The Sametime directory plug-in.
 */
public class SametimeDirectoryPlugin {
    /**
     * Qualifier under which getString looks up every key.
     */
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.directory.sametime"; //$NON-NLS-1$
    
    // Plug-in preference properties
    public static final String PROP_USER_INFO_SERVLET_PATH = "userInfoServletUrl"; //$NON-NLS-1$
    public static final String PROP_QUERY_USER_INFO = "queryUserInfoService"; //$NON-NLS-1$
    public static final String PROP_DIRECTORY_TIMEOUT = "directoryTimeout"; //$NON-NLS-1$
    public static final String PROP_USER_INFO_TIMEOUT = "userInfoTimeout"; //$NON-NLS-1$
    public static final String PROP_ORG_TREE_SVC_IMPL = "orgTreeServiceImpl"; //$NON-NLS-1$
    public static final String PROP_BIND_AS_LOCAL_USER = "bindAsLocalUser"; //$NON-NLS-1$
    public static final String PROP_EXHAUSTIVE_SEARCH = "exhaustiveSearch"; //$NON-NLS-1$

    /**
     * Created eagerly when the class loads, so getDefault never returns null and needs no locking.
     */
    private static final SametimeDirectoryPlugin plugin = new SametimeDirectoryPlugin();

    private SametimeDirectoryPlugin() {
    }

    public static SametimeDirectoryPlugin getDefault() {
        return plugin;
    }
    
    public String getString(String key) {
        // Null contexts make the service search its default scope order; a key set in no scope
        // yields null, because the default value passed is null.
        return Platform.getPreferencesService().getString(PLUGIN_ID, key, null, null);
    }
}
