/*
 * Extends the provider info contract with a reset, a config file built from given config
 * providers, and a config template file.
 */
package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfigProvider;

import java.io.File;
import java.io.IOException;

public interface ICommunityProviderInfo2 extends ICommunityProviderInfo {
   void reset();
   File getCommunityConfigFile(CommunityConfigProvider[] communityConfigProviders)  throws IOException;
   File getCommunityConfigTemplate() throws IOException;
}
