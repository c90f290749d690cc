package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.community.internal.config.CommunityConfigParser;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.xml.sax.InputSource;

/**
 * Holds per-host community configuration overrides read from community-overrides.xml.
 */
public class CommunityOverrideMgr {

	private final static String COMMUNITY_OVERRIDES_FILE = "community-overrides.xml";

	private final static Logger logger = Logger
			.getLogger(CommunityOverrideMgr.class.getPackage().getName());

	/**
	 * Keyed by host, so a later entry for the same host replaces an earlier one.
	 */
	private final HashMap<String, CommunityConfig> configOverrides = new HashMap<String, CommunityConfig>();

	static private CommunityOverrideMgr helper = new CommunityOverrideMgr();

	/**
	 * Default Constructor. Should use static getInstance for retreival of this
	 * class.
	 */
	private CommunityOverrideMgr() {
	}

	/**
	 * Retreives the Singleton reference of this class.
	 * 
	 * @return Singleton reference of this class.
	 */
	public static CommunityOverrideMgr getInstance() {
		return helper;
	}

	/**
	 * Load the community-overrides.xml file. If this file is not present the
	 * HashMap remains unpopulated.
	 * 
	 */
	void loadCommunityOverrides() {

		InputStream in = this.getCommunityOverridesInputStream();

		if (in != null) {
			try {
				// Decoded as UTF-8 regardless of the platform's default encoding.
				final InputStreamReader rdr = new InputStreamReader(in, "UTF8");
				final InputSource inputSource = new InputSource(rdr);
				CommunityConfigParser tc = new CommunityConfigParser();
				tc.parse(inputSource);
				List<CommunityConfig> communities = tc.getCommunityConfigs();
				for(CommunityConfig comm:communities) {
					if(logger.isLoggable(Level.INFO))
						logger.log(Level.INFO,LogMessages.CommunityHelper_2+comm.getHost());
					
					this.configOverrides.put(comm.getHost(), comm);
				}
			} catch (Exception e) {
				logger.log(Level.INFO,LogMessages.err_exParsingCommunityOverrides,e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do if the close fails
				}
			}
		} else {
			if(logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CommunityHelper_3+COMMUNITY_OVERRIDES_FILE);
			}				
		}
	}
	
	/**
	 * Return a CommunityConfig for a specific host
	 * 
	 * @param host
	 * @return
	 */
	public CommunityConfig getOverride(String host) {
		// Null when the host has no override or when loading has not run.
		return this.configOverrides.get(host);
	}

	/**
	 * Locates the community overrides file in the user home directory, the
	 * install path or the plugin bundle.
	 * 
	 * @return InputStream to the community overrides file.
	 */
	private InputStream getCommunityOverridesInputStream() {

		InputStream is = null;

		try {

			// Check ${user.home}
			String home = System
					.getProperty("user.home");
			String userHome = home + File.separator + COMMUNITY_OVERRIDES_FILE;
			File f = new File(userHome);
			if (f != null && f.exists()) {
				is = getInputStream(f);
				if(logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.CommunityHelper_5+userHome);
			} else {
				// Check installPath
				String installPath = OSUtils.getInstallPath();
				String installFile = installPath + File.separator+ COMMUNITY_OVERRIDES_FILE;
				File f1 = new File(installFile);
				if (f1 != null && f1.exists()) {
					is = getInputStream(f1);
					if(logger.isLoggable(Level.FINE))
						logger.fine(LogMessages.CommunityHelper_6+installFile);
				} else {
					is = getInputStream(COMMUNITY_OVERRIDES_FILE);
					// Logged even when the bundle has no such resource and the stream is null.
					logger.fine(LogMessages.CommunityHelper_7);
				}
			}
		} catch (Exception e) {
			// Any failure while locating the file yields null, the same result as a missing file.
			logger.log(Level.INFO,LogMessages.err_exLocatingCommunityOverrides,e);
		}
		
		return is;
	}

	private InputStream getInputStream(File file) throws IOException {
		BufferedInputStream input = null;
		// Returns null if the file no longer exists.
		if (file.exists()) {
			input = new BufferedInputStream(new FileInputStream(file));

		}
		return input;
	}

	/*
	 * Get an input stream from a resource
	 */
	private InputStream getInputStream(String filename) throws IOException {
		InputStream input = null;
		Path path = new Path(filename);
		// Null when the bundle has no such entry.
		URL url = FileLocator.find(
				CommunityPlugin.getDefault().getBundle(), path, null);
		if (url != null) {
			input = url.openStream();
		}

		return input;
	}
}
