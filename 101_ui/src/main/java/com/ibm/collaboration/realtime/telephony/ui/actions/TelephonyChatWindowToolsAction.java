/*
 * Chat-window action that invites the chat's remote partners to a call. Visibility follows the
 * same rules as the call action. isEnabled needs the community logged in and no existing call for
 * the conversation. doEnablement adds a capability check for 1-1 chats and the showsFor
 * restriction. run builds the person list, and in two-partner chats it also posts a message asking
 * for a text connection to partners that have not joined.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class TelephonyChatWindowToolsAction extends ChatWindowAction {
  static final Logger logger = Logger.getLogger(TelephonyChatWindowToolsAction.class.getName());
  
  private boolean prefSet;
  @Override
  public boolean isVisible() {
    if(TelephonyUIPlugin.isHideTelephonyUI())
      return false;
    
    if(getChatWindowHandlerInternal().hasActivity("AllowVoiceChat")){
      if(!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony())
        return false;
      else
        return true;
    }
    return CommunityAdapter.isAllowTelephony();
  }

  private void setPrefSet(boolean val) {
    prefSet = val;
  }
  
  public String getToolTipText() {
    if (isEnabled()) {
      return Messages.invite_to_call;
    } else {
      return Messages.cannot_participate_war_title;
    }
  }
  
  public void doEnablement(){
    boolean isEnabled = isEnabled();
    
    if(getChatWindowHandler() != null){
      String conversationID = getChatWindowHandlerInternal().getPlaceID();
      
      //First partner is the person in the 1-1 chat
      if(!getChatWindowHandlerInternal().isMultiChat() && !isCapable(getChatWindowHandler().getFirstPartner().getPerson())){
        // Only 1-1 chats check partner capability; multi-chats skip it.
        isEnabled = false;
      }
      if(getChatWindowHandlerInternal().isMultiChat()){
        // Unlike the call action, showsFor only ever turns enablement off here and never back on.
        if(getShowsFor() == ENABLES_SINGLE){
          isEnabled = false;
        }
      }else{
        if(getShowsFor() == ENABLES_MULTI){
          isEnabled = false;
        }      
      }

      // An existing call for this conversation disables the action regardless of the checks above.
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
      // Same '|'-separated test as the call action: one supported capability is enough, and a null
      // string yields false.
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
    
    // There is no telephony-community or SUT check here, unlike the call action.
    Community conn = CommunityUtil.getCommunity(getChatWindowHandlerInternal().getCommunityId());
    if(conn != null){
      if(!conn.isLoggedIn()){
        return false;
      }
      
    }
    
    if(getChatWindowHandler() != null){
      String conversationID = getChatWindowHandlerInternal().getPlaceID();
      if((conversationID != null) && (CallHandler.getCall(conversationID) != null)){
        return false;
      }else{
        return true;
      }
    }
    return true;
  }
 
  public void run() {
    ImChatWindowPartner[] remotePartners = getChatWindowHandlerInternal().getRemotePartners();
    Person[] persons = null;
    ArrayList personList = new ArrayList();
    
    // With exactly two remote partners, both are added to the call whatever their join state.
    if(remotePartners.length == 2){
      
      for(int i=0; i<remotePartners.length; i++){
        // A partner with join state 0 that is not the local partner gets an ImTextConnectionOpen
        // event. The event carries the conversation, community and partner ids, with this class
        // name as source.
        if((remotePartners[i].getJoinState() == 0) && (!remotePartners[i].equals(getChatWindowHandlerInternal().getLocalPartner()))){
          //start IM text session in background
          MessageEvent message = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
          message.setProperty("conversationID", 
                            getChatWindowHandlerInternal().getConversationId());
          message.setProperty("connectionUID", getChatWindowHandlerInternal().getCommunityId());
          message.setProperty("partnerID", remotePartners[i].getContactId());
          message.setSourceID(this.getClass().getName());
          
          MessageProcessor.getInstance().postMessageEvent(message);
          
        }
        personList.add(remotePartners[i].getPerson()); 
      }      
    }else{
      // For any other count, only partners with a non-zero join state join the call, and the rest
      // are removed from the chat. For example, join states 1, 0, 2 call the first and third
      // partner and remove the second.
      for(int i=0; i<remotePartners.length; i++){
        if(remotePartners[i].getJoinState() != 0){
          personList.add(remotePartners[i].getPerson());  
        }else{
          getChatWindowHandlerInternal().removePartner(remotePartners[i]);
        }
        
      }      
    }
      
    // An empty list yields an empty array, which is still passed to makeCall.
    persons = (Person[]) personList.toArray(new Person[personList.size() ]);
    TelephonyUtil.makeCall(persons, false);
    
  }  
}
