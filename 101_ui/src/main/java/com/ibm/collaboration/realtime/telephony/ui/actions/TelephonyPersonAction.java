/*
 * A person action that calls the selected persons through TelephonyUtil.makeCall, passing true. It
 * is visible unless the telephony UI is hidden, and enabled only while the IM service is
 * available. Both states also require voice chat or telephony to be allowed. refreshStatus fires
 * property changes so that listeners query the state again.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.resource.ImageDescriptor;

public class TelephonyPersonAction extends PersonAction
{
    @Override
    public void run()
    {
        TelephonyUtil.makeCall(getPersons(), true);
    }

    public boolean isVisible()
    {
        if (TelephonyUIPlugin.isHideTelephonyUI())
        {
            return false;
        }
        // Returns false only when both voice chat and telephony are disallowed; allowing either
        // one keeps the action visible.
        if (CommunityAdapter.isAllowVoiceChat() == false && CommunityAdapter.isAllowTelephony() == false)
        {
            return false;
        }
        return true;
    }

    public ImageDescriptor getImageDescriptor()
    {
        ImageDescriptor desc = null;
        desc =
            TelephonyUIPlugin.getDefault().getImageDescriptor(
                "images/call_14x14.png"); //$NON-NLS-1$
        // In high-contrast mode the same icon is returned as a scaled descriptor.
        if (SwtUtils.usingHighContrast())
            return SwtUtils.getScaledImageDescriptor(desc);
        return desc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.people.actions.PersonAction#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        if (CommunityAdapter.isImServiceAvailable() == false)
        {
            return false;
        }
        if (CommunityAdapter.isAllowVoiceChat() == false && CommunityAdapter.isAllowTelephony() == false)
        {
            return false;
        }
        return true;
    }

    public void refreshStatus()
    {
        // Passing null old and new values only tells listeners that "enabled" and "text" may have
        // changed, so they read both again.
        firePropertyChange("enabled", null, null); //$NON-NLS-1$
        firePropertyChange("text", null, null); //$NON-NLS-1$
    }

}
