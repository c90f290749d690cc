/*
 * Builds the per-community status drop-down menu: log-on choices, log-off, radio items for the
 * current status, dialogs for editing status messages, and a privacy-lists link. Each call to
 * either getMenu overload disposes the previous menu, stores a new empty one in
 * communityStatusMenu, and createMenu fills that field. Every item's enabled state is computed
 * from the community's login state, its supported statuses and policies at the moment the menu is
 * built, so a menu shows stale state if kept open while that state changes. Status choices pass a
 * numeric code through PeopleUtil to get the string the community understands.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.community.internal.config.ManagedCommunityConfigMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class CommunityMenuCreator implements IMenuCreator
{

    /**
     * The community this menu acts on. Fixed at construction, so one creator serves exactly one
     * community.
     */
    private final CommunityInternal community;

    /**
     * The single live menu owned by this creator. It is disposed and replaced on each getMenu
     * call, and disposed by dispose().
     */
    private Menu                                                      communityStatusMenu;

    private final static Logger                                       logger                       = Logger.getLogger(CommunityMenuCreator.class
                                                                                                           .getPackage()
                                                                                                           .getName());

    public CommunityMenuCreator(CommunityInternal community)
    {
        this.community = community;
    }

    /**
     * Decides whether logging on is allowed at all. It returns false only when all three hold:
     * multiple communities are not allowed, this community is not the default one, and it is not
     * managed by policy. For example, with multi-community off, a non-default community that
     * policy manages stays enabled.
     */
    private boolean isEnabled()
    {
        boolean enabled = true;
           
        boolean multiCommEnabled = ImHub.getDefault().allowMultipleCommunities();
        if (!multiCommEnabled && !CommunityUtil.isDefaultCommunity(community.getId())
                && !ManagedCommunityConfigMgr.getInstance().isManagedBySametimePolicy(community.getId()))
        {
            enabled = false;
        }       
         
        return enabled;
    }

    /**
     * Called by JFace for a drop-down on a control. The menu is parented to the control's shell,
     * not the control.
     */
    public Menu getMenu(Control parent)
    {
        // Disposing the old menu first keeps only one menu alive per creator and frees its items
        // before they are rebuilt.
        if (communityStatusMenu != null)
        {
            communityStatusMenu.dispose();
        }
        communityStatusMenu = new Menu(parent.getShell());
        return createMenu(communityStatusMenu);
    }

    /**
     * Fills communityStatusMenu, not the parameter, so the field must be assigned before this is
     * called; both getMenu overloads do so.
     */
    private Menu createMenu(Menu parent)
    {

        // With more than one community, a disabled header showing the community name tells the
        // user which community the items below apply to.
        if (isMultiCommunity())
        {
            MenuItem menuItem = new MenuItem(communityStatusMenu, SWT.NONE);
            menuItem.setText(community.getName());
            menuItem.setEnabled(false);
            new MenuItem(communityStatusMenu, SWT.SEPARATOR);
        }

        MenuItem menuItem = new MenuItem(communityStatusMenu, SWT.CASCADE);
        menuItem.setText(Messages.logOn);
        // Unlike the status sub-items, the cascade also applies isEnabled(), so policy and
        // multi-community rules gate logging on as a whole.
        boolean enabled = !community.isLoggedIn() && !community.isLoggingIn() && isEnabled();
        menuItem.setEnabled(enabled);

        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The code -1 makes login pass a null status string, so choosing the cascade item
                // itself logs on without asking for a particular status.
                login(-1);
            }
        });
        Menu logonMenu = new Menu(menuItem);
        menuItem.setMenu(logonMenu);
        // Kept so the edit-status submenu created further down can be built from it after menuItem
        // has been reused.
        MenuItem logonItem = menuItem;

        menuItem = new MenuItem(logonMenu, SWT.NONE);
        menuItem.setText(Messages.asAvailable);
        menuItem.setEnabled(!community.isLoggedIn() && !community.isLoggingIn());
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                login(1);
            }
        });

        menuItem = new MenuItem(logonMenu, SWT.NONE);
        menuItem.setText(Messages.asAway);
        menuItem.setEnabled(!community.isLoggedIn() && !community.isLoggingIn());
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                login(2);
            }
        });

        menuItem = new MenuItem(logonMenu, SWT.NONE);
        menuItem.setText(Messages.asInMtg);
        // The in-meeting log-on choice is enabled only if the community reports support for the
        // converted status string. The do-not-disturb item below repeats this check with its own
        // code.
        String inMeetingStatus = PeopleUtil.convertToRtcStatus(5);
        boolean supportsInMeetingStatus = community.isStatusSupported(inMeetingStatus);
        enabled = !community.isLoggedIn() && !community.isLoggingIn() && supportsInMeetingStatus;
        menuItem.setEnabled(enabled);
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                login(5);
            }
        });

        menuItem = new MenuItem(logonMenu, SWT.NONE);
        menuItem.setText(Messages.asDnd);
        String dndStatus = PeopleUtil.convertToRtcStatus(3);
        boolean supportsDndStatus = community.isStatusSupported(dndStatus);
        enabled = !community.isLoggedIn() && !community.isLoggingIn() && supportsDndStatus;
        menuItem.setEnabled(enabled);
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                login(3);
            }
        });

        // Log off is added to the top-level menu, not to the log-on submenu, and is enabled only
        // while logged in.
        menuItem = new MenuItem(communityStatusMenu, SWT.NONE);
        menuItem.setText(Messages.logOff);
        menuItem.setEnabled(community.isLoggedIn());
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Reset the user when logging off the default community if the preference asks for it.
                boolean resetAfterLogout = LoginActivator.getDefault().getPrefAsBoolean(
                        "resetAfterLogout");
                boolean defaultCommunity = community.getId().equalsIgnoreCase(
                        CommunityUtil.getDefaultCommunity().getId());
                if (resetAfterLogout && defaultCommunity)
                {
                    LoginMgr.getInstance().resetUser(1000L, true, true, null);
                }
                // Logout runs after any reset, so the reset is requested while the community is
                // still logged in.
                community.logout();
            }
        });
        // An always-logged-in setup disables log off even when the community is logged in,
        // overriding the enablement set above.
        boolean alwaysLoggedIn = LoginActivator.getDefault().alwaysLoggedIn();
        if (alwaysLoggedIn)
        {
            menuItem.setEnabled(false);
        }

        new MenuItem(communityStatusMenu, SWT.SEPARATOR);
        menuItem = new MenuItem(communityStatusMenu, SWT.RADIO);
        menuItem.setText(com.ibm.collaboration.realtime.login.strings.Messages.iAmAvailableMenuItem);
        // Each radio item starts selected only if the community's current status converts back to
        // the same numeric code. So at most one of the four starts checked, and none if the status
        // matches no code.
        menuItem.setSelection(statusMatches(1));
        menuItem.setEnabled(community.isLoggedIn());
        // The adapter keeps the item so the handler can tell selection from deselection.
        menuItem.addSelectionListener(new ChangeStatusSelectionAdapter(menuItem, 1));

        menuItem = new MenuItem(communityStatusMenu, SWT.RADIO);
        menuItem.setText(com.ibm.collaboration.realtime.login.strings.Messages.iAmAwayMenuItem);
        menuItem.setSelection(statusMatches(2));
        menuItem.setEnabled(community.isLoggedIn());
        menuItem.addSelectionListener(new ChangeStatusSelectionAdapter(menuItem, 2));

        menuItem = new MenuItem(communityStatusMenu, SWT.RADIO);
        menuItem.setText(com.ibm.collaboration.realtime.login.strings.Messages.inMtgMenuItem);
        menuItem.setSelection(statusMatches(5));
        String inMtgStatus = PeopleUtil.convertToRtcStatus(5);
        boolean supportsInMtgStatus = community.isStatusSupported(inMtgStatus);
        menuItem.setEnabled(community.isLoggedIn() && supportsInMtgStatus);
        menuItem.addSelectionListener(new ChangeStatusSelectionAdapter(menuItem, 5));

        menuItem = new MenuItem(communityStatusMenu, SWT.RADIO);
        menuItem.setText(com.ibm.collaboration.realtime.login.strings.Messages.dndMenuItem);
        menuItem.setSelection(statusMatches(3));
        String dndMenuStatus = PeopleUtil.convertToRtcStatus(3);
        boolean supportsDndMenuStatus = community.isStatusSupported(dndMenuStatus);
        menuItem.setEnabled(community.isLoggedIn() && supportsDndMenuStatus);
        menuItem.addSelectionListener(new ChangeStatusSelectionAdapter(menuItem, 3));

        // Edit status menu
        menuItem = new MenuItem(communityStatusMenu, SWT.CASCADE);
        menuItem.setText(Messages.editStatusMsgNoEllipse);
        // This submenu is built from the log-on item saved earlier rather than from the cascade
        // item it is attached to.
        Menu editMenu = new Menu(logonItem);
        menuItem.setMenu(editMenu);

        menuItem = new MenuItem(editMenu, SWT.NONE);
        menuItem.setText(Messages.iAmAvailableEllipsis);
        menuItem.setEnabled(community.isLoggedIn());
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // These handlers pass fixed status keys straight to the dialog. Unlike
                // changeStatus, they do not convert a numeric code.
                openEditStatusDialog("active");
            }
        });

        menuItem = new MenuItem(editMenu, SWT.NONE);
        menuItem.setText(Messages.iAmAwayEllipsis);
        menuItem.setEnabled(community.isLoggedIn());
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                openEditStatusDialog("away");
            }
        });

        menuItem = new MenuItem(editMenu, SWT.NONE);
        menuItem.setText(Messages.inMtgEllipsis);
        String editDialogInMtgStatus = PeopleUtil.convertToRtcStatus(5);
        boolean supportsEditDialogInMtgStatus = community.isStatusSupported(editDialogInMtgStatus);
        menuItem.setEnabled(community.isLoggedIn() && supportsEditDialogInMtgStatus);
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                openEditStatusDialog("inMeeting");
            }
        });

        menuItem = new MenuItem(editMenu, SWT.NONE);
        menuItem.setText(Messages.dndEllipsis);
        String editDialogDndStatus = PeopleUtil.convertToRtcStatus(3);
        boolean supportsEditDialogDndStatus = community.isStatusSupported(editDialogDndStatus);
        menuItem.setEnabled(community.isLoggedIn() && supportsEditDialogDndStatus);
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                openEditStatusDialog("busy");
            }
        });

        new MenuItem(communityStatusMenu, SWT.SEPARATOR);
        menuItem = new MenuItem(communityStatusMenu, SWT.NONE);
        menuItem.setText(Messages.privacyLists);

        // Privacy lists are enabled only if a community is logged in, at least one community's
        // policy has AllowPrivacyLists set to true, and the privacy preference page is not
        // filtered out.
        if (CommunityUtil.isAnyCommunityLoggedIn())
        {
            boolean enablePrivacyLists = false;
            List<CommunityInternal> communities = CommunityUtil.getAllCommunities();
            // Scans every community, not only this one. The first one whose policy allows privacy
            // lists ends the loop.
            for (CommunityInternal comm : communities)
            {
                Map<String, Policy> policies = PolicyCache.getInstance().getPolicies(comm.getId());

                // Policies may not be available for this community yet.
                if (policies != null)
                {
                    Policy policy = policies.get("AllowPrivacyLists");
                    if (policy != null && (Boolean) policy.getAttrValue())
                    {
                        enablePrivacyLists = true;
                        break;
                    }
                }
            }
            
            // Check to see if the privacy lists preference page is filtered out
            if(UiPlugin.getDefault().isInFilteredPrefPages(PrivacyPreferencePage.PREF_PAGE_ID)){
            	enablePrivacyLists = false;
            }
                        
            if (enablePrivacyLists)
            {
                menuItem.setEnabled(true);
            }
            else
            {
                menuItem.setEnabled(false);
            }
        }
        else
        {
            menuItem.setEnabled(false);
        }

        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                openPrivacyPrefs();
            }
        });

        return communityStatusMenu;
    }

    /**
     * True only when more than one community exists; zero or one community both give false.
     */
    private boolean isMultiCommunity()
    {
        boolean isMulti = false;

        if (CommunityUtil.getAllCommunities().size() > 1)
        {
            isMulti = true;
        }
        return isMulti;
    }

    /**
     * A code of -1 means "no explicit status" and yields a null status string. Any other code is
     * converted to the community's status string before login.
     */
    private void login(int status)
    {
        String statusString = null;
        if (status != -1)
        {
            statusString = PeopleUtil.convertToRtcStatus(status);
        }
        LoginUtil.login(community, statusString, getShell());
    }

    /**
     * SWT sends a selection event to the radio item being unselected as well as to the newly
     * selected one. Checking getSelection() makes sure only the newly chosen status is applied.
     */
    private class ChangeStatusSelectionAdapter extends SelectionAdapter
    {
        MenuItem radioItem;

        int      status;

        ChangeStatusSelectionAdapter(MenuItem radioItem, int status)
        {
            this.radioItem = radioItem;
            this.status = status;
        }

        public void widgetSelected(SelectionEvent e)
        {
            if (radioItem.getSelection())
            {
                changeStatus(status);
            }
        }
    }

    /**
     * Compares in numeric form by converting the community's current status string back, rather
     * than comparing strings.
     */
    private boolean statusMatches(int status)
    {
        String rtcStatus = community.getStatus();
        if (PeopleUtil.convertFromRtcStatus(rtcStatus) == status)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the status first and only then, if the user's preference asks to always edit the
     * message for that status, opens the edit dialog for it.
     */
    private void changeStatus(int status)
    {
        String rtcStatus = PeopleUtil.convertToRtcStatus(status);
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(NLS.bind(LogMessages.callingSetStatus, rtcStatus));
        }
        community.setStatus(rtcStatus);
        if (StatusUtil.getAlwaysEditStatusMsgPref(rtcStatus))
            openEditStatusDialog(rtcStatus);
    }

    private void openEditStatusDialog(String rtcStatus)
    {
        // The dialog needs its target status and community before open() is called.
        EditStatusTextDialog editDlg = new EditStatusTextDialog(getShell());
        editDlg.setTargetStatus(rtcStatus);
        editDlg.setCommunity(community);
        editDlg.open();
    }

    private Shell getShell()
    {
        return ImHubUtil.getShell();
    }

    private void openPrivacyPrefs()
    {
        WorkbenchAdapter.showPreferences(PrivacyPreferencePage.PREF_PAGE_ID);
    }

    /*
     * Gets the status menu as a submenu of the given menu
     */
    public Menu getMenu(Menu parent)
    {
        if (communityStatusMenu != null)
        {
            communityStatusMenu.dispose();
        }
        communityStatusMenu = new Menu(parent);
        // Same dispose-and-rebuild sequence as the control overload, but the new menu is a
        // drop-down of the given parent menu.
        return createMenu(communityStatusMenu);
    }

    /*
     * free the menu
     */
    public void dispose()
    {
        // The field is not cleared here, so a later getMenu call disposes it again before building
        // a new one.
        if (communityStatusMenu != null)
        {
            communityStatusMenu.dispose();
        }

    }
}
