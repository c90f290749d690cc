/*
 * Reacts to community login events to set up chat history. On login started it registers one
 * handler for policy-change and reset-user message events, either at once or after the message
 * processor reports that it has started. On login it prepares folders, may schedule deletion of
 * old history, and re-arms a flag so the next qualifying policy event runs checkPolicy once.
 * checkPolicy turns logging off in kiosk mode; otherwise it may schedule a first-time question and
 * always schedules a job that shows or hides the chat history preference page, which logout also
 * does. A reset-user event can restore the logging preferences to their defaults.
 */
package com.ibm.collaboration.realtime.chat.logging.internal;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.chat.logging.internal.file.ChatDeletionJob;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FolderLogPersonMgr;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.chat.logging.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.progress.UIJob;

/**
 * Listen for community events 
 * on logging-in, check the group policy key for save history
 * old history logs are deleted  
 *
 */
public class CommunityAdapter implements CommunityListener {

	private static final Logger logger = Logger.getLogger( CommunityAdapter.class.getPackage().getName() );
	
	/**
	 * Created on first registration only; a non-null value means the listeners are already
	 * registered, so repeated login-started events do not register twice.
	 */
	private MessageEventMgr  msgEventMgr;
	/**
	 * Set when an AllowSaveChat policy arrives and cleared only when checkPolicy is triggered, so
	 * it can stay true across logins.
	 */
	private boolean _allowSaveRcvd = false;
	/**
	 * Makes checkPolicy run at most once between resets; cleared on login and on a reset-user
	 * event when logging preferences are reset.
	 */
	private boolean _doneCheckingPolicy = false;

	
	/**
	 * see if user needs to be asked on how to handle docs policy settings, ie., 1st login 
	 */
	private void checkPolicy() {
		final IPreferenceStore preferences = ChatLoggingApiPlugin.getDefault().getPreferenceStore();
		final boolean isKiosk = CommunityApiPlugin.getDefault().isKioskMode();
		// In kiosk mode logging is forced off and the method returns before the first-time
		// question and the page visibility job.
		if (isKiosk) {
			if (preferences.getBoolean("logging.enabled")  ) {
				preferences.setValue("logging.enabled", false);
			}
			return;
		}
		
		// The flag is cleared only inside the UI job and only when auto-save is allowed, so
		// otherwise the question comes back the next time checkPolicy runs.
		final boolean isFirstCheckOfPoliciesOriginally = preferences.getBoolean("firsttime.askprefs");
		// 1st time login: ask user if history saves to their hard-drive
		if (isFirstCheckOfPoliciesOriginally) {
						
			// Runs on the UI thread because it opens a dialog and executes a workbench command.
			final UIJob uiJob = new UIJob("ask history preferences job") {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					if (ChatLoggingPolicy.checkAllowAutoSavePolicy()) {						
						// history saving is off: offer to open the chat history preference page
						if (!preferences.getBoolean("logging.enabled"))	{
							SetTranscriptSavingDialog dialog = new SetTranscriptSavingDialog(Display.getDefault().getActiveShell(),
								   Messages.dialog_title, null, Messages.dialog_init_logon_msg, 0,
								new String[] {Messages.dialog_button_yes, Messages.dialog_button_no}, 0);
							// Index 0 is the Yes button, which opens the workbench preferences
							// dialog at the chat history page through the preferences command with
							// a page id parameter.
							if (dialog.open() == 0) {
								final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
					            final ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
					            final Command cmd = commandService.getCommand("org.eclipse.ui.window.preferences");
					            final Map<String, String> parms = new HashMap<String, String>();
					            parms.put("preferencePageId", "com.ibm.collaboration.realtime.chat.logging.prefs");
					            final ParameterizedCommand parmCmd = ParameterizedCommand.generateCommand(cmd, parms);
					            // Failures are only logged; the first-time flag is still cleared
					            // afterwards.
					            try {
					                handlerService.executeCommand(parmCmd, null);
					            } catch (ExecutionException e) {
						            logger.log(Level.WARNING, "Failed to open preferences page", e);
						        } catch (NotDefinedException e) {
						        	logger.log(Level.WARNING, "Failed to open preferences page", e);
						        } catch (NotEnabledException e) {
						        	logger.log(Level.WARNING, "Failed to open preferences page", e);
						        } catch (NotHandledException e) {
						        	logger.log(Level.WARNING, "Failed to open preferences page", e);
						        }									
							}
							
						}

						preferences.setValue("firsttime.askprefs", false);
				
						ChatLoggingApiPlugin.getDefault().savePluginPreferences();
					}

				return Status.OK_STATUS;
			}
			};
			
			
			uiJob.setSystem(true);
			// Runs 10000 ms, or ten seconds, later as a system job, which Eclipse keeps out of the
			// progress views.
			uiJob.schedule(10000);
		}
		
		setPreferencePageVisibility();
	}

	
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		// ignore
	}



	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		
		switch (event.getType()) {
		case CommunityLoginEvent.TYPE_LOGGED_IN:
			
			FolderLogPersonMgr.prepareFolders();
			
			boolean deleteOld = ChatLoggingApiPlugin.getDefault().getPreferenceStore().getBoolean("schedule.delete.old");
			// Old history is deleted only when the schedule preference is on and the file service
			// is the preferred service.
			if (deleteOld && ChatLoggingPreferences.getPreferredService().equalsIgnoreCase("service.file")){			 
				logger.log(Level.FINE, " com.ibm.collaboration.realtime.chat.logging:: A deletion job has been scheduled to delete old chat history. ", deleteOld);
				ChatDeletionJob deletionJob = new ChatDeletionJob();
				deletionJob.setSystem(true);
				deletionJob.schedule();
			} else {
				logger.log(Level.FINE, " com.ibm.collaboration.realtime.chat.logging:: No deletion job is scheduled to delete old chat history. ", deleteOld);				
			}			
			
			// Re-arms the policy check so the next qualifying policy event in this session runs
			// checkPolicy.
			_doneCheckingPolicy = false;
			
			break;
		
		case CommunityLoginEvent.TYPE_LOGGED_OUT:
			setPreferencePageVisibility();
			break;
			
		case CommunityLoginEvent.TYPE_LOGIN_STARTED:
			// If the processor is not running yet, the adapter below waits for its start event
			// before registering.
			if (MessageProcessor.isStarted()) {
				// Register our message listener
				registerMessageEventListener();
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.warn_messageProcessorNotReady);
				}

				// Wait for message processor to start, then register our listener
                MessageProcessor.addMessageProcessorListener(new MessageProcessorAdapter());
			}
			break;
			
			
		default:
			break;			
		}
		
	}

	private void registerMessageEventListener() {
		if (msgEventMgr == null) {
			msgEventMgr = new MessageEventMgr();
			// One MessageEventMgr handles both event kinds.
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, msgEventMgr);
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ResetUser, msgEventMgr);
		}
	}
	/**
	 * Listens for events from MessageProcessor 
	 *
	 */
	private class MessageProcessorAdapter implements MessageProcessorListener {

		public void handleMessageProcessorEvent(MessageProcessorEvent event) {
			// Only on event type 1 does the adapter remove itself and register, so it acts once.
			if (1 == event.getType()) {
				
				//remove listener from list
				MessageProcessor.removeMessageProcessorListener(this);
				
				// Register our message listener
				registerMessageEventListener();
			}
		}
		
	}

	/**
	 * Schedules a job that updates the visibility
	 * of the chat history preference page.
	 */
	private void setPreferencePageVisibility() {
		SetPrefPageVisibilityJob j = getSetPreferencePageVisibilityJob();
		// The delay comes from the UI plugin preference, so rapid login and logout events can be
		// merged before the job runs.
		long delay = UiPlugin.getDefault().getPrefAsLong("defaultPrefPageVisibilityDelay");
		j.schedule(delay);
	}

	/**
	 * @return a job which sets the visibility
	 * of our chat history preference page. Reuse
	 * an existing jobs if is already scheduled.
	 */
	private synchronized SetPrefPageVisibilityJob getSetPreferencePageVisibilityJob() {
		SetPrefPageVisibilityJob j = null;
		// find(this) returns jobs whose belongsTo accepts any CommunityAdapter; a pending
		// visibility job is cancelled and reused, so bursts of requests collapse into a single run
		// after the latest delay.
		Job[] jobs = Job.getJobManager().find(this);
		for (Job job : jobs) {
			if (job instanceof SetPrefPageVisibilityJob) {
				((SetPrefPageVisibilityJob)job).cancel();
				j = (SetPrefPageVisibilityJob)job;
				break;
			}
		}
		if (j == null) {
			j = new SetPrefPageVisibilityJob();
		}
		return j;
	}

	/**
	 * Shows our chat history preference page when a community
	 * is logged in and saving is allowed, hides it otherwise
	 */
	private class SetPrefPageVisibilityJob extends Job {
		SetPrefPageVisibilityJob() {
			super("SetChatHistoryPrefPageVisibility");
		}
		public boolean belongsTo(Object family) {
			return family instanceof CommunityAdapter;
		}
		public IStatus run(IProgressMonitor monitor) {
			try {
				// The page stays hidden unless at least one community is logged in and the save
				// policy allows saving.
				boolean filterPage = true;
				CommunityServiceInternal commSvc = (CommunityServiceInternal)
					ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
				if (commSvc != null) {
					List communities = commSvc.getLoggedInCommunities();
					if (communities != null && communities.size() > 0) {
						filterPage = false;
					}
				}
				
				boolean allowSave = ChatLoggingPolicy.checkAllowSavePolicy();
				
				if (filterPage == false && allowSave) {
					WorkbenchAdapter.getInstance().unfilterPreferencePage("com.ibm.collaboration.realtime.chat.logging.prefs");
				} else {
					WorkbenchAdapter.getInstance().filterPreferencePage("com.ibm.collaboration.realtime.chat.logging.prefs");
					// In Notes, when saving is not allowed, the logging service preference is
					// forced to the file service.
					if (PlatformUtil.isNotes() && !allowSave){
						// saving is not allowed: make sure the file service is the selected logging service
						if (!ChatLoggingApiPlugin.getDefault().getManagedPreferenceStore().getString("logging.service").equalsIgnoreCase("service.file")){
							ChatLoggingApiPlugin.getDefault().getManagedPreferenceStore().setValue("logging.service", "service.file");
						}
					}
				}
			} catch (Exception ex) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info(com.ibm.collaboration.realtime.ui.strings.LogMessages.exFilteringPrefPage);
				}
			}
			return Status.OK_STATUS;
		}
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		// ignore
	}


	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		// ignore
	}
	
	
	/**
	 * This listens for Sametime message processor events (ie., Message Client Plugin - MCP) events 
	 *
	 */
	private class MessageEventMgr extends MessageEventAdapter {

		public boolean handleMessageEvent(MessageEvent event) {
			boolean handled = false;
			
			if (event.matches(MessageEventConstants.PolicyChanged)) {
				
				// Other policy keys leave the flag unchanged, but the event still counts as
				// handled.
				if ("AllowSaveChat".equals((String)event.getProperty("policyKey"))) {
					_allowSaveRcvd = true;
				}
				
				// Example: after login, AllowSaveChat arrives, so the flag is true and checking is
				// not done, and checkPolicy runs once. A later AllowSaveChat sets the flag again
				// but does nothing, and that leftover flag lets the first policy event of any key
				// after the next login run checkPolicy.
				if (_allowSaveRcvd && !_doneCheckingPolicy){ 
					_doneCheckingPolicy = true;	// prevent from happening every time new policy is set
					_allowSaveRcvd = false;

					checkPolicy();	
				}	
												
				handled = true;				
				
			} else if (event.matches(MessageEventConstants.ResetUser)) {
				IPreferenceStore prefs = ChatLoggingApiPlugin.getDefault().getPreferenceStore();
				// Logging preferences are reset only when this preference is set; the folder list
				// is cleared either way.
				if (prefs.getBoolean("reset.user.resets.logging.prefs")){
					_doneCheckingPolicy = false;
					
					prefs.setToDefault("firsttime.askprefs");
					prefs.setToDefault("logging.enabled");
					prefs.setToDefault("logging.default");
				}
				
				FolderLogPersonMgr.clearFoldersList();
				
				handled = true;
			}
			
		return handled;	
		}
		
	}	
	
}
