/*
 * Handles custom message events: join and decline presses from meeting invite alerts, requests to
 * start an instant meeting, community policy changes and user resets. handleMessageEvent tests the
 * event code against each case in turn and acts on the first match. Work that shows a dialog or
 * starts a meeting is scheduled as a UIJob so it runs on the display thread. Only the alert and
 * instant meeting cases are reported as handled; policy changes and resets are acted on but still
 * return false.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Listener for handling custom interface actions in the product.
 */
public class MagicCarpetMessageEventListener extends MessageEventAdapter  {

    private static final Logger logger = Logger.getLogger(MagicCarpetMessageEventListener.class.getName());

    //actions associated with alerts:
    public static final String ALERT_INVITEJOIN = "/app/meetinginvite/alertinvitejoin";
    /**
     * Decline events are marked handled with no further work.
     */
    public static final String ALERT_INVITEDECLINE = "/app/meetinginvite/alertinvitedecline";
    

    // App Policy changed
    public static final String POLICY_CHANGED = "app/policy/changed";

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#handleMessageEvent(com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
     */
    public boolean handleMessageEvent(MessageEvent magicCarpetMsgEvent) {
	    // Stays false unless one of the first three branches matches.
	    boolean msgEventHandled = false;
        
	    // Alert actions are compared by exact code string, while the instant meeting request is
	    // tested with matches.
	    if (magicCarpetMsgEvent.getMessageEventCodeString().equals(ALERT_INVITEJOIN)) {
            msgEventHandled = true;
	       InvitePeopleActionUtils.inviteJoinButtonPressed(magicCarpetMsgEvent);
	    }
        else if (magicCarpetMsgEvent.getMessageEventCodeString().equals(ALERT_INVITEDECLINE)) {
            msgEventHandled = true;
        }
        else if (magicCarpetMsgEvent.matches(MessageEventConstants.StartInstantMeeting85Session)) {
            msgEventHandled = true;
            // When the plugin hides its UI the request is still marked handled but otherwise
            // ignored.
            if( !MeetingsPlugin.getDefault().shouldHideUI() ) {
                if (!InstantMeetingUIUtils.isInstantMeetingsReady()) {
                    // instant meetings are not available, tell the user
                    UIJob errorJob = new UIJob("Cannot Start Instant meeting") {
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    Messages.errNoInstantMtgsTitle, Messages.errNoInstantMtgs);
                            return Status.OK_STATUS;
                        }
                    };
                    // System jobs are not shown in the progress views.
                    errorJob.setSystem(true);
                    errorJob.schedule();
                }
                else {
                    // The ids and community id are read now, on the event's thread, and captured
                    // as finals for the job that runs later.
                    final String[] personIds = (String[]) magicCarpetMsgEvent.getProperty("persons");
                    final String commId = (String) magicCarpetMsgEvent.getProperty("commId");
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "Received MC request to open instant meeting");
                    }
                    UIJob startJob = new UIJob("Start Instant meeting") {
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            InvitePeopleActionUtils.handleInstantMeeting(idsToPersons(personIds, commId));
                            return Status.OK_STATUS;
                        }
                    };
                    startJob.setSystem(true);
                    startJob.schedule();
                }
            }
        }
	    else if (magicCarpetMsgEvent.getMessageEventCodeString().equals(POLICY_CHANGED)) {
	    	// some app policy has changed
	    	
	    	if (logger.isLoggable(Level.FINER)) {
	    		logger.finer("Community Policy Updated");
	    	}
	    	String key = (String) magicCarpetMsgEvent.getProperty("policyKey");
	    	String connection = (String) magicCarpetMsgEvent.getProperty("connectionUID");

	    	// Only changes for the default community's connection are applied, and of those only
	    	// the BrandingInfo key, whose value goes to the plugin.
	    	if (CommunityUtil.getDefaultCommunity().getId().equals(connection)) {
	    		// this is change for our community
		    	if (key.equals("BrandingInfo")) {
		    		String value = (String) magicCarpetMsgEvent.getProperty("policyValue");
		    		MeetingsPlugin.getDefault().policyChanged( value);
		    	}
	    	}
	    }
        else if (magicCarpetMsgEvent.getMessageEventCode().equals(MessageEventConstants.ResetUser)) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("User executed ResetUser, resetting community information for meeting servers");
            }                
            PreferencesUtil.communityUserReset();
        }
	    return msgEventHandled;
	}
	
	/**
	 * Resolves each id against the given community, keeping array order; a null or empty id array
	 * yields null rather than an empty array. Example: ids {a, b} give a two-element array with
	 * the person for a first.
	 */
	private Person[] idsToPersons(String[] ids, String connId )		{
		Person[] persons = null;
		if (ids != null && ids.length > 0 ) {
			int count = ids.length;
			persons = new Person[ count ];
			for (int i = 0; i < count; i++) {
				persons[i] = PeopleUtil.getPerson( ids[i], connId, false, false );
			}
		}
		return persons;
	}

	@Override
	protected void registerEvents() {
		
	}
}
