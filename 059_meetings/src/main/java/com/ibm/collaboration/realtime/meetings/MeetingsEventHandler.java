/*
 * Routes meeting message events to their actions. handleMessageEvent checks the event against four
 * constants. A meeting URL opens in a browser. A join or decline acts on the InvitationEvent
 * stored under INSTANT_MEETING_EVENT_PROPERTY. A start request opens an invite dialog in a UI job,
 * and the dialog's result starts an instant meeting through the community's InstantMeetingHandler.
 * idsToPersons turns the request's id array into Person objects for that dialog.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.InviteDialog;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.meetings.strings.LogMessages;
import com.ibm.collaboration.realtime.meetings.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.DefaultFilter;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class MeetingsEventHandler extends MessageEventAdapter {
	private final static Logger logger = Logger.getLogger(InstantMeetingsListener.class.getName());
	public static final String INSTANT_MEETING_EVENT_PROPERTY = "instantMeetingEvent"; //$NON-NLS-1$
	
	@Override
	public boolean handleMessageEvent(MessageEvent event) {
		// Only the meeting URL branch sets this, so join, decline and start events are acted on
		// but still return false.
		boolean eventHandled = false;

		if (event.matches(MessageEventConstants.ImMrcMeetingUrlRecieved)) {
			eventHandled = true;
			handleImMrcMeetingUrlRecieved(event);
		} else  if (event.matches(MessageEventConstants.ImMrcMeetingJoin)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.InstantMeetingInvitationBubbleWindowJoin);
			}
			// The join path needs this InvitationEvent and also a Person under "Person". The
			// Person's community selects the listener, and the handler is keyed by the invitation
			// sender's id.
			InvitationEvent iev = (InvitationEvent)event.getProperty(INSTANT_MEETING_EVENT_PROPERTY);
            Person sender = (Person)event.getProperty("Person");
            InstantMeetingsListener l = InstantMeetingCommunityListener.getListener(sender.getCommunityId());
            InstantMeetingHandler ml = l.createHandler(iev.getSender().getKey().getId());
			ml.meetingArrived(iev.getMeeting());
		} else if (event.matches(MessageEventConstants.ImMrcMeetingDecline)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.InstantMeetingInvitationBubbleWindowDecline);
			}
			InvitationEvent iev = (InvitationEvent)event.getProperty(INSTANT_MEETING_EVENT_PROPERTY);
			iev.getMeeting().decline();
		} else if (event.matches(MessageEventConstants.StartInstantMeetingSession)) {
		    String[] personsIds = (String[])event.getProperty("persons");
		    final String commId = (String)event.getProperty("commId");
		    boolean showDialog=false;
		    if(logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Recieved MC request to open instant meeting"); //$NON-NLS-1$
		    }
		    
 	    	// The dialog opens only when the legacy meeting UI is not hidden and the community
 	    	// policy "AllowInstantMeetings" is Boolean true; a null policy value counts as not
 	    	// allowed.
 	    	if (!(MeetingsPlugin.getDefault().getPrefAsBoolean(MeetingsPlugin.PREF_HIDE_LEGACY_MEETING))){
 	    		Boolean result = (Boolean)MeetingMessageEventMgr.getInstance().getPolicyValue(commId, "AllowInstantMeetings");
		
 	    		if (result != null && result.booleanValue()) {
 	    			showDialog=true;
 	    		}
 	    	}
 	    	if(showDialog){
			    // The dialog must be built on the UI thread, so the work runs in a UIJob and not
			    // directly in this handler.
			    final UIJob openFullWindow = new UIJob("Start Instant meeting") {
			    	@Override
			    	public IStatus runInUIThread(IProgressMonitor monitor) {
		              	String topic = null;
		                Person persons[] = null;

		            	final InviteDialog dlg = new InviteDialog(SwtUtils.getTopmostShell(), true, 4, false, commId);
		            	dlg.setPersons(idsToPersons(personsIds, commId));
		            	dlg.setText(Messages.InviteDialog_Start_an_Instant_Meeting);
		            	dlg.setFindFilter( DefaultFilter.getInstance() );
		            	// With no community id, the inviter name is set to empty instead of being
		            	// looked up.
		            	if(commId != null) {
			        	   CommunityInternal comm = CommunityUtil.getCommunity(commId);
			        	   Person caller = (Person) PeopleUtil.getLocalPerson(comm);
			        	   dlg.setInviterName(caller.getDisplayName());
		            	} else {
		            	   dlg.setInviterName(""); //$NON-NLS-1$
		            	}

		            	dlg.setCheckDifferentCommunitiesAdded(true);
		            	// 1 means the dialog was cancelled
		            	if( dlg.open() == 1 ){
		                    return Status.OK_STATUS;
		            	}
		               	persons = dlg.getParticipants();
		            	topic = dlg.getTopic();
			            // The handler is created under the username of the first chosen
			            // participant's community, while the listener comes from the request's
			            // commId.
			            CommunityInternal comm = CommunityUtil.getCommunity(persons[0].getCommunityId());
	            		InstantMeetingsListener l = InstantMeetingCommunityListener.getListener(commId);
	            		InstantMeetingHandler ml = l.createHandler(comm.getUsername());
			            ml.startInstantMeeting(topic, persons, dlg.getTools());
		            	return Status.OK_STATUS;
				    }
				};
				// A system job is not shown in the progress views.
				openFullWindow.setSystem(true);
				openFullWindow.schedule();
 	    	}
		}
		
		return eventHandled;
	}
	
	/**
	 * Returns null for a null or empty id array. Otherwise it returns an array of the same length,
	 * with one lookup per id, in order, in community comId.
	 */
	private Person[] idsToPersons(String[] ids, String comId) {
		Person[] persons = null;
		if(ids!=null && ids.length>0) {
			int ln=ids.length;
			persons = new Person[ln];
			for(int i=0;i<ln;i++) {
				persons[i] = PeopleUtil.getPerson(ids[i], comId, false, false);
			}
		}
		return persons;
	}

	private void handleImMrcMeetingUrlRecieved(MessageEvent event) {
		String url = (String) event.getProperty("mrcMeetingUrl"); //$NON-NLS-1$
		CommunityInternal comm = CommunityUtil.getCommunity((String) event.getProperty("connectionUID")); //$NON-NLS-1$
		// Built for every URL but passed only to the XUL browser path.
		String proxy = MeetingOpenUrl.buildProxyString(comm);					
		// There are three ways to open the URL: the XUL browser with the proxy, the launched
		// browser with the extra true argument when the WinIEDisableToolbarForMeetings preference
		// is set, or the plain launched browser.
		if (UiPlugin.getDefault().useXulForMeetings()) {
			ExplorerWindow.openBrowserSpecial("IBM Lotus Sametime", url, proxy); //$NON-NLS-1$
		} else {
			if (UiPlugin.getDefault().getPreferenceStore().getBoolean("WinIEDisableToolbarForMeetings")) { //$NON-NLS-1$
				ExplorerWindow.launchBrowser("IBM Lotus Sametime", url, true); //$NON-NLS-1$
			} else {
				ExplorerWindow.launchBrowser("IBM Lotus Sametime", url); //$NON-NLS-1$
			}
		}
	}
}
