/*
 * Group menu action that places a call with every person in the group. It is shown unless the
 * telephony UI is hidden, and only while voice chat or telephony is allowed. It is enabled only
 * while the IM service is available and the group has at least one person.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.IPersonProvider;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.resource.ImageDescriptor;

public class TelephonyGroupAction extends GroupAction {

  IPersonProvider personProvider;
  
  @Override
  public void run() {
    TelephonyUtil.makeCall(getAllPersons(), true);
  }

  @Override
  public boolean isVisible() {
    if(TelephonyUIPlugin.isHideTelephonyUI())
      return false;
    
    if(!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony())
      return false;
    else
      return true;
    
  }
  
  @Override
  public boolean isEnabled() {
    if(!CommunityAdapter.isImServiceAvailable())
      return false;
    
    // An empty group disables the action even when the permissions allow calls.
    if((CommunityAdapter.isAllowVoiceChat() || CommunityAdapter.isAllowTelephony()) && getAllPersons().length > 0)
      return true;
    else
      return false;    
  }
  
  @Override
  public String getText() {    
    return Messages.create_voice_chat_with_group;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    ImageDescriptor desc = null; 
    
    desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/call_14x14.png");
    // In high-contrast mode the icon goes through the scaling helper before being returned.
    if(SwtUtils.usingHighContrast()) {
      return SwtUtils.getScaledImageDescriptor(desc);
    } 
    return desc;
  }
  
}
