/*
 * Toggles the current user's raised hand and keeps the button label in step with what the meeting
 * reports. run flips a local flag and sends it as the payload of a "Raise Hand" notification; the
 * label does not change at that point. The label changes only when an "AttributeChanged" batch
 * names the current user. updateLabel then reads the "handRaise" attribute, resets the flag from
 * it, switches between the raise and lower texts, and asks for a toolbar refresh.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Attribute;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;

/**
 * Action that raises or lowers the current user's hand in the meeting.
 *   
 */
public class HandRaiseAction extends AbstractMeetingAction {

    public static final String RAISE_HAND_ID = "com.ibm.rtc.meetings.participants.ui.raiseHandAction"; //$NON-NLS-1$

    /**
     * Local view of the hand state. Each matching attribute change overwrites it with the reported
     * value.
     */
    private boolean isHandRaised = false;
    
    public HandRaiseAction() {
        super(Messages.raiseMyHandTxt, IAction.AS_PUSH_BUTTON);

        setId(RAISE_HAND_ID);
        setText(Messages.raiseMyHandTxt);
        setToolTipText(Messages.raiseMyHandTxt);
    }

    @Override
    public void setSession(Session session) {
        super.setSession(session);
        
        NotificationHandler nhandler = new NotificationHandler();
		getSession().getNotificationCenter().addNotificationListener("AttributeChanged", nhandler);
    }

    @Override
    public void run() {
    	handleRaiseMyHand();
    }
    
    protected void updateLabel(Participant p) {
    	Attribute a = p.getAttributeWithName("handRaise");
		// A missing attribute, or any value other than the string "true", counts as lowered.
		if (a != null && a.getValue().equals("true")) {
			isHandRaised = true;
    		setText(Messages.lowerMyHandTxt);
    		setToolTipText(Messages.lowerMyHandTxt);
		} else {
			isHandRaised = false;
    		setText(Messages.raiseMyHandTxt);
    		setToolTipText(Messages.raiseMyHandTxt);
		}
		
		getSession().getNotificationCenter().notify(this, "refreshGlobalToolbar", null);
    }
    
    @SuppressWarnings("unchecked")
    protected void handlePolicyAvailable(Map policies) {
    	//nothing to do
    }

    /**
	 * Toggles the hand state and sends the raise hand notification.
	 */
	protected void handleRaiseMyHand() {
		// The flag flips before sending, so the payload is the requested new state: a lowered hand
		// sends true.
		this.isHandRaised = !this.isHandRaised;
		getSession().getNotificationCenter().notify(this, "Raise Hand", isHandRaised);
	}
	
    /**
     * Updates the label when an attribute of the current user changes.
     */
    protected void handleNotification(Notification notification) {
		if(notification.getType().equals("AttributeChanged")) {

			List attributeChanges = (List)notification.getData();
			// Every entry in the batch is checked. Several entries for the user each call
			// updateLabel.
			for(int loop=0; loop<attributeChanges.size(); ++loop) {
	    		AttributeChangeNotification changeNotification = (AttributeChangeNotification)attributeChanges.get(loop); 
				Participant p = changeNotification.getParticipant();
				if(p.getName().equals(getSession().getUserName()))
					updateLabel(p);			
			}
		}	    	
    }
    
	class NotificationHandler extends NotificationAdapter
	{
		public void notification(Notification theNotification)
		{
			handleNotification(theNotification);
		}
	}
}
