/*
 * Builds the drop-down menu that acts on every community at once. It offers log on all with a
 * log-on-as submenu, log off all, set-all-status items, an edit status message submenu, privacy
 * lists and manage communities. One shared instance holds the most recently built menu: each
 * getMenu call disposes that menu and builds a fresh one under the given parent. Enabled states
 * are computed only while the menu is built, from login state, the always-logged-in setting,
 * cached policies and filtered preference pages. Status items map an integer code through
 * PeopleUtil.convertToRtcStatus, then either apply it to all communities or open
 * GlobalEditStatusTextDialog.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.community.internal.config.ManagedCommunityConfigMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.CommunityLoginMgr;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class GlobalStatusMenuCreator implements IMenuCreator
{
	/*
	 * Singleton menu creator. The menu itself is not recycled: each call to
	 * getMenu disposes of the old menu and creates a new one.
	 */
	private static GlobalStatusMenuCreator menuCreator = new GlobalStatusMenuCreator();
	
	/**
	 * Menu from the latest getMenu call; it is disposed when getMenu runs again or when dispose is
	 * called.
	 */
	private Menu globalStatusMenu;

	/**
	 * Private so that getInstance's static instance is the only one.
	 */
	private GlobalStatusMenuCreator() {
	}
	
	public static GlobalStatusMenuCreator getInstance() {
		return menuCreator;
	}

    @Override
    public Menu getMenu(Control parent) {
    	// Disposing the previous menu before replacing the field keeps menus from earlier opens
    	// from staying alive as widgets.
    	if (globalStatusMenu != null) globalStatusMenu.dispose();
    	globalStatusMenu = new Menu(parent.getShell());
    	// createMenu adds its items to the globalStatusMenu field rather than its argument, so the
    	// field must be assigned first.
    	createMenu(globalStatusMenu);
        return globalStatusMenu;
    }
    
    /**
     * Login All is enabled only if multiple communities are present
     * or if all secondary communities are managed.
     */
    private boolean isLoginAllEnabled() {
		boolean enabled = false;
		// Either condition alone is enough. For example, if multiple communities are not allowed
		// but every secondary community is managed by policy, the result is still true.
		if (ImHub.getDefault().allowMultipleCommunities()) {
			enabled = true;
		} else if (ManagedCommunityConfigMgr.getInstance().areAllSecondaryCommunitiesManagedBySametimePolicy()) {
			enabled = true;
		}
		return enabled;
    }
    
    /**
     * Fills the global status menu with the log on/off, status, status message,
     * privacy list and community management items.
     */
    private Menu createMenu(Menu menu) {
    	MenuItem loginAll = new MenuItem(globalStatusMenu, SWT.CASCADE);
		loginAll.setText(Messages.logOnAll);
		// This is only the starting state; further down it is forced to disabled once every
		// community is logged in.
		loginAll.setEnabled(isLoginAllEnabled());
		loginAll.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The value -1 makes loginAll pass a null status, so communities log in without a
				// requested status.
				loginAll(-1);
			}
		});	
		Menu loginAsMenu = new Menu(loginAll);
		loginAll.setMenu(loginAsMenu);
		LoginUtil.addLoginAsMenuItems(loginAsMenu);
    	
    	MenuItem logoff = new MenuItem(globalStatusMenu, SWT.CASCADE);
		logoff.setText(Messages.logOffAll);
		logoff.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		CommunityUtil.getCommunityMgr().logoutAllCommunities();
        	}
        });
		
    	// Both this check and the no-community-logged-in check below only disable log off, so
    	// either one is enough to grey it out.
    	boolean alwaysLoggedIn = LoginActivator.getDefault().alwaysLoggedIn();
    		
    	if(alwaysLoggedIn) {
    		logoff.setEnabled(false);
    	} 
    	
    	new MenuItem(globalStatusMenu, SWT.SEPARATOR);
    	
    	addGlobalSetStatusItems(globalStatusMenu);
    	
    	if(!CommunityUtil.isAnyCommunityLoggedIn()) {
    		logoff.setEnabled(false);
    	}

    	// Checked after the status items are added; when every community is logged in, log on all
    	// stays disabled even if isLoginAllEnabled returned true.
    	if( CommunityUtil.areAllCommunitiesLoggedIn()) {
    		loginAll.setEnabled(false);
    	}
   
    	new MenuItem(globalStatusMenu, SWT.SEPARATOR);
    	
    	addGlobalEditStatusMsgItems(globalStatusMenu);
    	
    	MenuItem privacyLists = new MenuItem(globalStatusMenu, SWT.NONE);
		privacyLists.setText(Messages.privacyLists);

    	if(!CommunityUtil.isAnyCommunityLoggedIn()) {
    		privacyLists.setEnabled(false);
    	} else {
    		boolean setting = false;
    		// The item is enabled if any community's cached policies hold AllowPrivacyLists with a
    		// true value. Communities whose policies are not cached yet are skipped, so if no
    		// community has cached policies the item stays disabled.
    		List<CommunityInternal> communities = CommunityUtil.getAllCommunities();
    		for(CommunityInternal community : communities) {
    			Map<String, Policy> policies = PolicyCache.getInstance().getPolicies(community.getId());
    			//policies might not be retrieved yet
    			if(policies ==null) {
    				continue;
    			}
    			Policy rtPolicy = policies.get("AllowPrivacyLists"); //$NON-NLS-1$
    			if(rtPolicy != null) {
    				// The policy attribute value is unboxed as a Boolean; the first true value
    				// ends the search.
    				if((Boolean)rtPolicy.getAttrValue()) {
    					setting = true;
    					break;
    				}	
    		}
    	}
    		
    		// A filtered privacy preference page overrides any policy that allowed the item,
    		// because the item only opens that page.
    		if (UiPlugin.getDefault().isInFilteredPrefPages(PrivacyPreferencePage.PREF_PAGE_ID))
    			setting = false;
    		
    		 if (setting) {
    			privacyLists.setEnabled(true);
    		 } else {
    			privacyLists.setEnabled(false);
    		 } 
    	}
    	    	
    	// The listener is attached whatever the enabled state; a disabled item does not deliver
    	// selection events.
    	privacyLists.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
            	WorkbenchAdapter.showPreferences(PrivacyPreferencePage.PREF_PAGE_ID);
            }
        });

    	new MenuItem(globalStatusMenu, SWT.SEPARATOR);
    	
    	MenuItem manageCommunities = new MenuItem(globalStatusMenu, SWT.NONE);
    	manageCommunities.setText(Messages.manageCommunitiesMenuItem); 
    	manageCommunities.addSelectionListener(new SelectionAdapter() {
           	public void widgetSelected(SelectionEvent event) {
           		WorkbenchAdapter.showPreferences(CommunitiesPreferencePage.PREF_PAGE_ID);
           	}
    	});
    	
     	return globalStatusMenu;
    }
    
    /**
     * Appends four push items, each passing its own code to setGlobalStatus. All four are disabled
     * when no community is logged in.
     */
    static void addGlobalSetStatusItems(Menu menu) {
    	MenuItem availableMI = new MenuItem(menu, SWT.NONE);
		availableMI.setText(Messages.setAllToAvailable);
		availableMI.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setGlobalStatus(1);
			}
		});
		MenuItem awayMI = new MenuItem(menu, SWT.NONE);
		awayMI.setText(Messages.setAllToAway);
		awayMI.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setGlobalStatus(2);
			}
		});
		MenuItem inMeetingMI = new MenuItem(menu, SWT.NONE);
		inMeetingMI.setText(Messages.setAllToInMtg);
		inMeetingMI.setSelection(true);
		inMeetingMI.setEnabled(true);
		inMeetingMI.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setGlobalStatus(5);
			}
		});
		MenuItem dndMI = new MenuItem(menu, SWT.NONE);
		dndMI.setText(Messages.setAllToDnd);
		dndMI.setSelection(true);
		dndMI.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setGlobalStatus(3);
			}
		});
    	if (!CommunityUtil.isAnyCommunityLoggedIn()) {
    		availableMI.setEnabled(false);
    		awayMI.setEnabled(false);
    		inMeetingMI.setEnabled(false);
    		dndMI.setEnabled(false);
    	}
    }
    
    /**
     * The cascade item is disabled when no community is logged in, which makes its submenu
     * unreachable. Each submenu item opens the edit dialog for its own status code.
     */
    static void addGlobalEditStatusMsgItems(Menu menu) {
    	MenuItem statusMsgMI = new MenuItem(menu, SWT.CASCADE);
    	statusMsgMI.setText(Messages.editStatusMsgNoEllipse);
    	statusMsgMI.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
    	Menu statusMsgMenu = new Menu(statusMsgMI);
    	statusMsgMI.setMenu(statusMsgMenu);
    	
    	MenuItem avail = new MenuItem(statusMsgMenu, SWT.NONE);
    	avail.setText(Messages.iAmAvailableEllipsis);
    	avail.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openEditStatusDialog(1);
			}
		});
    	MenuItem away = new MenuItem(statusMsgMenu, SWT.NONE);
    	away.setText(Messages.iAmAwayEllipsis);
    	away.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openEditStatusDialog(2);
			}
		});
    	MenuItem inMtg = new MenuItem(statusMsgMenu, SWT.NONE);
    	inMtg.setText(Messages.inMtgEllipsis);
    	inMtg.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openEditStatusDialog(5);
			}
		});
    	MenuItem dnd = new MenuItem(statusMsgMenu, SWT.NONE);
    	dnd.setText(Messages.dndEllipsis);
    	dnd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openEditStatusDialog(3);
			}
		});
    }

	/**
	 * Turns the integer code into the string status expected by the dialog, then delegates to the
	 * String overload.
	 */
	public static void openEditStatusDialog(int imStatus) {
		String rtStatus = PeopleUtil.convertToRtcStatus(imStatus);
		openEditStatusDialog(rtStatus);
	}
	
	static void openEditStatusDialog(String rtStatus) {
		// The dialog is parented to the shell of the ImHub view, so that view must exist when this
		// runs.
		Shell shell = ImHub.getDefault().getImHubView().getShell();
		GlobalEditStatusTextDialog dialog = new GlobalEditStatusTextDialog(shell );
		dialog.setTargetStatus(rtStatus);
		dialog.open();
	}
	
    /**
     * A value of -1 means no status is requested; any other value is converted before
     * CommunityLoginMgr logs in all communities.
     */
    private void loginAll(int imStatus) {
    	String status = null;
    	if (imStatus != -1) {
    		status = PeopleUtil.convertToRtcStatus(imStatus);
    	}
    	CommunityLoginMgr.getInstance().loginAll(status);
    }

	/**
	 * The status is applied to all communities first. The edit dialog opens afterwards, and only
	 * if the always-edit preference is set for that status.
	 */
	private static void setGlobalStatus(int imStatus) {
		String rtStatus = PeopleUtil.convertToRtcStatus(imStatus);
		CommunityUtil.setGlobalStatus(rtStatus);
		if (StatusUtil.getAlwaysEditStatusMsgPref(rtStatus)) {
			openEditStatusDialog(rtStatus);
		}
	}

	@Override
	public Menu getMenu(Menu parent) {
		// Same rebuild as the Control overload, except the menu becomes a submenu of the given
		// menu.
		if (globalStatusMenu != null) globalStatusMenu.dispose();
		globalStatusMenu = new Menu(parent);
    	return createMenu(globalStatusMenu);
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Disposes the last built menu, if any.
        if (globalStatusMenu != null) {
        	globalStatusMenu.dispose();
        }
    }
}
