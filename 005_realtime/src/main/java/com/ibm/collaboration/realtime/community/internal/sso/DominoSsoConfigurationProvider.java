/*
 * JAAS Configuration that answers only for the name DOMINO_SSO_AUTH_TYPE, returning two REQUIRED
 * entries that both run through the ExtLoginModuleProxy class. Each entry uses the modulePoint
 * option to tell the proxy which module to delegate to: first PreLtpaLoginModule's id, then an id
 * read from the plugin preference notesLtpaLoginModuleId. The order ensures that the account
 * properties written by the pre-module are in place before the second module runs.
 */
package com.ibm.collaboration.realtime.community.internal.sso;

import com.ibm.collaboration.realtime.community.sametime.SametimePlugin;

import java.util.Hashtable;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class DominoSsoConfigurationProvider extends Configuration {
    public static final String DOMINO_SSO_AUTH_TYPE = "ST-DOMINO-SSO";
    private static final String EXT_LOGIN_MODULE_PROXY = "com.ibm.rcp.security.auth.ExtLoginModuleProxy";
    private final static String OPTION_MODULE_POINT = "modulePoint";


    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        AppConfigurationEntry entrys[] = null;
        // Any other name gets null, so this configuration offers no modules for other
        // applications.
        if (name.equals(DOMINO_SSO_AUTH_TYPE)) {

            // add pre-ltpa module
            AppConfigurationEntry preLtpaLoginModuleEntry = getPreLtpaLoginModuleEntry();

            // add ltpa module from preferences
            AppConfigurationEntry ltpaLoginModuleEntry = getLtpaLoginModuleEntry();

            entrys = new AppConfigurationEntry[]{preLtpaLoginModuleEntry, ltpaLoginModuleEntry};
        }
        return entrys;
    }

    /**
     * Nothing is cached, because both entries are rebuilt on each lookup, so there is nothing to
     * reload.
     */
    @Override
    public void refresh() {
    }

    private AppConfigurationEntry getPreLtpaLoginModuleEntry() {
        Hashtable options = new Hashtable(1);
        options.put(OPTION_MODULE_POINT, PreLtpaLoginModule.LOGIN_MODULE_ID);

        return new AppConfigurationEntry(EXT_LOGIN_MODULE_PROXY, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
    }

    private AppConfigurationEntry getLtpaLoginModuleEntry() {
        Hashtable options = new Hashtable(1);
        // Read on every lookup, so a preference change takes effect at the next login; an unset
        // key yields the preference store's default.
        options.put(OPTION_MODULE_POINT, SametimePlugin.getDefault().getPluginPreferences().getString(
                "notesLtpaLoginModuleId"));

        return new AppConfigurationEntry(EXT_LOGIN_MODULE_PROXY, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
    }
}
