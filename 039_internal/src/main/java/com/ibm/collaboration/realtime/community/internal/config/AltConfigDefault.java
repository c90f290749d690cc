/*
 * Supplies the single built-in AltCommunityConfig standing for the main community config, with the
 * fixed ID "DEFAULT_CONFIG", and it always reports itself enabled. The private constructor means
 * callers obtain it only through getInstance.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig;

/**
 * Default alt community config.  This version represents the main config.
 *
 */

public class AltConfigDefault implements AltCommunityConfig {
    
    private static AltConfigDefault instance = new AltConfigDefault();

    private AltConfigDefault() {};
    
    public static AltConfigDefault getInstance() {
        return instance;
    }
    
    public String getId() {
        return "DEFAULT_CONFIG";
    }

    public String getDescription() {
        return "The defaul community config";
    }

    public boolean isEnabled() {
        return true;
    }

}
