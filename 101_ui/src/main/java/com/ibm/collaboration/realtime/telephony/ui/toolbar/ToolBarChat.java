/*
 * A toolbar action that opens chat with the other people in the current call. run clears the
 * unread-chat flag, then focuses an existing chat window keyed by the call id, or starts a
 * one-to-one chat for two or fewer participants or a place chat with the chattable participants.
 * isEnabled requires an active, connected call with at least one chattable person besides the
 * local user. getImageDescriptor shows a flashing icon while the unread flag is set.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

public class ToolBarChat extends CallAction {
	
	 static final Logger logger = Logger.getLogger(ToolBarChat.class.getPackage().getName());

	 
	 public int getAccelerator() {
		 // Ctrl+H accelerator.
		 return SWT.CONTROL | 'H';
	 }

	 public void run() {


		// Clearing the flag and refreshing the call window on the display thread replaces the
		// flashing chat icon.
		if ( getCallWindow().isChatMsgReceived() ) {
			getCallWindow().setChatMsgReceived(false);
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					getCallWindow().updateCallWindowUI();;
				}
				
			});
		}
		 
		String callID = null;
		if (getCallWindow()!=null) 
			callID = getCallWindow().getCallID();
		
				 
		// The call id is used as the place id to find an existing chat window, which is restored
		// and focused.
		ImChatWindowHandler chatWindow = ImChatPlugin.getChatWindowFromPlaceID(callID);
		if ( chatWindow != null ) {
			chatWindow.getShell().setMinimized(false);
			chatWindow.getShell().setFocus();
			return;
		} else {
	
			Person[] persons = getCallWindow().getParticipants();
			Person other = null;
			// With two or fewer participants, the last one whose contact id differs from the local
			// user id becomes the chat partner; if none is found, nothing is opened.
			if ( persons.length <= 2) {
				for( int i = 0; i < persons.length; i++) {
	
					Person p = persons[i];
					if ( (p.getContactId().equals(CommunityAdapter.getMyUserID()) ) == false) {
						other = p;
					}
				}
				if (other != null) {
					TelephonyUtil.chatWith(other, callID);
				}
				return;
			} else {
				
				 // Larger calls: only chattable persons are invited, and the place is joined with
				 // the call id, the telephony community id, the window title and the invitee ids.
				 persons= PeopleUtil.getChattablePersons(persons);
			
				 if ( persons!= null) {
					String[] inviteeIds = new String [persons.length];
					for( int i = 0; i < persons.length; i++) {
						inviteeIds[i] = persons[i].getContactId(); 
					}
					TelephonyUtil.joinPlace(callID, CommunityAdapter.getTelephonyCommunity().getId(), 
							getCallWindow().getShell().getText(),inviteeIds);
				 }
				
			}
		}
		return;
	 }
	 

	public String getToolTipText() {

		
		return Messages.chat_tooltip;
	}

	public boolean isEnabled() {
		
		
		boolean canChat = false;
		
	
		if (CommunityAdapter.getMyUserID()==null || getCallWindow()==null)
			return canChat;
		
		String callID = null;
		if( getCallWindow()!= null ) {
			callID = getCallWindow().getCallID(); 
			if (callID == null )
				return canChat;
			// Given the first test, this condition reduces to: the call exists and is active; the
			// call is looked up three times.
			if ( CallHandler.getCall(callID)!=null && (CallHandler.getCall(callID) == null || CallHandler.getCall(callID).isActive())  ) {
				Person[] persons = getCallWindow().getParticipants();
				Person other = null;
				// At least two participants are needed; the local user is removed before
				// filtering, so one chattable other person sets canChat.
				if ( persons.length >= 2) {
					
					
					// The loop only finds another participant for the log line below; it does not
					// affect the result.
					for( int i = 0; i < persons.length; i++) {

						Person p = persons[i];
						if ( (p.getContactId().equals(CommunityAdapter.getMyUserID()) ) == false) {
							other = p;
						} 
					}
					
					persons = TelephonyUtil.removeMyPerson(persons);
					Person [] p = PeopleUtil.getChattablePersons(persons);
					if (p!= null && p.length > 0)
						canChat = true;
				}  
				
				if ( other != null ) { 
					logger.log(Level.FINE, "can chat: " +canChat);
				}
				
				// A chattable person is not enough; the call must also be connected.
				if ( CallHandler.isCallConnected(getCallWindow().getCallID()) == true && canChat==true)
					return true; 
				else 
					return  false; 
			}
		}	
		// Reached when the call id has no call or the call is inactive, so the result is false.
		return canChat;
	}
	

	
	public ImageDescriptor getImageDescriptor() {
		
		ImageDescriptor desc = null; 
		
		 // Priority order: the disabled icon first, then the flashing icon for an unread message,
		 // then the normal icon.
		 if ( isEnabled() == false) {
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/ST_Chat_Dis.png");	
		 } else if ( getCallWindow().isChatMsgReceived() == true ) {
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/flashing_chat.gif");	
		 }
		 else {
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/ST_Chat.png");	
		 }
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(desc);
		}
	
		return desc;
		
	}

	@Override
	public void dispose() {
		
		
	}



	@Override
	public boolean isVisible() {
	
		return true;
	}

}
