/*
 * A toolbar call action that opens the sound-adjustment dialog for the local user of the current
 * call window, or focuses the one already open. run looks the dialog up in the call window by the
 * local participant's id and stores a new one under that id, so repeated runs reuse it while its
 * shell is alive. isEnabled decides whether the action is usable, and getImageDescriptor picks the
 * enabled or disabled icon from that same result.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.SimpleWindow;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ToolBarAdjustSoundSettings extends CallAction {

	Object lock = new Object();
	
	AdjustSndDialog adjsnddlg = null;
	
	public int getAccelerator() {
		
		// Ctrl and the character 'A' are combined into one SWT accelerator bit mask.
		return SWT.CTRL | 'A';
		
	}
	
	private final Listener keyListener = new Listener() {
        @Override
		public void handleEvent(Event e) {
            if ( ( ( e.stateMask & SWT.ALT ) == SWT.ALT ) &&  e.keyCode == 'd') {
                
                run();
            }
        }
    };
    
	public void run() {

		
		AdjustSndDialog asd = getCallWindow().getAdjustSndDialogForParticipant(getCallWindow().getLocaluserParticipant().getParticipantId());
		// A stored dialog is reused only while its shell exists and is not disposed; otherwise a
		// new dialog replaces it.
		if ( asd!= null && asd.getShell()!=null && !asd.getShell().isDisposed()) {
			asd.getShell().setFocus();
		} else {
	
			// The call window is cast to SimpleWindow to get the parent shell for the new dialog.
			asd = new AdjustSndDialog(((SimpleWindow)getCallWindow()).getShell(),null);
			// Storing the dialog under the local participant id lets the next run find and focus
			// it instead of opening another.
			getCallWindow().setAdjustSndDialogForParticipant(getCallWindow().getLocaluserParticipant().getParticipantId(), asd);
		}
		
		
	}
	
	public void dispose() {
		
		
	}
	
	public String getToolTipText() {
		
		return Messages.menu_adjust_sound_settings;
	}
	
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor desc = null;
		
		// The icon follows isEnabled, so each icon request runs all of the enablement checks
		// again.
		if ( isEnabled()) {
			desc = TelephonyUIPlugin.getDefault()
					.getImageDescriptor("images/Speaker_Volume_Control_18x18.png");
		} else {
			desc = TelephonyUIPlugin.getDefault()
					.getImageDescriptor("images/Speaker_Volume_Control_18x18_d.png");
		}
			
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(desc);
		}
		
		return desc;
	}
	
	public boolean isVisible() {
		return true;
	}

	/**
	 * True only when a user id is known, a call window exists, the call (if found) supports
	 * "audioDeviceControl", the device in use (if any) is the computer, and the call is connected.
	 */
	public boolean isEnabled() {
		
		if (CommunityAdapter.getMyUserID()==null || getCallWindow()==null)
			return false;
	
		String callID = null;
		if (getCallWindow()!= null) {
			callID = getCallWindow().getCallID();
		} else {
			return false;
		}
		if ( callID!= null && CallHandler.getCall(callID)!=null ) {
			if ( CallHandler.getCall(callID).isCapabilitySupported("audioDeviceControl")== false ) {
				return false;
			}
		} 
		
		
		// A device in use that is not the computer disables the action; having no device set
		// passes this check.
		if ( getCallWindow().getDeviceInUse()!=null && getCallWindow().getDeviceInUse().isComputer() == false ) { 
			  
			return false;
		}
		
		return CallHandler.isCallConnected(getCallWindow().getCallID());
	}

	
}
