/*
 * Supplies a community config file, is told after a manager saves, and resets the file.
 */
package com.ibm.collaboration.realtime.im.community.config;

import java.io.File;

public interface CommunityConfigProvider {
   public File getCommunityConfigFile();

   public void communityConfigSaved(CommunityConfigManager communityConfigManager);

   public void resetCommunityConfigFile();
}
