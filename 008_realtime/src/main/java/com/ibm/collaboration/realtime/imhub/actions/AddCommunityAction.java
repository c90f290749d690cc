/*
 * Opens the add-community dialog and keeps its action enabled only while the multiple-communities
 * policy allows it. Setup happens in stages. init(IAction) runs doInit at once if the
 * MessageProcessor has started, or else waits for its type 1 event. doInit needs the default
 * community; if there is none yet, it waits for a type 1 lifecycle event for that community and
 * finishes the setup in a system Job. Once set up, policy-change and reset-user message events and
 * a default-community logout each update the stored proxy action. dispose removes whichever
 * listeners may be registered.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

// This class handles the calling of the add new community dialog
public class AddCommunityAction implements IActionDelegate2, IWorkbenchWindowActionDelegate, MessageProcessorListener {

	/**
	 * Handles both PolicyChanged and ResetUser events. It stays null until initMessageEventMgr
	 * runs.
	 */
	private MessageEventMgr msgEventMgr;
	/**
	 * Kept from init(IAction) so that listener callbacks, not only selectionChanged, can enable or
	 * disable the action.
	 */
	private IAction proxyAction;
	private CommunityAdapter communityAdapter;
	/**
	 * Set only when doInit had to wait for the default community; dispose uses it to unregister.
	 */
	private CommunityListenerAdapter lifecycleListener;
	
	public void init(IWorkbenchWindow window) {
	}

	/**
	 * The MessageProcessor listener is removed unconditionally, in case init is still waiting. The
	 * message listeners and the community adapter are removed only when the processor has started.
	 */
	public void dispose() {		
		// See if we are subscribed to the message processor event handler	
		MessageProcessor.removeMessageProcessorListener(this);
		if (lifecycleListener != null) {
			CommunityUtil.getCommunityMgr().removeCommunityListener(lifecycleListener);
		}
		if (MessageProcessor.isStarted()) {
			// Remove our message listener
			MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PolicyChanged, msgEventMgr);
			MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ResetUser, msgEventMgr);			
					
			// Deregister CommunityListener
			Community comm = CommunityUtil.getDefaultCommunity();
			if (comm != null) comm.removeListener(this.communityAdapter);
		}
	}
	
	/**
	 * One MessageEventMgr instance is registered for both event kinds, and dispose deregisters
	 * that same instance.
	 */
	private void initMessageEventMgr(){
		// register a message event handler for policy changes and user resets
		msgEventMgr = new MessageEventMgr();
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, msgEventMgr);
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ResetUser, msgEventMgr);
	}
	
	/**
	 * The action is stored first so that callbacks arriving after a deferred setup can still
	 * change it.
	 */
	public void init(IAction action) {
		// See if the MessageProcessor is started
		proxyAction = action;
		if (MessageProcessor.isStarted()) {
			doInit();
		} else {
			// We need to wait until the message processor is started
			MessageProcessor.addMessageProcessorListener(this);
		}
	}

	private void doInit(){
		// Created before the branch so the deferred Job can register the same adapter that dispose
		// later removes.
		communityAdapter = new CommunityAdapter();
		// Listen for login events of the default community
		Community comm = CommunityUtil.getDefaultCommunity();
		// It is possible that we get called to fast because Magic carpet is not yet initialized
		if( comm != null ){
			comm.addListener(this.communityAdapter);
			initMessageEventMgr();
		} else {
			final CommunityService commSvc = CommunityUtil.getCommunityMgr();
			commSvc.addCommunityListener(lifecycleListener = new CommunityListenerAdapter(){
				public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
	    			// The listener removes itself before scheduling the Job, so a later type 1
	    			// event for the default community does not register the adapter and message
	    			// listeners again.
	    			if (1 == event.getType()){
	    				Community c = event.getCommunity();
	    				if( CommunityUtil.isDefaultCommunity(c.getId())){
	    					commSvc.removeCommunityListener(this);
	    					final Community comm = c;
	    					Job job = new Job("initAddCommunityActionJob") {
	    						protected IStatus run(IProgressMonitor monitor) {
	    							comm.addListener(communityAdapter);
	    			                initMessageEventMgr();	    			                
	    							return Status.OK_STATUS;
	    						}
	    					};	    					
	    					// As a system Job, the registration is not shown in the progress UI.
	    					job.setSystem(true);
	    					job.schedule();
	    				} 
	    			} 
				}
			});		
		}
		
	}
	
	private boolean allowMultipleCommunities()
	{
		return ImHub.getDefault().allowMultipleCommunities();
	}
	
	
	public void run(IAction action) {
		runWithEvent(action, null);	
	}

	public void runWithEvent(IAction action, Event event) {
		// Does nothing when multiple communities are not allowed, even if the action was
		// triggered.
		if (allowMultipleCommunities()) {
			ImHubUtil.openAddCommunityDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() );
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
		// Kept disabled until the ServiceHub is initialized; after that it follows the current
		// policy.
		if( ! ServiceHub.isInitialized()  ){  
			action.setEnabled( false );
		} else {
			boolean enabled = allowMultipleCommunities();
			action.setEnabled( enabled );
		}		
	}
	
	public void handleMessageProcessorEvent(MessageProcessorEvent event) {
		// Runs doInit once on the first type 1 event, after removing this listener.
		if (1 == event.getType()) {
			MessageProcessor.removeMessageProcessorListener(this);
			this.doInit();
		}
	}
	
	/**
	 * Only an AllowMultipleCommunities change whose connectionUID matches the default community's
	 * id is applied. The policy value is unboxed from a Boolean.
	 */
	private void handlePolicyChanged(MessageEvent event){
		String policyKey = (String) event.getProperty("policyKey");				
		if( "AllowMultipleCommunities".equals(policyKey))	{
			String policyId = (String) event.getProperty("connectionUID");
			// only the default community listens to the allow multiple community changes.
			Community defaultComm = CommunityUtil.getDefaultCommunity();
			String defaultId = defaultComm.getId();
			if( defaultId.equals(policyId)){
			    boolean ans = (Boolean)event.getProperty("policyValue");
			    proxyAction.setEnabled(ans); 
		    }
		}
	}

	private class MessageEventMgr extends MessageEventAdapter {
		/**
		 * Both checks run independently, and the method returns true if either event type matched.
		 * ResetUser always disables the action.
		 */
		public boolean handleMessageEvent(MessageEvent event) {
			boolean handled = false;
			if( event.matches(MessageEventConstants.PolicyChanged)){
				handlePolicyChanged(event);
				handled = true;
			}
			if( event.matches(MessageEventConstants.ResetUser)){				
				proxyAction.setEnabled(false);
				handled = true;
			}
			return handled;
		}
	}
	
	private class CommunityAdapter extends CommunityListenerAdapter {
		// Our Default Community is alive and well.
		public void handleCommunityLoginEvent(CommunityLoginEvent event) {
			// On logout of the default community, the enabled state is reset from the current
			// policy.
			if( CommunityUtil.isDefaultCommunity(event.getCommunityId())
			    && CommunityLoginEvent.TYPE_LOGGED_OUT == event.getType()){
				proxyAction.setEnabled(allowMultipleCommunities() ); 
		    }
		}
	}
	


}
