/*
 * Registers the LiveText person actions in the extension registry and removes them again as
 * communities log in and out, and sets up the LiveText wrappers at login. Of the listener
 * callbacks, only handleCommunityLoginEvent acts. On login it runs doLiveTextInitialization and
 * then updateMultiCommunityStatus; on logout it runs only the status update. The static
 * isContributionAdded flag is shared by all instances and keeps adding and removing from
 * repeating. addContribution reads plugin.actions.xml from this bundle through getInputStream and
 * hands it to the registry, and removeContribution finds the resulting extension by id under the
 * popup-menu extension point.
 */
package com.ibm.collaboration.realtime.livetext;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.livetext.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Class to initialize LiveText and manage the person action contributions in response to community logins.
 * 
 */
public class Startup extends MessageEventAdapter implements CommunityListener {

    final static private Logger logger = Logger.getLogger(MessageEventAdapter.class.getPackage()
        .getName());

    /**
     * Resolved relative to this bundle's root by getInputStream, and parsed by the registry as
     * extension XML.
     */
    static final private String DYNAMIC_PLUGIN_XML_FILE = "plugin.actions.xml"; //$NON-NLS-1$
    static final private String POPUPMENU_EXTENSIONPOINT_ID = "org.eclipse.ui.popupMenus"; //$NON-NLS-1$
    /**
     * Id that removeContribution looks up under POPUPMENU_EXTENSIONPOINT_ID when it removes the
     * actions.
     */
    static final private String LIVETEXT_EXTENSION_ID = "com.ibm.collaboration.realtime.livetext.person.actions"; //$NON-NLS-1$

    /**
     * Static so every listener instance sees one state: true after addContribution has been
     * called, false again after removeContribution.
     */
    static private boolean isContributionAdded = false;

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#handleMessageEvent(
     * com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
     */
    public boolean handleMessageEvent(MessageEvent messageEvent) {
        
        // We currently don't process any of the messages that this handles; the work is done in response to
        // CommunityLoginEvents.

        return false;
    }

    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
        // We don't process these.
    }

    /**
     * Event types other than logged in and logged out fall through the switch and change nothing.
     */
    public void handleCommunityLoginEvent(CommunityLoginEvent event) {
        switch (event.getType()) {
        case CommunityLoginEvent.TYPE_LOGGED_IN:
        	// Runs on every login event; this class keeps no guard against repeating the
        	// initialization.
        	doLiveTextInitialization();
            updateMultiCommunityStatus();
            break;
    
        case CommunityLoginEvent.TYPE_LOGGED_OUT:
            updateMultiCommunityStatus();
            break;
        }
    }
    
    /*
     * this method is used to update multi-community status
     */
    private void updateMultiCommunityStatus() {
   	 // Status 0 removes a registered contribution, and 1 or 2 adds one if none is registered; any
   	 // other value leaves the registry as it is.
   	 switch(CommunityUtil.getMultiCommunityStatus()) {
		case 0:
			if(isContributionAdded) {
				removeContribution();
				isContributionAdded = false;
			}
			break;
	
		case 1:
		case 2:
			// Adding also needs enableSametimeLiveText, which is false when unset; removal in case
			// 0 ignores the preference, so switching it off only stops a later add.
			boolean liveTextEnabled = Platform.getPreferencesService().getBoolean(
		            "com.ibm.collaboration.realtime", //$NON-NLS-1$
		            "enableSametimeLiveText", //$NON-NLS-1$ 
		            false, 
		            null);
			if(!isContributionAdded && liveTextEnabled) {
				addContribution();
				isContributionAdded = true;
			}
			break;
		}
	}
       
   private void removeContribution() {
   	if (logger.isLoggable(Level.FINE))
           logger.fine("Remove contribution of person actions for live text."); //$NON-NLS-1$

       // The extension is looked up again at removal instead of being kept from addContribution;
       // if the registry has no such extension, nothing is removed.
       IExtension extension = Platform.getExtensionRegistry().getExtension(POPUPMENU_EXTENSIONPOINT_ID, 
       										        		        LIVETEXT_EXTENSION_ID);
       if (extension != null) {        
       	Platform.getExtensionRegistry().removeExtension(extension, null);
       }
   }

    private void addContribution() {
    	if (logger.isLoggable(Level.FINE))
            logger.fine("Add contribution of person actions for live text."); //$NON-NLS-1$

        // Declared outside the try so the finally block can close it; a failure while closing is
        // swallowed.
        InputStream xmlStream = null;
        try {
            xmlStream = getInputStream(DYNAMIC_PLUGIN_XML_FILE);
            IContributor contributor = ContributorFactoryOSGi.createContributor(Activator
                .getDefault().getBundle());
            ResourceBundle bundle = Platform.getResourceBundle(Activator.getDefault()
                .getBundle());
            // Passing false for persist keeps the contribution out of the registry cache, so it
            // lasts only for this session. The resource bundle lets the XML use translated labels.
            Platform.getExtensionRegistry().addContribution(xmlStream, contributor, false,
                            null, bundle, null);

        } catch (UnsupportedEncodingException e) {
            if (logger.isLoggable(Level.WARNING))
                logger.warning(e.getMessage());
        } catch (IOException e) {
            if (logger.isLoggable(Level.WARNING))
                logger.warning(e.getMessage());
        } finally {
            if (xmlStream != null) {
                try {
                    xmlStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void handleCommunityServiceEvent(CommunityServiceEvent event) {
        // Do nothing.
    }

    public void handleCommunityStatusEvent(CommunityStatusEvent event) {
        // Do nothing
    }

    /**
     * Get xml file for dynamic plugin creation.
     * 
     * @param fileName the name of plugin manifest xml
     * @return the input stream to be passed as content for the new plugin
     * @exception IOException
     */
    private InputStream getInputStream(String fileName) throws IOException {
        InputStream inputStream = null;

        // FileLocator.find returns null when the file is not in the bundle. The method then
        // returns null instead of throwing.
        Path path = new Path(fileName);
        URL url = FileLocator.find(Activator.getDefault().getBundle(), path, null);
        if (url != null) {
            inputStream = url.openStream();
        }

        return inputStream;
    }
    
    private void doLiveTextInitialization() {
    	// Standalone clients follow the user preference, while other clients follow the toolbox
    	// visibility preference. Both preferences are read here, at login.
    	if (PlatformUtil.isStandalone()) {
    		// On the standalone thick-client, it's possible to initialize the LiveText wrappers with the user
    		// preferenced "enableSametimeLiveText" property.
	        boolean liveTextEnabled = Platform.getPreferencesService().getBoolean(
	            "com.ibm.collaboration.realtime", //$NON-NLS-1$
	            "enableSametimeLiveText", //$NON-NLS-1$ 
	            false, 
	            null);
	        
	        if (liveTextEnabled) {
	        	LiveTextUtil.getInstance().liveTextInitialization();
	        }
    		
    	} else {
    		// On the thin-client, initialize the LiveText wrappers if the toolbox icons are visible.
    		boolean toolboxEnabled = Platform.getPreferencesService().getBoolean(
    			"com.ibm.rcp.toolbox.admin", //$NON-NLS-1$
    			"toolboxvisibleMaster",      //$NON-NLS-1$
    			true, 
    			null);
    		
    		// The toolbox preference defaults to true, so with no admin setting the wrappers are
    		// initialized.
    		if (toolboxEnabled) {
            	LiveTextUtil.getInstance().liveTextInitialization();
            } else {
            	if (logger.isLoggable(Level.FINE)) {
            		// The refusal is logged only at FINE, so by default nothing records that
            		// LiveText was skipped.
            		logger.fine(NLS.bind("LiveText :: " + LogMessages.notInitingLiveText, //$NON-NLS-1$
            			"toolboxvisibleMaster"));                      //$NON-NLS-1$
            	}
            }
    	}
    }
}
