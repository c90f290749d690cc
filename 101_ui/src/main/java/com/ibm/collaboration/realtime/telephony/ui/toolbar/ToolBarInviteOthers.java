/*
 * Opens the invite dialog for adding people to the current call and reuses a live dialog instead
 * of opening another. run first takes the dialog held by the action registered in the toolbar
 * area. It then creates and opens a new dialog when none is live, or activates the existing one.
 * isEnabled allows invites only when the call supports adding participants, is connected, is not
 * paused or locked, and has fewer participants than the limit from the relevant call manager.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SActionContributionItem;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The Invite Others toolbar button.
 */
public class ToolBarInviteOthers extends CallAction {

    /**
     * The dialog last opened by this instance, or the one copied from the toolbar instance in run;
     * null until then.
     */
    TelephonyInviteDialog inviteDialog = null;
    
    public void run()
    {
		// Borrows the toolbar instance's dialog so that a dialog it opened is reused. The casts
		// require the item to be an SActionContributionItem wrapping a ToolBarInviteOthers.
		if (this.getCallWindow().getToolbarArea().getCallActionItem(this.getId())!=null) {
		    IContributionItem item = this.getCallWindow().getToolbarArea().getCallActionItem(this.getId());
            IAction            action = ((SActionContributionItem)item).getAction();
            inviteDialog = ((ToolBarInviteOthers)action).getInviteDialog();
		}

		// A new dialog is created when none exists or its shell is missing or disposed; otherwise
		// the existing one is brought to the front.
		if(inviteDialog == null || (inviteDialog != null
				&& (inviteDialog.getShell() == null || inviteDialog.getShell().isDisposed()))){
			inviteDialog = new TelephonyInviteDialog(this.getCallWindow().getShell(), 0, this.getCallWindow().getCallID(), Messages.invite_others_title);
	    	// Voice calls mark the dialog as a voice chat before it opens.
	    	if(this.getCallWindow().isVoiceCall())
	    		inviteDialog.setVoiceChat(true);
	    	inviteDialog.open();
		}else {
			inviteDialog.getShell().setActive();
		}
    }
    
    public String getToolTipText()
    {
        return Messages.invite_others;
    }
    
    public boolean isEnabled()
    {
    	CallWindow window = this.getCallWindow();
    	if (CommunityAdapter.getMyUserID() == null)
    		return false;
    	if(window == null)
    		return false;
		String callID = window.getCallID();
		
    	// A null ID or an unknown call passes this check; only a call that lacks the
    	// addParticipant capability is rejected here.
    	if(callID != null && CallHandler.getCall(callID) != null
    			&& !CallHandler.getCall(callID).isCapabilitySupported("addParticipant"))
    		return false;
    	// Stays false if a call manager throws, which disables the button.
    	boolean isNotMaxed = false;
    	try {
	    	// The limit depends on the call: video calls use the maximum number of video users
	    	// from the telephony manager when CommunityAdapter.isSUTEnabled is true, and from the
	    	// VoIP manager otherwise. Voice calls without SUT use the VoIP maximum number of
	    	// users, and all other calls use the telephony maximum. Example: a limit of 5 with 4
	    	// participants gives true; with 5 participants it gives false.
	    	if(window.isVideoCall()){
	            if (CommunityAdapter.isSUTEnabled()) {
	                isNotMaxed = window.getParticipantCount() < (TelephonyCallHandler.getCallManager().getMaximumVideoUsers());
	            } else {
	                isNotMaxed = window.getParticipantCount() < (VoipCallHandler.getCallManager().getMaximumVideoUsers());
	            }
	    	}else if(window.isVoiceCall() && !CommunityAdapter.isSUTEnabled()){
	            isNotMaxed = window.getParticipantCount() < (VoipCallHandler.getCallManager().getMaximumUsers());
	    	}else {
	    	    isNotMaxed = window.getParticipantCount() < (TelephonyCallHandler.getCallManager().getMaximumUsers());
	    	}
    	} catch (TelephonyServiceException e) {
			e.printStackTrace();
		}
    	//disable if it is paused, locked or at max
		return isNotMaxed && CallHandler.isCallConnected(window.getCallID())
		        && !CallHandler.getCall(window.getCallID()).isPaused() && !CallHandler.getCall(window.getCallID()).isLocked();
    }
    
    public ImageDescriptor getImageDescriptor()
    {
        ImageDescriptor desc = null;
        // isEnabled is evaluated again, so the icon greys out under exactly the same conditions as
        // the button.
        if (!this.isEnabled()) {
        	desc = TelephonyUIPlugin.getDefault()
                    .getImageDescriptor("images/invite_others_Dis.png");
        }
        else {
            desc = TelephonyUIPlugin.getDefault()
                    .getImageDescriptor("images/invite_others.png");
        }

        if (SwtUtils.usingHighContrast()) {
        	return SwtUtils.getScaledImageDescriptor(desc);
        }
        return desc;
    }
    
    /**
     * Read by other instances in run, so they can reuse the dialog this instance opened.
     */
    public TelephonyInviteDialog getInviteDialog() {
		return inviteDialog;
	}
}
