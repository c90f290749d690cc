/*
 * Opens the broadcast wizard for the community chosen in the active part, and keeps its action
 * proxy enabled only while the user is logged in and the server status equals 100. init hands the
 * proxy to the base class, then registers for server connection status; dispose unregisters before
 * the base class clears the proxy. Status changes, login and logout all recompute the enabled
 * state through enableItem.
 */
package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.ServerConnectionStatusListener;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
*  
* BroadcastAction is responsible for the broadcast action within the 
* community navigator.
* 
* @see IWorkbenchWindowActionDelegate
*/
public class BroadcastAction extends WorkbenchWindowActionDelegateAdapter implements ServerConnectionStatusListener {

    public BroadcastAction () {
        super();
    }

    /*
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction aAction) {
        // The selection comes from the active part's selection provider and is null with no active
        // window, part or provider, in which case run does nothing.
        ISelection selection = getSelection();
    
        if (selection != null) {
            if (selection.isEmpty() == false) {
                
                // The first element is cast to BCSCommunity; any further elements of a multiple
                // selection are ignored.
                Object value = ((IStructuredSelection)selection).getFirstElement();
                
                if (value != null) {
                    //Invoke the broadcast wizard to send a production message to the community users.
                    //Perform the action.
                    BCSCommunity community = (BCSCommunity)value;
    
                    BroadcastSuitePlugIn.getDefault().getView().showBroadcastWizard(community);
                    
                    return; 
                }
            }
            else {
                //No selection was made
                BCSActionUtil.displayOkMsgBox(Messages.broadcastSuite, Messages.select_a_community);
            }
        }
    
    }
 
    public void init(IAction aAction) {
        super.init(aAction);
        // Registration follows super.init so the proxy is set before any status callback calls
        // setEnabled on it.
        BroadcastSuitePlugIn.getDefault().addServerConnectionStatusListener(this);
    }

    /*
     * @see IActionDelegate#dispose()
     */
    public void dispose() {
        // This check must run before super.dispose, which sets instance to null.
        if(instance != null) {
            BroadcastSuitePlugIn.getDefault().removeServerConnectionStatusListener(this);
        }
        super.dispose();
    }

    public void handleStatusChange(int aStatus, String aStatusMessage) {
        //Enable/disable the navigator action...
        instance.setEnabled(enableItem());
    }



	/**
	 * Unlike the base class, login alone does not enable the action; the server status must also
	 * equal 100.
	 */
	public void communityLoginEvent(boolean status) {
        instance.setEnabled(enableItem());
	}

	public void communityLogoutEvent() {
        instance.setEnabled(enableItem());
	}

	public void errorConnecting(int errorCode) {
		//No code here
	}

    private boolean enableItem() {
    	boolean loggedIn = BroadcastSuitePlugIn.isLoggedIn();
        boolean isConnected = (BroadcastSuitePlugIn.getDefault().getCurrentMQServerStatus() == 100);
        
        if (loggedIn && isConnected) {
            return true;
        }
        else {
            return false;
        }
    }



}
