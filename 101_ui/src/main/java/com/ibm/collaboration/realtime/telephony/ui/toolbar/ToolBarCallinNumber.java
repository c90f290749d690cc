/*
 * A toolbar action that opens the call-in numbers dialog for calls of type "c2c". isEnabled
 * requires an active c2c call that has properties and at least one number that CallInDialog can
 * supply, and the icon follows that result.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.CallInDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class ToolBarCallinNumber extends CallAction {
	
	 static final Logger logger = Logger.getLogger(ToolBarCallinNumber.class.getPackage().getName());
	 
	 Menu menu = null;
	 

	 public void run() {


		// The call type is compared to "c2c"; for any other type run does nothing.
		boolean isCTC = CallHandler.getCallType(getCallWindow().getCallID()).equals("c2c");
		
		Shell shell = getCallWindow().getShell();
		if ( isCTC == true ) {
			CallInDialog c = new CallInDialog(shell);
			c.open();
		} 
		return;
	 }
	 
	 public int getAccelerator() {
		 // Ctrl+N accelerator.
		 return SWT.CONTROL | 'N';
	 }



	@Override
	public boolean isEnabled() {
		
		
		try {
			// A TelephonyServiceException from the lookups below is printed and the method falls
			// through to the final active-call check.
			if (CommunityAdapter.getMyUserID()==null || getCallWindow()==null)
				return false;
			Call c = CallHandler.getCall(getCallWindow().getCallID());
			if (c == null)
				return false;
			if (c != null ) {
				boolean isCTC= CallHandler.getCallType(getCallWindow().getCallID()).equals("c2c");
				if (isCTC == false )
					return false;
				else if (isCTC == true && c.isActive() ) {
					if ( c.getProperties() == null)
						return false;
					if (CallInDialog.getNumAux() == null && CallInDialog.getNumToll() == null && CallInDialog.getNumToll_free() == null )
						return false;
					else
						return true;
				}
			
			} 
		} catch (TelephonyServiceException e) {
			e.printStackTrace();
		}
		// Reached for a c2c call that is not active, or after an exception; the result is then the
		// call's active state.
		return CallHandler.isCallActive(getCallWindow().getCallID());
	}

	

	@Override
	public boolean isVisible() {
		
		
		
		
		boolean show = true;
		
		
		return show;
		
		
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor desc = null; 
		
		desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/Call_in_Number.png");
		// The disabled icon is used when isEnabled is false; the first assignment above is always
		// overwritten.
		if ( isEnabled() == false) {
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/Call_in_Number_dis.png");
		} else {
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/Call_in_Number.png");
		}
		if (SwtUtils.usingHighContrast()) {
			return SwtUtils.getScaledImageDescriptor(desc);
		}
	
		
		return desc;
		
	}
	
	@Override
	public String getToolTipText() {
		return SwtUtils.removeMnemonic(Messages.call_in_number);
		
	}

	@Override
	public void dispose() {
		// Only the menu is released, and only if it exists and is not already disposed.
		if ( menu!= null && !menu.isDisposed())
			menu.dispose();
	
	}

}
