/*
 * Exposes a list of community configurations and their single config file.
 */
package com.ibm.collaboration.realtime.im.community.config;

import java.io.File;
import java.util.List;

public interface CommunityConfigManager {
   public List<CommunityConfig> getCommunityConfigs();
   public File getCommunityConfigFile();
}
