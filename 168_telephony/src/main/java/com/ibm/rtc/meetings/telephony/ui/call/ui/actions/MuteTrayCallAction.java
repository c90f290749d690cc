/*
 * Mirrors the mute/unmute button of a call's toolbar as a system tray action, so the tray item
 * shows, enables, labels and runs just what the toolbar action does. The toolbar action is looked
 * up by its id through the control's call action toolbar and then cached. Every query and run goes
 * through that lookup, and each answers false or null while nothing is found.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ITrayCallActionExtension;
import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;

/**
 * The tray action that represents the mute|unmute button. The action gets its visibility,
 * enablement and text from the mute|unmute call action found on the control's call action
 * toolbar under the MUTE_CALL_ACTION id.
 */
public class MuteTrayCallAction extends SystemTrayCallAction implements
		ITrayCallActionExtension {
	
	public static final String MUTE_CALL_ACTION = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarMute";  

	/**
	 * Cached toolbar action. It is set only once a matching toolbar item is found, so a failed
	 * lookup is tried again on the next query.
	 */
	private CallAction muteCallAction= null;
	public boolean isVisible() {
		if(getMuteCallAction() != null){
			// Visible only when the control is an AV control shelf. The toolbar's visibility is
			// also pushed into the base action so its own state matches what is returned.
			if (getControl() instanceof AVControlShelf){
				boolean visible = getMuteCallAction().isVisible();
				super.setVisible(visible);
				return visible;
			}
		}
		return false;
	}

	public void run() {
		muteCallAction= getMuteCallAction();
		if (muteCallAction != null){
			muteCallAction.run();
		}
	}
	
	private CallAction getMuteCallAction(){
		if (muteCallAction != null){
			return muteCallAction;
		}

		IContributionItem item= null;
		try{
		   item= getControl().getCallActionToolBar().getCallActionItem(MUTE_CALL_ACTION);
		}
		catch(Exception e){
	     	// Any failure reaching the toolbar counts as not found, so the action stays hidden and
	     	// disabled instead of throwing.
	     	item= null;
       }
		if (item != null){
			// The item's id is checked again before it is cast to an action contribution item.
			if (item.getId().equals(MUTE_CALL_ACTION)){
				muteCallAction= (CallAction) ((ActionContributionItem) item).getAction();
			}
		}
		return muteCallAction;
	}
	
	public boolean isEnabled() {
		if (getMuteCallAction() != null){
			return getMuteCallAction().isEnabled();
		}
		return false;
	}
	
	public String getText() {
		if (getMuteCallAction() != null){
			// The tray shows the toolbar action's menu text, not its button text.
			return(getMuteCallAction().getMenuText());
		}
		else return(null);
	}
	
	public String getToolTipText() {
		if (getMuteCallAction() != null){
			return getMuteCallAction().getToolTipText();
		}
		return null;
	}
}
