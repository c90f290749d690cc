/*
 * Call window toolbar action, bound to Ctrl+R, that turns a call into an instant meeting with the
 * window's participants. Running it first registers a one-shot listener for the AV controller
 * construction notice on the shared notification center, then starts the meeting, so the new
 * controller can be told which call it came from. Dispose removes the listener if it never fired.
 * The call comes from the action or, failing that, from the call handler by the window's call id.
 * Enablement needs an active, connected call with more than one chattable participant.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.integration.actions.InvitePeopleActionUtils;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.Activator;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ToolBarInstantMeeting extends CallAction {
	static final Logger logger = Logger.getLogger(ToolBarInstantMeeting.class.getPackage().getName());

	/**
	 * Listener for the construction notice, kept so dispose can unregister it; each run replaces
	 * it.
	 */
	private NotificationListener _notificationListener = null; 
	
	public int getAccelerator() {
		// SWT forms accelerators by adding the modifier mask to the key, so this is Ctrl plus R.
		return SWT.CTRL+'R';
	}
	
	@Override
	public void run() {
		Person[] persons= null;

		if (getCall()!=null){			
			if (getControl()!= null && getControl() instanceof ICallWindow){
				ICallWindow ctrl = (ICallWindow) getControl();
				if (ctrl != null) {
					Shell s = ctrl.getShell();
					if (s != null) {
						// A disposed call window shell ends the run before any listener is
						// registered.
						if (s.isDisposed()) {
							return;
						}
					}
				}
				
				// the call window's people: its call's participants belong to the call core, which
				// knows no people
				persons= getCallWindow().getParticipants();
				// With no participants there is no meeting and no listener is added.
				if (null == persons || persons.length == 0) {
					return;
				}
				
				// Removes itself on the first notice that has a sender, so only the first
				// controller built after this run is tagged with the call id.
				_notificationListener = new NotificationListener() {
					public void notification(Notification notification) {
						final AVController session = (AVController)notification.getSender();
						if (session != null) {
							//Make sure we only do this once, when this meeting was instantiated
							NotificationCenter.getSharedNotificationCenter().removeNotificationListener("com.ibm.rtc.meetings.telephony.ui.AVControllerConstructed", this);

							//Tell the controller which call this meeting was started from
							session.setStartedFromCallWindow(getCall().getId());
						}
					}
				};
				// Registered before the meeting starts so a controller constructed during
				// handleInstantMeeting is not missed.
				NotificationCenter.getSharedNotificationCenter().addNotificationListener("com.ibm.rtc.meetings.telephony.ui.AVControllerConstructed", _notificationListener);
				InvitePeopleActionUtils.handleInstantMeeting(persons);
			}				
		}
	}
	
	/**
	 * The call window hands its actions the window, not the call: its call is the window's.
	 */
	@Override
	public Call getCall() {
		// Falls back to the call handler's lookup by the window's call id.
		if (super.getCall() == null && getCallWindow() != null) {
			return CallHandler.getCall(getCallWindow().getCallID());
		}
		return super.getCall();
	}

	@Override
	public String getToolTipText() {
		// Same text as the menu, with the mnemonic marker removed for the tooltip.
		return (SwtUtils.removeMnemonic(Messages.start_instant_meeting));
	}
	
	@Override
    public String getMenuText() {
   	return (Messages.start_instant_meeting);
    }
	
	@Override
	public boolean isEnabled() {
		if(InstantMeetingUIUtils.isInstantMeetingsReady() && getCall() != null && ! shouldHideMeetingsUI()){
			Call call = getCall();

			// The call must be active and connected both by its own state and by the call
			// handler's record.
			if( call == null ||
				!call.isActive() ||
					!CallHandler.isCallConnected(call.getId()) ||
					!call.isConnected() ){
				return false;
			}else{
				if (getCall()!=null){			
					if (getControl()!= null && getControl() instanceof ICallWindow){
					  Person[] persons = getCallWindow().getParticipants();
					  if (persons == null) {
						  return false;
					  }

					  PersonInternal[] chattable = PeopleUtil.getChattablePersons(persons);              
					  // No chattable person or one leaves the action disabled; two or more enable
					  // it.
					  if (chattable != null && chattable.length>1){
						  return true;
					  }
					}
				}
			}
		}

		return false;
	}

	private boolean shouldHideMeetingsUI(){
		return MeetingsPlugin.getDefault().shouldHideUI();
	}
	@Override
	public void dispose() {
		super.dispose();
		if (_notificationListener != null) {
			NotificationCenter.getSharedNotificationCenter().removeNotificationListener("com.ibm.rtc.meetings.telephony.ui.AVControllerConstructed", _notificationListener); 
		}			
		// Cleared even when already null, so a second dispose has nothing left to remove.
		_notificationListener = null;
	}
	
	@Override
	public boolean isVisible(){
		if (getControl() != null){
			// Hidden when the control's plugin id equals this plugin's own id.
			if (getControl().getPluginId().equals(Activator.getDefault().getId()))
				return false;
		}
		// Otherwise visibility follows enablement, so a disabled action is also hidden.
		if (isLocalUserPaused()) return false;
		return isEnabled();
	}
	
}
