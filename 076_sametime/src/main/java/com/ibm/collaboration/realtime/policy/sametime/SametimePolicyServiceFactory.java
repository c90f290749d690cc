/*
 * Creates and caches one SametimePolicyService per RtcSession and drives its initialisation from
 * sign-in events. On first request the factory registers for sign-in events, stores the RtcSession
 * as a property of the Sametime session, and builds the service with default policies parsed from
 * an XML file. It then calls init right away if the session is already signed in. signedIn
 * initialises a cached service, and signedOut drops it, so the next request builds a fresh one.
 * The constructor publishes itself as the static instance used by other classes in the plugin.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.IPolicyService;
import com.ibm.collaboration.realtime.policy.IPolicyServiceFactory;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.lotus.sametime.core.comparch.STSession;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.xml.sax.InputSource;

public class SametimePolicyServiceFactory implements IPolicyServiceFactory, SigninListener{
	/**
	 * The property key under which the RtcSession is stored on the STSession.
	 */
	final static String SESSION_PROP_RTC = "rtcsession";
    private final Map<RtcSession, SametimePolicyService> svcCache =
        new HashMap<RtcSession, SametimePolicyService>();
    /**
     * Holds the most recently constructed factory; it stays null until a factory is created.
     */
    private static SametimePolicyServiceFactory instance;
    private static final String DEFAULT_POLICIES_FILE = "policies.xml";
    
    private static final Logger _logger = Logger.getLogger(SametimePolicyServiceFactory.class.getPackage().getName());

    public SametimePolicyServiceFactory() {
    	instance = this;
    }

    /**
     * For other services in this plugin to get a hold on the factory.
     */
    protected static SametimePolicyServiceFactory getInstance() {
    	return instance;
    }
        
    /**
     * A null session returns null without creating anything.
     */
    public synchronized IPolicyService getPolicyService(RtcSession rtcsession) {
        IPolicyService svc = svcCache.get(rtcsession);
        if (svc == null && rtcsession != null) {
        	// Save in the cache and listen for signin and signout so that we can init the service
            rtcsession.addSigninListener(this);
        	setSessionProperties((STSession)rtcsession.getProtocolSession(), rtcsession);
            CommunityInternal community = CommunityUtil.getCommunityByRtcSession(rtcsession);
            svc = new SametimePolicyService(community, loadDefaultPolicies());
            // A session that is not yet signed in is initialised later by signedIn.
            if(rtcsession.isSignedIn())
            	((SametimePolicyService)svc).init();
            // Cached only after construction, so the default-policy file is read once per new
            // session entry.
            svcCache.put(rtcsession, (SametimePolicyService) svc);
        }
        return svc;
    }

    private void setSessionProperties(STSession session, RtcSession rtc) {
        //cache the RTC session
        session.setSessionProperty(SESSION_PROP_RTC, rtc);
    }

	public synchronized void signedIn(SigninEvent evt) {
    	RtcSession rtcSess = evt.getSession();
        SametimePolicyService svc = 
        	svcCache.get(rtcSess);
        if (svc != null)
        	svc.init();
    }

	public synchronized void signedOut(SigninEvent evt) {
    	RtcSession rtcSess = evt.getSession();
        // After sign-out the service is forgotten, and a later request rebuilds it from the
        // defaults.
        svcCache.remove(rtcSess);
    }
	
	/**
	 * Never returns null: a missing file or a parse failure yields an empty list, and exceptions
	 * are logged at INFO.
	 */
	private List<Policy> loadDefaultPolicies(){
		List<Policy> policies = null;
		InputStream in = getDefaultPoliciesInputStream();
		
		try {
			if (in != null){
		    	// The file is decoded as UTF-8 no matter what encoding its XML declaration names.
		    	InputStreamReader isr = new InputStreamReader(in, "UTF8");
		    	InputSource is = new InputSource(isr);
		    	DefaultPolicyParser parser = new DefaultPolicyParser();
		    	parser.parse(is);
		    	policies = parser.getDefaultPolicies();
			} else {
				if (_logger.isLoggable(Level.FINE))
					_logger.fine(LogMessages.SametimePolicyServiceFactory_4 + DEFAULT_POLICIES_FILE);
			}
		} catch (Exception e) {
			_logger.log(Level.INFO, LogMessages.SametimePolicyServiceFactory_3, e);
		} finally {
			// The stream is closed on every path, and any failure to close is logged at FINE only.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					_logger.log(Level.FINE, LogMessages.SametimePolicyServiceFactory_3, e);
				}
			}
		}
		return policies != null? policies : new ArrayList<Policy>();
	}
	
	/**
	 * Get default policy input stream, in the precedence given below
	 * @return default policies InputStream as described below
	 * 
	 * 1. $HOME\policies.xml
	 * 2. <installfolder>\policies.xml
	 * 3. Policy file that came with the plugin (plugin.jar\policies.xml)
	 */
    private InputStream getDefaultPoliciesInputStream() {

		InputStream in = null;
		// Any exception stops the search and returns the stream found so far, which may be null.
		try {
			String userHome = System.getProperty("user.home");
			StringBuilder userHomePoliciesPath = new StringBuilder(userHome).append(File.separator).append("policies.xml");
			
			File userPolicies =new File(userHomePoliciesPath.toString());
			// A file in the user home wins even when the install folder also has one.
			if(userPolicies!=null && userPolicies.exists()) {
				in = getInputStream(userPolicies);
				if (_logger.isLoggable(Level.FINE))
					_logger.fine(LogMessages.SametimePolicyServiceFactory_6 + userHomePoliciesPath.toString());
			} else {
				Location loc = Platform.getInstallLocation();
				// Builds the path from the URL's file part of the install location.
				URL url = loc.getURL();
				String instPath = url.getFile();
				StringBuilder policyFilePath = new StringBuilder(instPath).append(File.separator).append("policies.xml");
				
				File instPolicies = new File(policyFilePath.toString());
				// When neither file exists, the policies.xml packaged in the plugin bundle is
				// used.
				if(instPolicies != null && instPolicies.exists()) {
					in = getInputStream(instPolicies);
					if (_logger.isLoggable(Level.FINE))
						_logger.fine(LogMessages.SametimePolicyServiceFactory_7 + policyFilePath.toString());
				} else {
					in = getInputStream(DEFAULT_POLICIES_FILE);
					if (_logger.isLoggable(Level.FINE))
						_logger.fine(LogMessages.SametimePolicyServiceFactory_8);
				}
			} 
		}catch (Exception e) {
			// Logged at INFO, and the caller then falls back to an empty policy list.
			if (_logger.isLoggable(Level.INFO))
				_logger.log(Level.INFO, LogMessages.info_SametimePolicyServiceFactory_9, e);
		}
		return in;
	}
	
	private InputStream getInputStream(File f) throws IOException {
		BufferedInputStream fis = null;
		// Returns null for a file that has disappeared since the caller checked it.
		if(f.exists()) {
			fis = new BufferedInputStream(new FileInputStream(f));
		}
		return fis;
	}

	private InputStream getInputStream(String p) throws IOException {
		
		InputStream in = null;
		Path xmlPath = new Path(p);
		
		// FileLocator.find returns null when the bundle has no such entry, and this method then
		// returns null.
		URL url = FileLocator.find(Platform.getBundle("com.ibm.collaboration.realtime.policy.sametime"), xmlPath, null);
        if (url != null) {
            in = url.openStream();
        }
        return in;
	}
}
