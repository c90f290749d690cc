/*
 * Picks the group size strategy for a community. The batch size lookup is used only when the
 * provider is Sametime and the parsed server version is at least 8520. The per-group content
 * lookup is used in every other case, including unknown or unparsable versions.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class SubscribableGroupSizeGetterFactory {
    private final static String PROVIDER_TYPE_SAMETIME = "Sametime";
    private final static Logger logger = Logger.getLogger(SubscribableGroupSizeGetterFactory.class.getName());
    
	/**
	 * Without a community ID, this always returns the content lookup variant.
	 */
	public static SubscribableGroupSizeGetter getPublicGroupSizeGetter() {
		return new SubscribableGroupSizeGetter2();
	}
	
	/*
	 * Returns a SameTime 8.5.2 implementation if the server is 8.5.2 or newer, otherwise
	 * returns the current default implementation
	 */
    public static SubscribableGroupSizeGetter getPublicGroupSizeGetter(String communityId) {
        SubscribableGroupSizeGetter getter = null;
        
        CommunityInternal comm = CommunityUtil.getCommunity(communityId);
        String provider = comm.getProviderId();
        
        if (PROVIDER_TYPE_SAMETIME.equalsIgnoreCase(provider)) {
        	String serverVersion = comm.getServerVersion();
            if (! "unknown".equals(serverVersion)) {
                try {
                	// Takes the text after the first comma as the version number; with no comma,
                	// indexOf gives -1, so the whole string is parsed. A version ending in ",8520"
                	// gives 8520 and selects the size lookup.
                	int strPos = serverVersion.indexOf(",") + 1; 
                    int serverVer = Integer.parseInt(serverVersion.substring(strPos));
                    if (serverVer >= 8520) {
                        getter = new SubscribableGroupSizeGetter();
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine(NLS.bind(LogMessages.usingGroupSizeLookup, serverVer));
                        }
                    } else {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine(NLS.bind(LogMessages.usingGroupContentLookupOldServer, serverVer));
                        }
                    }
                } catch (NumberFormatException e) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(NLS.bind(LogMessages.usingGroupContentLookupUnparsableServer, serverVersion));
                    }
                }
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LogMessages.usingGroupContentLookupUnknownServer);
                }
            }
        } else {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(NLS.bind(LogMessages.usingGroupContentLookupUnknownProvider, comm.getProviderId()));
            }
        }
        
    	// Every path that did not set getter ends here, so the method never returns null.
    	if (getter == null) {
            getter = new SubscribableGroupSizeGetter2();
    	}
        return getter;
    }
}
