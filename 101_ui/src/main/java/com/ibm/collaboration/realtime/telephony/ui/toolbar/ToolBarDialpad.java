/*
 * Opens and toggles the dial pad for a call window, placed at the mouse pointer. More than one
 * instance of this action can serve one window. run forwards to the instance registered in the
 * toolbar area, so a single DialPad is used. The constructor installs a Display-wide key filter
 * that calls run on Ctrl+D in this window's shell. The pad is created on the display thread when
 * needed and reused while its shell lives. dispose closes it and removes the filter. isEnabled
 * limits the action to computer endpoints on calls with a DTMF capability.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SActionContributionItem;

import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The dial pad toolbar button.
 */
public class ToolBarDialpad extends CallAction {

	final static Logger logger = Logger.getLogger(ToolBarDialpad.class.getPackage().getName());


	/**
	 * The dial pad shown by this instance. It is null until first opened and replaced whenever its
	 * shell is missing or disposed.
	 */
	DialPad currentDialpad;
	
	CallManager manager;
	
	/**
	 * Held while the asynchronous runnable checks and creates currentDialpad.
	 */
	Object lock = new Object();

	public int getAccelerator()
	{
		// Ctrl+D
		return 262212;
	}
	
	/**
	 * The filter is registered on the whole Display, so it sees key presses in every shell; the
	 * shell comparison limits it to this call window.
	 */
	private final Listener keyListener = new Listener(){
		public void handleEvent(Event e) {
			// The call window's menu bar and tool bar each hold a dial pad action; the first to see
			// the key stops it, so one pad opens.
			if (e.doit && (e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 'd'
					&& getCallWindow() != null && e.widget instanceof Control
					&& ((Control)e.widget).getShell() == getCallWindow().getShell()) {
				e.doit = false;
				ToolBarDialpad.this.run();
			}
		}
	};
	
	/**
	 * Initialization
	 */
    public ToolBarDialpad()
    {
    	super();
    	
    	this.manager = VoipCallHandler.getCallManager();

    	// Because the filter is global, dispose must remove it; otherwise the Display keeps
    	// referring to this action and it keeps reacting to keys.
    	Display.getDefault().addFilter(SWT.KeyDown, keyListener);
    }
	
    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#run()
     */
    public void run()
    {
        // The cursor is read now, before the asynchronous hop, so the pad opens where the pointer
        // was when the action fired.
        final Point cursor = Display.getDefault().getCursorLocation(); 

        
		// The dial pad belongs to the action registered in the toolbar under this ID; another
		// instance, such as the menu bar's, hands the request to it. The cast assumes that item is
		// an SActionContributionItem.
		if (this.getCallWindow().getToolbarArea().getCallActionItem(this.getId())!=null) {
            IContributionItem item = this.getCallWindow().getToolbarArea().getCallActionItem(this.getId());
            IAction            action = ((SActionContributionItem)item).getAction();
            // Comparing against this stops the toolbar instance from forwarding to itself without
            // end.
            if (action != this) {
                action.run();
                return;
            }
		}
		
        // A missing pad, or one whose shell is null or disposed, is built on the display thread. A
        // live pad is just toggled in place.
        if(currentDialpad == null || (currentDialpad != null
                && (currentDialpad.getShell() == null || currentDialpad.getShell().isDisposed()))){
            DisplayLoop.getDisplay().asyncExec(new Runnable(){
                public void run(){
                    synchronized(lock){
                        // Checked again inside the runnable because an earlier queued runnable may
                        // have created the pad after the outer test; in that case it is toggled
                        // rather than duplicated.
                        if(currentDialpad != null && currentDialpad.getShell() != null
                                && !currentDialpad.getShell().isDisposed()){
                            currentDialpad.toggle(cursor.x, cursor.y);
                            return;
                        }
                        currentDialpad = new DialPad(getCallWindow().getShell(), getCallWindow().getCallID());
                        currentDialpad.layout();
                        currentDialpad.toggle(cursor.x, cursor.y);
                    }
                }
            });
        }else{
            currentDialpad.toggle(cursor.x, cursor.y);
        }

	}

	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#dispose()
	 */
	public void dispose()
	{
		// Closes only this instance's own pad, then drops the global key filter.
		if(this.currentDialpad != null && !this.currentDialpad.isDisposed()){
			this.currentDialpad.dispose();
		}
		
		Display.getDefault().removeFilter(SWT.KeyDown, keyListener);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#getToolTipText()
	 */
	public String getToolTipText()
	{
		return Messages.dialpad;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor()
	{
	    ImageDescriptor desc = null;
	    desc = TelephonyUIPlugin.getDefault()
        .getImageDescriptor("images/dialpad.png");
        
        if (SwtUtils.usingHighContrast()) {
            return SwtUtils.getScaledImageDescriptor(desc);
        }
        return desc;
	}

    public boolean isVisible() {
    	return true;
    }

	public boolean isEnabled()
	{
	    // Each guard disables the button: no window, no signed-in user, no call for the ID, or no
	    // device in use.
	    if(this.getCallWindow() == null) return false;
        if (CommunityAdapter.getMyUserID() == null)
            return false;

        Call call = null;
		
		String callID = this.getCallWindow().getCallID();
		if(callID == null || CallHandler.getCall(callID)==null)
		    return false;
		
		call = CallHandler.getCall(callID);
		EndpointDescriptor endpoint = this.getCallWindow().getDeviceInUse();
		if(endpoint==null)
		    return false;
		
    	// Either DTMF capability is enough; the pad is disabled only when the call supports
    	// neither.
    	if(!call.isCapabilitySupported("dtmfEvent")
    			&& !call.isCapabilitySupported("dtmfDigits"))
    		return false;
    	
    	// Example: a call supporting dtmfDigits whose device in use is not a computer endpoint
    	// still returns false.
    	if(!endpoint.isComputer()){
    	    return false;
    	}
		return true;
	}
	
	/**
	 * May return null or a pad whose shell is already disposed.
	 */
	public DialPad getCurrentDialpad() {
		return currentDialpad;
	}
	
}
