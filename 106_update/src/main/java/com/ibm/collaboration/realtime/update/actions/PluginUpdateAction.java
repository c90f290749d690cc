/*
 * Base for workbench actions whose enabled state follows server policy, provisioning progress and
 * login events of the default community. init(IAction) disables the proxy action, registers a
 * message listener with MessageProcessor (deferring this until the processor has started) and adds
 * a community listener; dispose undoes all three. Policy messages combine two flags so the action
 * is enabled only when updates are allowed and branding is not entry. Provisioning messages set
 * the enabled state directly.
 */
package com.ibm.collaboration.realtime.update.actions;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;

import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class PluginUpdateAction implements IWorkbenchWindowActionDelegate, IActionDelegate2 {

    static final Logger logger = Logger.getLogger(PluginUpdateAction.class.getName());

    /**
     * Stays null until the message processor has started and registration has run.
     */
    private MessageEventMgr msgEventMgr;
    private IAction proxyAction;
    private CommunityAdapter communityAdapter;
    private MessageProcessorListener startListener;

    public static final String PROVISIONING_IN_PROGRESS = "inProgress";
    public static final String PROVISIONING_COMPLETED  = "completed";
    
    /**
     * Both flags are kept so that whichever policy message arrives last can combine with the
     * other. Both start false, so the action stays disabled until AllowUserPluginUpdates arrives
     * as true.
     */
    private boolean isEntry;
    private boolean allowPluginUpdates;

    public PluginUpdateAction() { }


    public void init(IWorkbenchWindow window) {
    }

    public void dispose() {
        MessageProcessor.getInstance().deRegisterEventListener(
        	MessageEventConstants.PolicyChanged, msgEventMgr);
        MessageProcessor.getInstance().deRegisterEventListener(
        	MessageEventConstants.UpdateProvisioningProgress, msgEventMgr);
        if (startListener != null) {
            MessageProcessor.removeMessageProcessorListener(startListener);
            startListener = null;
        }
        Community comm = CommunityUtil.getDefaultCommunity();
    	comm.removeListener(communityAdapter);
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void init(IAction action) {
    	initMessageEventMgr();
    	
        proxyAction = action;
        // Starts disabled; only later policy or provisioning messages enable it.
        action.setEnabled(false);
        
    	communityAdapter = new CommunityAdapter();
        Community comm = CommunityUtil.getDefaultCommunity();
    	comm.addListener(communityAdapter);
    }
    
    private void initMessageEventMgr() {
        if (!MessageProcessor.isStarted()) {
            // The message processor starts later, from a job: register once it has started.
            startListener = new MessageProcessorListener() {
                public void handleMessageProcessorEvent(MessageProcessorEvent event) {
                    // On an event of type 1 the listener removes itself and clears the field
                    // before retrying, so the retry registers directly instead of adding another
                    // start listener.
                    if (1 == event.getType()) {
                        MessageProcessor.removeMessageProcessorListener(this);
                        startListener = null;
                        initMessageEventMgr();
                    }
                }
            };
            MessageProcessor.addMessageProcessorListener(startListener);
            return;
        }
        msgEventMgr = new MessageEventMgr();
        MessageProcessor.getInstance().registerEventListener(
        	MessageEventConstants.PolicyChanged, msgEventMgr);
        MessageProcessor.getInstance().registerEventListener(
            	MessageEventConstants.UpdateProvisioningProgress, msgEventMgr);
        
    }

    private class MessageEventMgr extends MessageEventAdapter {
    	MessageEventMgr() {
    	}

        /**
         * Returns true when the event matched at least one of the two subscribed names.
         */
        public boolean handleMessageEvent(MessageEvent evt) {
        	boolean handled = false;
        	if (evt.matches(MessageEventConstants.PolicyChanged)) {
            	handlePolicyChanged(evt);
            	handled = true;
        	}

        	if (evt.matches(MessageEventConstants.UpdateProvisioningProgress)) {
            	handleProvisioningProgress(evt);
            	handled = true;
        	}
           return handled;
        }
    }
    
    private void handlePolicyChanged(MessageEvent evt) {
        String communityID = (String) evt.getProperty("connectionUID");
        if ( ! CommunityUtil.isDefaultCommunity(communityID))
        	return;
	
		String policyKey = (String)evt.getProperty("policyKey");

		if ( "BrandingInfo".equals(policyKey)) {
			String val = (String)evt.getProperty("policyValue");
			boolean enable;
			// A policyValue of "Entry" in any case sets isEntry and disables the action whatever
			// allowPluginUpdates is. Any other value enables the action only if updates were
			// already allowed.
			if ( val.compareToIgnoreCase("entry") == 0) {
		    	isEntry = true;
		    	enable = false;
			} else {
		    	isEntry = false;
		    	enable = allowPluginUpdates;
			}
			proxyAction.setEnabled(enable);
		}

		if ( "AllowUserPluginUpdates".equals(policyKey)) {
			Boolean val = (Boolean)evt.getProperty("policyValue");
		    boolean allowed = val.booleanValue();
			boolean enable;
			// A true value enables the action unless an entry branding message came earlier, in
			// which case it stays disabled.
			if ( ! allowed) {
		    	allowPluginUpdates = false;
		    	enable = false;
			} else {
		    	allowPluginUpdates = true;
		    	enable = ! isEntry;
			}
			proxyAction.setEnabled(enable);
		}
    }
    
    private void handleProvisioningProgress(MessageEvent evt) {
    	String state = (String)evt.getProperty("state");
    	// Starts true, so a state other than the two known ones also enables the action.
    	boolean enabled = true;
    	if (state.equalsIgnoreCase(PROVISIONING_IN_PROGRESS)) {
    		enabled = false;
    	} else if (state.equalsIgnoreCase(PROVISIONING_COMPLETED)) {
    		enabled = true;
    	}
    	proxyAction.setEnabled(enabled);
    }
    
    // disables the action on a type 2 login event of the default community
    private class CommunityAdapter extends CommunityListenerAdapter {

    	CommunityAdapter(){
    		
    	}
        public void handleCommunityLoginEvent(CommunityLoginEvent event)
        {
        	// Nothing here re-enables the action; only the policy and provisioning handlers do
        	// that.
        	if (CommunityUtil.isDefaultCommunity(event.getCommunityId())
     			   && 2 == event.getType()) {
        		proxyAction.setEnabled(false);
        	}
        }}
}
