/*
 * Connects instant polls to the broadcast suite: each incoming payload is parsed into an
 * InstantPollSessionData only to read its session ID, and the stored session with that ID is
 * looked up and shown in an InstantPollSessionWindow. A poll request adds a session and opens a
 * pollster window, while a poll broadcast adds a respondent session or refreshes an open window
 * whose entries changed. Over the session backchannel, the pollster turns each accepted response
 * into a results broadcast on "data/results", and respondents apply incoming results and send
 * their answers on "data/response". The rest supplies icons, menu text, the plug-in and the
 * "pollcast" queue.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.application.instantpoll.strings.Messages;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.BCSSessionApplicationPlugIn;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.util.Iterator;

import org.eclipse.swt.graphics.Image;

public class InstantPollApplication extends BCSSessionApplicationPlugIn {

	static final String RESULTS_QUEUE  = "results";
	static final String RESPONSE_QUEUE = "response";
	static final String DATA_QUEUE = "data";
	
	public void displayConfirmationPopUp(final BCSBroadcast bcsBroadcast,
			final MessageEventMenuMap map, final String userNameLookupResult,
			String replyId) {
		
	}//end of displayConfirmationPopUp

	/**
	 * Return the String to be used as the message when handling a broadcast.
	 */
	public String getHandleActionString(BCSBroadcast broadcast) {
		return Messages.PollCastPlugIn_0;
	}//end of getHandleActionString
	
	public BroadcastWizardPage getBroadcastWizardPage() {

		InstantPollBroadcastWizardPage page = new InstantPollBroadcastWizardPage();
		
		// A missing property gives false; any value other than "true" (in any letter case) also
		// gives false, through Boolean.valueOf.
		page.setQuizCastEnabled( 
				getPlugIn().getProperty("quizCastEnabled") != null ? 
						Boolean.valueOf(getPlugIn().getProperty("quizCastEnabled")).booleanValue() : false);
		return page;
		
	}//end of getBroadcastWizardPage
	
	/**
	 * Payloads for unknown session IDs are ignored; a known session gets its open window brought
	 * to the front, or else a new window over the stored session.
	 */
	protected void handleBroadcastHandle(BCSBroadcast broadcast) {

		InstantPollSessionData rebuilt = new InstantPollSessionData(broadcast.getPayload(), false);

		String sessionId = rebuilt.getSessionID();
		InstantPollSessionData session = (InstantPollSessionData)getSession(sessionId);
		InstantPollSessionWindow win = null;
		
		if(session != null) {
			win = (InstantPollSessionWindow)session.getSessionDataListner();
			if(win != null) {
				win.getShell().setActive();
			} else {
				win = new InstantPollSessionWindow(this,(InstantPollSessionData)getSession(sessionId),false);
				win.getShell().open();
			}
		}
		
	}//end of handleBroadcastHandle
	
	/**
	 * Send response back to the community
	 * @param session
	 */
	public void broadcastResponse(InstantPollSessionData session) {
		
		broadcastSessionBroadcast("data/response", session.getResponseXML());
		
	}//end of broadcastResponse
	
	protected void broadcastBlankResponse(InstantPollSessionData session) {
		
		broadcastSessionBroadcast("data/response", session.getBlankResponseXML());
		
	}//end of broadcastBlankResponse
	
	/**
	 * Send result back to the community
	 * @param session
	 */
	public void broadcastResults(InstantPollSessionData session) {
		
		broadcastSessionBroadcast("data/results", session.getResultsXML());
	     
	}//end of broadcastResults
	
	/**
	 * The subject is not checked; the role decides. The pollster answers each response that
	 * handleResponse accepts with fresh results for everyone, and other participants apply the
	 * payload as results.
	 */
	protected void handleSessionBroadcast(String subject, String payload) {
		
		InstantPollSessionData rebuilt = new InstantPollSessionData(payload, false);
		String sessionId = rebuilt.getSessionID();
		
		InstantPollSessionData instantPollSessionData = (InstantPollSessionData) getSession(sessionId);
		 
		if (instantPollSessionData==null) return;
		 
		 if(instantPollSessionData.isPollster()) {
			if(instantPollSessionData.handleResponse(payload)){
				broadcastResults(instantPollSessionData);
			}
		}else if(!instantPollSessionData.isPollster()) {  
			
			instantPollSessionData.handleResults(payload);
		} 
		 
	}//end of handleSessionBroadcast
	
	protected void handleBCSBroadcast(BCSBroadcast bcsBroadcast, MessageEventMenuMap map) {
		InstantPollSessionData rebuilt = new InstantPollSessionData(bcsBroadcast.getPayload(), false);
		
		// Freeform questions are dropped before the superclass handles the broadcast.
		if (rebuilt.getQuestionType().equals("freeform")) return;
		
		super.handleBCSBroadcast(bcsBroadcast, map);
		
		rebuilt.setPollsterName(bcsBroadcast.getSender());
		rebuilt.setCommunityName(bcsBroadcast.getCommunityQueue());
		
		String sessionId = rebuilt.getSessionID();			
		InstantPollSessionData session = null;
		
		// A first broadcast only stores the session; a window is opened later, for example through
		// handleBroadcastHandle.
		if(getSession(sessionId) == null) {
			addSession(sessionId,rebuilt);
		} else {
			session = (InstantPollSessionData)getSession(sessionId);
			InstantPollSessionWindow win = (InstantPollSessionWindow)session.getSessionDataListner();
			if(win != null) {
				
				Iterator<InstantPollDataEntry> c = rebuilt.getEntries().iterator();
				boolean entryNotInSession = false;
				InstantPollDataEntry entry = null;
				
				// Stops at the first incoming entry the stored session lacks (contains uses the
				// entry's equals); if the incoming entries are a subset, no reopen happens.
				while(c.hasNext() && !entryNotInSession) {
					entry = c.next();
					if(session.getEntries().contains(entry))
						entryNotInSession = false;
					else
						entryNotInSession = true;
				}
				
				if(entryNotInSession) {
					// Entries are replaced in place, so the stored session object and its ID
					// mapping are kept.
					session.getEntries().clear();
					session.getEntries().addAll(rebuilt.getEntries());
					win.getShell().close();
					// wait for the window to close before reopening it
					while(!win.getShell().isDisposed()) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The new window reuses the old window's parent.
					win = new InstantPollSessionWindow(win.parent,session,false);
					win.getShell().open();
				}
			}
		}		
		
	}//end of handleBCSBroadcast
	
	protected void doAfterHandleBroadcastRequest(BCSBroadcast bcsBroadcast) {
	  
		try{
			// Unlike the other handlers, this one builds the session with true, and the window
			// below also gets true.
			InstantPollSessionData rebuilt = new InstantPollSessionData(bcsBroadcast.getPayload(), true);
			rebuilt.setPollsterName(bcsBroadcast.getSender());
			rebuilt.setCommunityName(bcsBroadcast.getCommunityQueue());
			
			String sessionId = rebuilt.getSessionID();
			addSession(sessionId,rebuilt);
			InstantPollSessionWindow win = 
							new InstantPollSessionWindow(this, (InstantPollSessionData)getSession(sessionId), true);
			win.getShell().open();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}//end of doAfterHandleBroadcastRequest
	
	protected void doDirectoryLookup(String userId) {

		MessageEvent event = getUserNameLookupMessageEvent(userId);
		// The lookup is posted only when an event was built for the user ID.
		if (event != null)
			postMessageEvent(event);

		
	}//end of doDirectoryLookup
	
	protected void subscribeBackchannel(String sessionId) {
		
		openSessionBackchannel(sessionId);
		
	}//end of subscribeBackchannel	
	
	protected void unsubscribeBackchannel(String sessionId) {
		
		closeSessionBackchannel(sessionId);
		
	}//end of unsubscribeBackchannel
	
	public Image getIcon() {
		
		return BroadcastSuitePlugIn.getImage(getPlugIn().getImageIcon(),
				"com.ibm.collaboration.realtime.bcs.application.instantpoll_icon/icon.png");
		
	}//end of getIcon
	
	public Image getIcon48() {
		return InstantPollPlugIn.getDefault().getImageIcon48();		
	}//end of getIcon48
	
	public Image getIcon32() {
		return InstantPollPlugIn.getDefault().getImageIcon32();		
	}//end of getIcon32
	
	public Image getIcon16() {
		return InstantPollPlugIn.getDefault().getImageIcon16();		
	}//end of getIcon16
	
	public Image getIconDis() {
		
		return BroadcastSuitePlugIn.getImage(
				InstantPollPlugIn.getDefault().getImageIconDisabled(),
				"com.ibm.collaboration.realtime.bcs.application.instantpoll_icon/icon.pngDisabled");
		
	}//end of getIconDis

	public String getMenuItemText() {
		
		return Messages.menuTool; 
		
	}//end of getMenuItemText
	
	public RtcUIPlugin getPlugIn() {
		
		return InstantPollPlugIn.getDefault();
		
	}//end of getPlugIn
	
	/**
	 * Queue name that this application reports for its broadcasts.
	 */
	protected String getIctQueue() {
		return "pollcast"; 
	}//end of getIctQueue
	
}//end of class
