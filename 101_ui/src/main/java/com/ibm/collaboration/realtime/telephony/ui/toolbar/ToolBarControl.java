/*
 * Builds and shows the moderator drop-down menu for a call window, with mute all, unmute all,
 * lock, unlock and end-for-everyone items. The action registers itself as its own IMenuCreator, so
 * JFace asks getMenu for the menu. Each getMenu call disposes the previous menu held in the shared
 * menu field, creates a new one, attaches a refresh listener and fills it through populateMenu.
 * run shows the same menu under the toolbar item. Which items appear depends on the user's
 * moderator flag and the call's capabilities, and each item's enabled state reflects the call's
 * muted or locked state when the menu is built.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The toolbar entry that shows the moderator controls menu.
 */
public class ToolBarControl extends CallAction implements IMenuCreator {

    /**
     * Named after the package, so every class in this package that does the same gets the same
     * Logger instance.
     */
    final static Logger logger = Logger.getLogger(ToolBarControl.class.getPackage().getName());

    /**
     * The menu built most recently, or null before the first getMenu. Each getMenu disposes it
     * before replacing it, and dispose releases it.
     */
    Menu menu = null;

    public ToolBarControl()
    {
        // Setting itself as menu creator makes JFace treat the action as a drop-down whose menu
        // comes from getMenu.
        this.setMenuCreator(this);
    }

    public int getAccelerator()
    {
        // Ctrl+M
        return 262221;
    }


    public void run()
    {
        // The menu is rebuilt on every run, so the item states match the call at this moment.
        Rectangle rect  = this.getToolItemBounds();
        Shell shell     = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        Menu menu       = this.getMenu(shell);
        if (rect != null && menu != null) {
            // Example: for item bounds x=100, y=20, height=24, the menu's top-left corner goes to
            // (100, 44), just under the button.
            menu.setLocation(rect.x,rect.y+rect.height);
            menu.setVisible(true);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    public Menu getMenu(Control parent) {
    	// Disposing the old menu first keeps at most one menu alive for this action.
    	if (this.menu!=null) {
    		this.menu.dispose();
    	}

    	// The field must be assigned before initMenu and populateMenu, because both read
    	// this.menu.
    	this.menu = new Menu(parent);
    	this.initMenu();
    	this.populateMenu(this.menu);
    	return this.menu;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     */
    public Menu getMenu(Menu parent) {
    	if (this.menu!=null) {
    		this.menu.dispose();
    	}
    	// Same steps as the Control variant, but the menu hangs under a parent menu, which is the
    	// case the listener in initMenu refreshes.
    	this.menu = new Menu(parent);
    	this.initMenu();
    	this.populateMenu(this.menu);
    	return this.menu;
    }
    
    private void initMenu() {
	    // Rebuilds the items each time a cascaded menu is shown, so the mute and lock states are
	    // current rather than fixed when the menu was created.
	    this.menu.addMenuListener(new MenuListener(){
	        public void menuShown(MenuEvent e) {
	            if (e.getSource() instanceof Menu) {
	                Menu m = (Menu)e.getSource();
	                // Only a menu with a parent menu is refreshed; a top-level menu from
	                // getMenu(Control) was filled just before.
	                if (m.getParentMenu() != null) {
	                    // Reads the field menu rather than m. All old items are disposed before
	                    // populateMenu appends new ones; otherwise the items would pile up on each
	                    // showing.
	                    MenuItem[] items = menu.getItems();
	                    for (int i=0; items!=null && i<items.length; ++i)
	                        items[i].dispose();
	                    populateMenu(menu);
	                }
	            }
	        }
	        public void menuHidden(MenuEvent e) {
	        }
	    });
    }

    /**
     * Creates the menu item for the menu
     * 
     * @param menu The parent menu
     */
    private void populateMenu(final Menu menu)
    {
        // Each guard returns with the menu left empty and without showing it: no call window or
        // call ID, no known call type, or no signed-in user ID.
        if (this.getCallWindow() == null || this.getCallWindow().getCallID() == null)
            return;
        if (CallHandler.getCallType(this.getCallWindow().getCallID())==null)
            return;
        if (CommunityAdapter.getMyUserID() == null)
            return;
        boolean button1Enabled = false;
        boolean button2Enabled = false;
        boolean button3Enabled = false;
        boolean button4Enabled = false;
        // This value from the call type is only a default. The try block replaces it with the
        // participant's own moderator flag.
        boolean isModerator = CallHandler.getCallType(this.getCallWindow().getCallID()).equals("c2c");
        Shell shell = menu.getShell();
        
        // Any exception while looking up the call or the participant, such as getCall returning
        // null, is logged and leaves the menu empty and unshown.
        try{
            if (CallHandler.getCall(this.getCallWindow().getCallID()).getParticipant(CommunityAdapter.getMyUserID())==null)
                return;
            isModerator = CallHandler.getCall(this.getCallWindow().getCallID()).getParticipant(CommunityAdapter.getMyUserID()).isModerator();
            Participant p = CallHandler.getCall(this.getCallWindow().getCallID()).getParticipant(CommunityAdapter.getMyUserID());
            if (p==null)
                return;
        }catch(Exception ex){
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            return;
        }
        
        // The call is fetched again for the item checks below, and each block checks that it is
        // non-null.
        Call   c1 = null;
        c1 = CallHandler.getCall(this.getCallWindow().getCallID());
        
        // Mute and unmute appear only for a moderator and only when the call reports the muteCall
        // capability.
        if(isModerator && c1!=null && c1.isCapabilitySupported("muteCall"))
        {
        	
        	// Mute All Button
        	
	        MenuItem item1 = new MenuItem(menu, SWT.CASCADE);
	        item1.setText(Messages.mute_all);
        	
        	// Disable if all muted
        	
        	Call   c = CallHandler.getCall(this.getCallWindow().getCallID());
        	// Mute All and Unmute All are complementary: a muted call disables Mute All and
        	// enables Unmute All, and an unmuted call does the reverse.
        	button1Enabled = !c.isMuted();
        	item1.setEnabled(button1Enabled);
	        
	        // The listener looks the call up by ID when clicked instead of capturing c, so it acts
	        // on whatever call the window holds then. A service failure is only logged.
	        SelectionListener slistener1 = new SelectionListener() {
	            public void widgetSelected(SelectionEvent e) {
	                try{
	                    CallHandler.getCall(getCallWindow().getCallID()).muteCall();
	                }catch(TelephonyServiceException ex){
	                    if (logger.isLoggable(Level.SEVERE))
	                        logger.log(Level.SEVERE, ex.getMessage(), ex);
	                }
	            }
	            public void widgetDefaultSelected(SelectionEvent e) {
	            }
	        };
	        item1.addSelectionListener(slistener1);
	        
	        
        	// Unmute All Button
        	
	        MenuItem item2 = new MenuItem(menu, SWT.CASCADE);
	        item2.setText(Messages.unmute_all);
	        
        	// Disable if all unmuted
	        
        	button2Enabled = CallHandler.getCall(this.getCallWindow().getCallID()).isMuted();
        	item2.setEnabled(button2Enabled);

        	
	        SelectionListener slistener2 = new SelectionListener() {
	            public void widgetSelected(SelectionEvent e) {
	                try{
	                    CallHandler.getCall(getCallWindow().getCallID()).unmuteCall();
	                }catch(TelephonyServiceException ex){
	                    if (logger.isLoggable(Level.SEVERE))
	                        logger.log(Level.SEVERE, ex.getMessage(), ex);
	                }
	            }
	            public void widgetDefaultSelected(SelectionEvent e) {
	            }
	        };
	        item2.addSelectionListener(slistener2);
        }
                
		// LOCK CALL 
		
        if (c1!=null && c1.isCapabilitySupported("lockCall")) {

            MenuItem item4 = new MenuItem(menu, SWT.CASCADE);
            item4.setText(Messages.lock_call);
            
        	// Disable if Call is already locked
            
        	button3Enabled = !CallHandler.getCall(this.getCallWindow().getCallID()).isLocked();
            item4.setEnabled(button3Enabled);


            SelectionListener slistener4 = new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    try{
                        CallHandler.getCall(getCallWindow().getCallID()).lockCall();
                    }catch(TelephonyServiceException ex){
                        if (logger.isLoggable(Level.SEVERE))
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
                public void widgetDefaultSelected(SelectionEvent e) {
                }
            };
            item4.addSelectionListener(slistener4);
        
            // UNLOCK CALL
            
            MenuItem item5 = new MenuItem(menu, SWT.CASCADE);
            item5.setText(Messages.unlock_call);

            // Disable if call is not locked
            
        	button4Enabled = CallHandler.getCall(this.getCallWindow().getCallID()).isLocked();
            item5.setEnabled(button4Enabled);
        
            SelectionListener slistener5 = new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    try{
                        CallHandler.getCall(getCallWindow().getCallID()).unlockCall();
                    }catch(TelephonyServiceException ex){
                        if (logger.isLoggable(Level.SEVERE))
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
                public void widgetDefaultSelected(SelectionEvent e) {
                }
            };
            item5.addSelectionListener(slistener5);
        }
        
        // End call for everyone is added whenever the call exists, regardless of capabilities or
        // moderator flag.
        if (c1 != null) {
	        MenuItem item6 = new MenuItem(menu, SWT.CASCADE);
	        item6.setText(Messages.end_call_for_everyone);
	        
	        SelectionListener slistener6 = new SelectionListener() {
	            public void widgetSelected(SelectionEvent e) {
	                try{
	                    CallHandler.endCall(getCallWindow().getCallID(), false);
	                }catch(TelephonyServiceException ex){
	                    if (logger.isLoggable(Level.SEVERE))
	                        logger.log(Level.SEVERE, ex.getMessage(), ex);
	                }
	            }
	            public void widgetDefaultSelected(SelectionEvent e) {
	            }
	        };
	        item6.addSelectionListener(slistener6);
        }
        
        // Anchors the menu below the toolbar item. When the bounds are unknown, the menu is still
        // made visible at its default location.
        Rectangle bounds = this.getToolItemBounds();
        if (bounds!=null) {
            menu.setLocation (
                    bounds.x,
                    bounds.y + bounds.height
                    );
        }
        menu.setVisible(true);
    }

    
    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#isEnabled()
     */
    public boolean isEnabled()
    {
        // The button is disabled with two or fewer participants, so moderator controls apply only
        // to calls of three or more.
        if (CommunityAdapter.getMyUserID() == null
                || this.getCallWindow() == null
                || this.getCallWindow().getParticipantCount() <= 2)
            return false;

        boolean isModerator = false;

        // An exception during lookup is printed and leaves isModerator false, so the method then
        // returns false.
        try {
            if (this.getCallWindow().getCallID() == null)
                return false;
            Call c = CallHandler.getCall(this.getCallWindow().getCallID());
            if (c==null || !c.isActive())
                return false;
            if (CallHandler.getCall(this.getCallWindow().getCallID()).getParticipants()==null)
                return false;
            Participant p = CallHandler.getCall(this.getCallWindow().getCallID()).getParticipant(CommunityAdapter.getMyUserID());
            if (p!=null)
                isModerator = p.isModerator();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: a connected call where the user's participant is a moderator gives true; the
        // same moderator in a call that is not connected gives false.
        if (CallHandler.isCallConnected(this.getCallWindow().getCallID()) && isModerator){
                return true;
        }else
            return false;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor()
    {
        ImageDescriptor desc = null;
        // Calls isEnabled, so the icon follows the same rules and switches to the _d image when
        // the button is disabled.
        desc = TelephonyUIPlugin.getDefault()
        .getImageDescriptor(
                (isEnabled())?
                        "images/Moderator_Controls.png"
                        :"images/Moderator_Controls_18x18_d.png");
        
        // In high-contrast mode, the chosen descriptor is passed through SwtUtils scaling instead
        // of being returned as is.
        if (SwtUtils.usingHighContrast()) {
            return SwtUtils.getScaledImageDescriptor(desc);
        }
        return desc;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#getToolTipText()
     */
    public String getToolTipText()
    {
        // The mnemonic marker is stripped from the shared message so the tooltip shows plain text.
        return SwtUtils.removeMnemonic(Messages.moderator_control);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#dispose()
     */
    public void dispose()
    {
    	// The isDisposed check skips a menu that has already been disposed elsewhere.
    	if (this.menu!=null && !this.menu.isDisposed()) {
    		this.menu.dispose();
    	}
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.telephony.ui.extension.CallAction#isVisible()
     */
    public boolean isVisible() {
        // The button is always shown; its availability is expressed only through isEnabled.
        return true;
    }

}
