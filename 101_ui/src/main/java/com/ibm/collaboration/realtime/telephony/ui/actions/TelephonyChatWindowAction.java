/*
 * Chat-window action that starts a call with the chat's participants. Visibility depends on the
 * hide-UI setting and on whether the chat has the voice-chat activity. isEnabled requires the
 * chat's community to be logged in and no call already tied to the conversation. When SUT is
 * enabled, it also requires the chat's community to be the telephony community. doEnablement adds
 * a partner capability check and the showsFor restriction.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.logging.Logger;

public class TelephonyChatWindowAction extends ChatWindowAction {
  static final Logger logger = Logger.getLogger(TelephonyChatWindowAction.class.getName());
  
  private boolean prefSet;
  @Override
  public boolean isVisible() {
    if(TelephonyUIPlugin.isHideTelephonyUI())
      return false;
    
    // In chats with the AllowVoiceChat activity either voice chat or telephony is enough;
    // otherwise telephony must be allowed.
    if(getChatWindowHandlerInternal().hasActivity("AllowVoiceChat")){
      if(!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony())
        return false;
      else
        return true;
    }
    return  CommunityAdapter.isAllowTelephony();
    
  }

  private void setPrefSet(boolean val) {
    prefSet = val;
  }
  
  public String getToolTipText() {
    if (isEnabled()) {
      return Messages.call_tooltip;
    } else {
      return Messages.cannot_participate_war_title;
    }
  }
  
  public void doEnablement(){
    boolean isEnabled = isEnabled();
    
    if(getChatWindowHandler() != null){
      String conversationID = getChatWindowHandlerInternal().getPlaceID();
      
      //First partner is the person in the 1-1 chat
      if(isEnabled && isCapable(getChatWindowHandler().getFirstPartner().getPerson())){
        // Stays true only when already enabled and the first partner supports at least one
        // required capability.
        isEnabled = true;
      }else{
        isEnabled = false;
      }

      // For a multi-chat the result comes from getShowsFor and a fresh isEnabled() call, replacing
      // the capability result. For a single chat, an action limited to multi-chat is disabled.
      if(getChatWindowHandlerInternal().isMultiChat()){
        if(getShowsFor() == ENABLES_SINGLE || !isEnabled()){
          isEnabled = false;
        }else{
          isEnabled = true;
        }
      }else{
        if(getShowsFor() == ENABLES_MULTI || !isEnabled){
          isEnabled = false;
        }else{
          isEnabled = true;
        }      
      }

      // A call already registered for this conversation disables the action, whatever the checks
      // above decided.
      if((conversationID != null) && (CallHandler.getCall(conversationID) != null)){
        isEnabled = false;
      }

     
    }
    
    setEnabled(isEnabled);
  
  }
  
  public boolean isCapable(Person person){
    if(person == null){
      return false;
    }
    
    String caps = getRequiredCapabilities();
    boolean capable = false;

    if (caps != null) {
      // Capabilities are separated by '|'; with "X|Y" the person is capable if X or Y is
      // supported. A null capability string yields false, and a person that is not a
      // PersonInternal makes the cast throw ClassCastException.
      String[] splits = caps.split("\\|");

      if (splits != null && splits.length > 0) {
        for (int i = 0; i < splits.length; i++) {
          if (((PersonInternal)person).isCapabilitySupported(splits[i])) {
            capable = true;
          }
        }
      }
    }
    
    return capable;
  }
  

  public boolean isEnabled() {
    
    Community conn = CommunityUtil.getCommunity(getChatWindowHandlerInternal().getCommunityId());
    Community tpConn = CommunityAdapter.getTelephonyCommunity();
    if(conn != null){
      if(!conn.isLoggedIn()){
        return false;
      } else if (tpConn!=null && !conn.getId().equals(tpConn.getId()) && CommunityAdapter.isSUTEnabled()) {
        return false;
      }
    }
    
    if(getChatWindowHandler() != null){
      String conversationID = getChatWindowHandlerInternal().getPlaceID();   
      if((conversationID != null) && (CallHandler.getCall(conversationID) != null)){
        return false;
      }else
        return true;
    }
    
    return true;
  }
 
  public void run() {
    Person[] persons = getChatWindowHandlerInternal().getParticipants();
    // With no participants, the call is placed with only the local person of the telephony
    // community.
    if(persons.length == 0){
      persons = new Person[1];
      persons[0] = PeopleUtil.getLocalPerson(CommunityAdapter.getTelephonyCommunity());
    }
    TelephonyUtil.makeCall(persons, true);
    
  }  
}
