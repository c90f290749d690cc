/*
 * Wraps one extension configuration element that describes a community config provider. The
 * constructor reads the element's id, its filter and its comma-separated list of community
 * provider types. The provider object itself is created only on the first getConfigProvider call.
 * Callers can use matches to test a provider type against the list and isFiltered to skip entries
 * that do not apply to the current platform.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfigProvider;
import com.ibm.collaboration.realtime.servicehub.IInitializable;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * encapsulate access to object implementing the configuration provider
 *
 */
public class ConfigProviderExt  {
    protected static final Logger logger = Logger.getLogger(ConfigProviderExt.class.getPackage().getName());

    /** Value for provider's 'filter' attribute, which only supports Embedded */
    public static final String EMBEDDED_ONLY_FILTER = "embedded-only";
    /** Value for provider's 'filter' attribute, which only supports Notes */
    public static final String NOTES_ONLY_FILTER = "notes-only";
    /** Value for provider's 'filter' attribute, which only supports Standalone */
    public static final String STANDALONE_ONLY_FILTER = "standalone-only";

    private final String id;
    private final List<String> commProviderTypes;
    IConfigurationElement configElmt;
    private CommunityConfigProvider provider;
    private final String filter;

    public ConfigProviderExt (IConfigurationElement configElmt) {
        this.configElmt = configElmt;
        this.id = configElmt.getAttribute("id");
        this.filter = configElmt.getAttribute("filter");

        String s = configElmt.getAttribute("communityProviderTypes");
        this.commProviderTypes = new ArrayList<String>();
        // Tokens are stored untrimmed and empty tokens are dropped, so "a,,b" yields two entries
        // and "a, b" stores " b", which matches("b") will not find.
        StringTokenizer tokens = new StringTokenizer(s, ",");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            this.commProviderTypes.add(token);
        }
    }

    public String getId() {
        return id;
    }

    public boolean matches(String providerType) {
        boolean matches = false;
        // The loop stops at the first case-insensitive match, so "SAMETIME" matches a stored
        // "sametime"; an empty list never matches.
        for (String commProviderType : this.commProviderTypes) {
            if (providerType.equalsIgnoreCase(commProviderType)) {
                matches = true;
                break;
            }
        }
        return matches;
    }
    
    /**
     * True means the entry should be excluded here. For example, "embedded-only" on a standalone
     * platform or "notes-only" anywhere outside Notes returns true. A null filter or an
     * unrecognised value returns false.
     */
    public boolean isFiltered () {     
        boolean filterIt = false;
        if (filter != null) {
            if (filter.equalsIgnoreCase(EMBEDDED_ONLY_FILTER) && PlatformUtil.isStandalone()) {
                filterIt = true;
            }
            else if (filter.equalsIgnoreCase(STANDALONE_ONLY_FILTER) && !PlatformUtil.isStandalone()) {
                filterIt = true;
            }
            else if (filter.equalsIgnoreCase(NOTES_ONLY_FILTER) && !PlatformUtil.isNotes()) {
                filterIt = true;
            }
        }
        return filterIt;
    }

    /**
     * Synchronized so that concurrent first calls build and init only one instance.
     */
    public synchronized CommunityConfigProvider getConfigProvider () {
        if (provider == null) {
            try {
                provider = (CommunityConfigProvider) configElmt.createExecutableExtension("class");
                // init runs once, right after creation, before the instance is returned or cached
                // for later calls.
                if (provider instanceof IInitializable)
                    ((IInitializable)provider).init();           
            }
            catch (Exception e) {
                // Clears any half-built instance, so this call returns null and the next call
                // tries creating it again.
                provider = null;
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "Unable to create community config provider [" + id + "]", e);
                }
            }        
        }
        return provider;
    }
}
