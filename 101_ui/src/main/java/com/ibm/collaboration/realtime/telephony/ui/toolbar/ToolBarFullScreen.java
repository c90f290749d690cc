/*
 * Opens full-screen video for the call window. run does nothing unless isEnabled holds. isEnabled
 * requires a non-Mac platform, a signed-in user, a video call window, and a connected call that is
 * not paused. The tooltip and the icon switch between full-screen and restore forms according to
 * isMaximized, and the disabled icon takes priority over both.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The Full Screen toolbar button.
 */
public class ToolBarFullScreen extends CallAction {

    final static Logger logger = Logger.getLogger(ToolBarFullScreen.class.getPackage().getName());

    /**
     * Public so other code can refer to this action by its identifier.
     */
    public static final String ACTION_ID = 
        "com.ibm.collaboration.realtime.telephony.ui.video.ToolBarFullScreen";

    public int getAccelerator()
    {
        // Ctrl+F
        return 262214;
    }
    
    /* 
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run()
    {
        // The check is repeated here so a run that arrives while the button would be disabled, for
        // instance through the accelerator, does nothing.
        if (!this.isEnabled())
            return;
        
        this.openFullScreen();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#getToolTipText()
     */
    public String getToolTipText()
    {
    	// When the window is already maximized, the tooltip offers to restore instead.
    	if (this.isMaximized()) {
        	return Messages.restore_screen;
    	} else {
    		return Messages.full_screen;
    	}
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#isEnabled()
     */
    public boolean isEnabled()
    {
    	// Full screen is not available on Mac
    	if(TelephonyUtil.isMac()) return false;	    
    	
        if(this.getCallWindow() == null)
        	return false;
        
        if (CommunityAdapter.getMyUserID() == null)
            return false;

        if(!this.getCallWindow().isVideoCall()){
            return false;
        }

        // getCall is only reached once isCallConnected is true. Example: a connected video call
        // that is paused gives false; after it resumes, true.
        if(CallHandler.isCallConnected(this.getCallWindow().getCallID())
                && !CallHandler.getCall(this.getCallWindow().getCallID()).isPaused())
            return true;
        else
            return false;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#isVisible()
     */
    public boolean isVisible()
    {
        // Always shown; on a Mac the button stays visible but disabled.
        return true;
    }
    

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor()
    {
        ImageDescriptor desc = null;
        
        // The disabled state wins over the maximized state, so a paused call in full screen shows
        // the disabled icon.
        if(!this.isEnabled()){
            desc = TelephonyUIPlugin.getDefault()
            .getImageDescriptor("images/video/full_screen_disabled.png");
        }else if (this.isMaximized()) {
            desc = TelephonyUIPlugin.getDefault()
                    .getImageDescriptor("images/video/Full_Screen_Video_back.png");            

        } else {
            desc = TelephonyUIPlugin.getDefault()
                    .getImageDescriptor("images/video/Full_Screen_Video.png");
        }

    	// In high contrast, the chosen descriptor is replaced by its scaled form.
    	if (SwtUtils.usingHighContrast()) {
        	desc = SwtUtils.getScaledImageDescriptor(desc);
        }
    	return desc;
    }
    

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#dispose()
     */
    public void dispose() 
    {

    }
    
    
}
