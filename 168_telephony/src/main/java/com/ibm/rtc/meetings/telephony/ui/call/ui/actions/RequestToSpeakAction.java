/*
 * Lets an attendee of a lecture-style meeting raise or lower a hand to ask to speak. Each method
 * reads the current call through the session's AV controller. The text is "request" or "cancel
 * request" depending on the local participant's unmute-request flag, running toggles that flag,
 * and the action is visible only to connected attendees who are neither moderator nor presenter.
 * After any run, even one that changed nothing, the session's notification center is asked to
 * refresh the global toolbar so listeners pick up the new label.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.Map;

public class RequestToSpeakAction extends AbstractMeetingAction {

	public static final String RAISE_HAND_ID= "com.ibm.rtc.meetings.telephony.ui.requestToSpeakAction";      

	public RequestToSpeakAction(){
		// The label doubles as the tooltip. The shown text is recomputed by getText on each query.
		super(Messages.avshelf_label_request_to_speak, 1);
		setId(RAISE_HAND_ID);           
		setToolTipText(Messages.avshelf_label_request_to_speak);
	}

	public String getText() {
        AVController controller= AVController.getController(getSession());
		if (controller!= null && controller.getCall() != null){
			//Only applies to lecture style meetings
			if (controller.isLectureStyleMeeting()){
				if (controller.getLocalCallParticipant().isUnmuteRequested()){
					return Messages.avshelf_label_cancel_request_to_speak;
				}
				else{
					return Messages.avshelf_label_request_to_speak;    
				}
			}
		}
        // Null whenever there is no controller, no call, or the meeting is not lecture style.
        return null;	      		
	}
	
	public void setSession(Session session){
		super.setSession(session);
	}
	
	public void run() {
        handleRequestToSpeak();	      		
	}
	
	/**
	 * Makes the same choice as getText but stores it with setText, so outside a lecture-style call
	 * the label keeps its last value.
	 */
	protected void updateLabel(Participant par) {
        AVController controller= AVController.getController(getSession());
		if (controller!= null && controller.getCall() != null){
			//Only applies to lecture style meetings
			if (controller.isLectureStyleMeeting()){
				if (controller.getLocalCallParticipant().isUnmuteRequested()){
					setText(Messages.avshelf_label_cancel_request_to_speak);
				}
				else{
					setText(Messages.avshelf_label_request_to_speak);
				}
			}
		}		

	}

	protected void handlePolicyAvailable(Map policy){
		//nothing to be done
	}
	
	protected void handleRequestToSpeak(){
        AVController controller= AVController.getController(getSession());
		if (controller!= null && controller.getCall() != null){
			//Only applies to lecture style meetings
			if (controller.isLectureStyleMeeting()){
				try{
					// Toggle: with no request pending, one is raised. Otherwise it is withdrawn
					// and the participant is mute-locked if not already, so cancelling leaves them
					// locked muted.
					if (!controller.getLocalCallParticipant().isUnmuteRequested()){
					  controller.getLocalCallParticipant().requestUnmute(true);
					}
					else{
					  controller.getLocalCallParticipant().requestUnmute(false);
					  if (!controller.getLocalCallParticipant().isMuteLocked()){
						  controller.getLocalCallParticipant().muteLocked();
					  }
					}
				}
				catch (TelephonyServiceException e) {
					// A failed request is only printed; the toolbar refresh notification still
					// goes out.
					e.printStackTrace();
				}				
			}
		}
		
		//Ask listeners to refresh the global toolbar
		this.getSession().getNotificationCenter().notify(this,"refreshGlobalToolbar", null);
	}
	
	public boolean isVisible() {
        AVController controller= AVController.getController(getSession());
		// Unlike getText, this also needs the call to be connected; an existing but unconnected
		// call hides the action.
		if (controller!= null && controller.getCall() != null && controller.getCall().isConnected()){
			//Only for attendees of lecture style meetings
			if (controller.isLectureStyleMeeting() && !controller.isModerator() && !controller.isPresenter(null)){
				return true;
			}
		}
		return false;	      		
	}
	
}
