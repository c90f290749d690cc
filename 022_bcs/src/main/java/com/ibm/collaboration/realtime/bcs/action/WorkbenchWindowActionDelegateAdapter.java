package com.ibm.collaboration.realtime.bcs.action;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.IBroadcastSuitePlugInListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * An implementation of the action delegate interface for workbench window
 * actions. Typically used to delegate actions from the pop up menu for the 
 * community navigator.  The IWorkbenchWindowActionDelegate extends the base 
 * interface IActionDelegate.
 * <p>
 * The action delegate is handed its action proxy through
 * <code>init(IAction)</code> and keeps the proxy enabled while the
 * community is logged in.
 * </p>
 *
 */
public  abstract class  WorkbenchWindowActionDelegateAdapter 
	implements IWorkbenchWindowActionDelegate,  IActionDelegate2,
	IBroadcastSuitePlugInListener {

    /**
     * The action proxy for this delegate
     */
    protected IAction instance = null;

    /**
     * The constructor.
     */
    public WorkbenchWindowActionDelegateAdapter() {
        super();
    }

    /**
     * Disposes this action delegate. The implementation should unhook any 
     * references to itself so that garbage collection can occur.
     */
    public void dispose() {
        // Only an initialized delegate registered a listener; clearing instance makes a repeated
        // dispose a no-op.
        if(instance != null) {
            BroadcastSuitePlugIn.removeListener(this);
            instance = null;
        }
    }

    /**
     * Initializes this action delegate with the action proxy.
     * The action proxy will be an action contributed to the 
     * workbench itself, that is, an action in an action set. The proxy
     * is typically passed to the delegate so the delegate can enable it or
     * change its appearance.
     * 
     * @param aAction the action proxy that handles the presentation portion
     *   of the action
     */
    public void init(IAction aAction) {
        //Handle going to inactive if that is bad...
        if(instance == null) {
            // Only the first proxy is kept; later init calls are ignored, so the listener is added
            // once.
            BroadcastSuitePlugIn.addListener(this);
            // Enablement starts from the current login state, because events fired before
            // registration were not seen.
            instance = aAction;
            //Now check to see if we are logged in....
            instance.setEnabled(BroadcastSuitePlugIn.getDefault().isLoggedIn());
        }
        return;
    }

    public void communityLoginEvent(boolean status) {
    	// The status flag is not read; any login event enables the proxy.
    	instance.setEnabled(true);
    } 
    
    public void communityLogoutEvent( ) {
    	instance.setEnabled(false);
    } 
    
	public void errorConnecting(int errorCode) {
    	//Nothing to see here at the moment...
	}

    public void connecting() {
        //Nothing to see here at the moment...
    }

    
    /**
     * Method to run selection.
     */
    public void runWithEvent(IAction anAction, Event anEvent) {
        // The event is dropped, so subclasses only need to override run(IAction) or run().
        run(anAction);
    }

    /*
     * @see IWorkbenchWindowActionDelegate#init()
     */
    public void init(IWorkbenchWindow aWindow) {
    }

    /*
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction aAction) {
        // Forwards to the no-argument run, which does nothing unless a subclass overrides it.
        run();
    }

    /*
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction aAction, ISelection aSelectionChanged) {

    }
    
    /**
     * 
     * The action to be performed.  This should be overriden if
     * necessary.
     * 
     */
    public void run() {
    }
    
    /**
     * 
     * Return the current selection from the community navigator.
     * 
     * @return {@link ISelection}
     */
    public ISelection getSelection() {
        // Returns null when there is no active window, part service, active part or selection
        // provider.
        Object object = null;
        Object singleton = null;
        ISelection result = null;

        // PlatformUI.getWorkbench throws IllegalStateException if the workbench has not been
        // created.
        IWorkbenchWindow workbenchWindow = (PlatformUI.getWorkbench()).getActiveWorkbenchWindow();

        if (workbenchWindow != null)
          {
            IPartService partService = workbenchWindow.getPartService();

            if (partService != null)
              {
                IWorkbenchPart activePart = partService.getActivePart();

                if (activePart != null)
                  {
                    IWorkbenchPartSite site = activePart.getSite();

                    ISelectionProvider sp = site.getSelectionProvider();

                    if (sp != null)
                      object = sp;
                  }
              }
          }

        if (object != null)
          {
            ISelectionProvider sp = (ISelectionProvider)object;

            if (sp != null)
              result = sp.getSelection();
          }

        return result;
    }

}
