package com.ibm.collaboration.realtime.login.internal;

import com.ibm.collaboration.realtime.community.internal.config.CommunityConfigWriter;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfigManager;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfigProvider2;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.util.EncoderDecoder;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Keeps a per-user copy of the community config in the plugin state location. The file is named
 * after the encoded platform user id, and any pending admin reset template is applied when the
 * file is looked up.
 */
public class NotesCommunityConfigProvider implements CommunityConfigProvider2 {
	    
    private static final Logger logger = Logger.getLogger(
        NotesCommunityConfigProvider.class.getPackage().getName());

    /**
     * Returns the current user's community configuration file
     */
    public File getCommunityConfigFile() {
        return getUserCommunityConfigFile();
    }
    
    /**
     * Resets the user's community config by deleting the user's config file
     */
    public void resetCommunityConfigFile() {
    	// The lookup may first apply and remove a pending admin template. The reset therefore also
    	// consumes it.
    	File cfg = getUserCommunityConfigFile();
        if(cfg != null && cfg.exists())
            cfg.delete();
    }

    public void communityConfigSaved(final CommunityConfigManager communityManager) {
    	// don't update the user's config file copy while a user reset is in progress
    	if (LoginMgr.getInstance().isResetUserInProgress()) {
    		return;
    	}
    	File source = communityManager.getCommunityConfigFile();
    	File dest = getUserCommunityConfigFile();
    	// With no platform user id, no per-user copy is made.
    	if (dest == null || source == null) return;
    	try {
    		// Looking up dest may already have replaced it with an admin template. This copy then
    		// overwrites it with the manager's file.
    		FileUtils.copy(source, dest);
    	} catch (IOException exc) {
    		logger.log(Level.INFO, "Unable to create copy of users config file", exc);
    	}

    }
    
    /**
     * Writes the given config as an admin reset template for every user
     * config file in the state location.
     */
    public void saveAdminConfig(CommunityConfig config) {
    	File statePath = LoginActivator.getDefault().getStateLocation().toFile();
    	// Matches every regular .xml file in the state location that is not the admin template of
    	// another file there.
    	File[] files = statePath.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().endsWith(".xml") //$NON-NLS-1$
						&& !(pathname.getName().startsWith("admin-") //$NON-NLS-1$
								&& new File(pathname.getParentFile(), pathname.getName().substring(6)).isFile()))
					return true;
				return false;
			}
    	});
    	// listFiles returns null when the state location is not a readable directory.
    	if (files == null) {
    		return;
    	}
    	for (File f : files) {
    		try {
    	    	if (logger.isLoggable(Level.FINE))
    	    		logger.log(Level.FINE, NLS.bind("Saving per user admin config file for [{0}]", f.getAbsolutePath())); //$NON-NLS-1$
    			// For example, abc.xml gets the template admin-abc.xml. An existing template of
    			// that name is overwritten.
    			File adminConfig = new File(statePath, "admin-"+f.getName()); //$NON-NLS-1$
    			FileOutputStream fos = new FileOutputStream(adminConfig);
    			try {
    			CommunityConfigWriter writer = CommunityConfigWriter.getInstance();
    			List<CommunityConfig> ccList = new ArrayList<CommunityConfig>();
    			ccList.add(config);
    			// Every matched file receives the same single config.
    			writer.writeCommunityConfigs(ccList, 2, fos);
    			} finally {
    				fos.close();
    			}
    		} catch (IOException exc) {
        		logger.log(Level.WARNING, "Exception saving pre user admin config file", exc); //$NON-NLS-1$
    		}
    	}
    }

    /**
     * Returns the current user's community config file in the state location,
     * or null if there is no platform user id.
     */
    private File getUserCommunityConfigFile()
    {
        File ret = null;
        String configName = getCommunityConfigXmlName();
        if (configName != null) {
            File statePath = LoginActivator.getDefault().getStateLocation().toFile();
            ret = new File(statePath, configName);
            // check to see if there is a reset admin config file to replace the
            // current user file.
            if (ret.exists()) {
            	String adminConfigName = "admin-"+configName;
            	File adminConfig = new File(statePath, adminConfigName);
            	if (adminConfig.exists()) {
            		replaceUserConfigWithAdminConfig(ret, adminConfig);
            	}
            }
        }
        return ret;
    }
    
    /**
     * Replaces the user community config file with the admin reset config
     * template and then deletes the template.
     */
    private void replaceUserConfigWithAdminConfig(File userConfig, File adminConfig) {
	  	try {
	    	if (logger.isLoggable(Level.FINE))
	    		logger.fine(NLS.bind("Replacing Notes user community config file [{0}] with admin reset config template [{1}]", userConfig.getAbsolutePath(), adminConfig.getAbsolutePath()));
	    	FileUtils.copy(adminConfig, userConfig);
	    	// Runs only after the copy succeeded. A failed copy keeps the template, so it is tried
	    	// again on the next lookup.
	    	adminConfig.delete();
	    } catch (IOException exc) {
			logger.log(Level.WARNING, "Unexpected exception replacing default config file with admin reset config template", exc); //$NON-NLS-1$
	    }
    }

    /**
     * Returns the file name of the current platform user's community config
     * file, or null if there is no platform user id.
     */
    private String getCommunityConfigXmlName()
    {
    	String configName = null;
    	String nn = PlatformUtil.getPlatformUserId();
    	// A null or empty user id gives a null name, which makes getUserCommunityConfigFile return
    	// null.
    	if (nn != null && nn.length() > 0) {
    		nn = EncoderDecoder.encodeUnd(nn);
    		configName = nn+".xml"; //$NON-NLS-1$
    	}
    	return configName;
    }

}
