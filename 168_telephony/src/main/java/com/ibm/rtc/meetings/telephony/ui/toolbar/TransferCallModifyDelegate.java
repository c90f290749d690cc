/*
 * Decides the Transfer Call action's visibility for a call. It is shown only when the call's
 * service provider id matches the STI service id. A missing call, provider or matching id hides
 * it.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionModifyDelegate;

/**
 * Shows the Transfer Call action only for calls of the STI service provider.
 */
public class TransferCallModifyDelegate extends CallActionModifyDelegate {
	
	@Override
	public boolean isVisible(CallAction action) {
	    Call call = action.getCall();
	    if (call != null) {
	        ServiceProvider sp = ((CallInternal) call).getServiceProvider();
	        // Calling equals on the literal means a null provider id simply fails the match.
	        if (sp != null && "com.ibm.collaboration.realtime.telephony.sti.service".equals(sp.getId())) { //$NON-NLS-1$
	            return true;
	        }
	    }
	    return false;
	}

}
