package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.StatusImageKey;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu of communities.
 */
class CommunityProviderMenu {

    /* Classes */
    private final ICommunityProvider          communityProvider;
    /**
     * Attached to the optional "Open ..." item; opens the provider's community table.
     */
    private final CommunityProviderSelectionAdapter cpSelectionAdapter;

    /**
     * Constructor.
     *
     * @param communityProvider The community provider.
     * @param cpSelectionAdapter The adapter that opens the provider's community table.
     */
    CommunityProviderMenu (ICommunityProvider communityProvider,
    		CommunityProviderSelectionAdapter cpSelectionAdapter) {
        this.communityProvider  = communityProvider;
        this.cpSelectionAdapter = cpSelectionAdapter;
    }

    private ImHubView getImHubView() {
    	return ImHub.getDefault().getImHubView();
    }
    
    /**
     * Create the menu.
     *
     * @param parent The parent menu.
     * @param loaded Whether to add the "Open ..." item for the provider.
     */
    public void createMenu (Menu parent, boolean loaded) {
        /* Provider menu item */
        
        MenuItem item = null;
        // When loaded is false, neither the "Open ..." item nor its separator is added.
        if (loaded) {
        	item = new MenuItem(parent, SWT.CASCADE);
        	item.setText("Open " + communityProvider.getName() + "...");
        	item.addSelectionListener(cpSelectionAdapter);
        }
        
		// Fill the providers menu item.
		//
		List<? extends CommunityInternal> communities = communityProvider.getCommunities();

		// With no communities, the menu ends here, so no separator is left hanging after the "Open
		// ..." item.
		if (communities == null || communities.size() == 0) {
			return;
		}
		
		if (loaded) {
			//Separator between open and community enteries
			item = new MenuItem(parent, SWT.SEPARATOR);
		}
		
        // Each community gets its own cascade submenu. Every item in it carries ACTION and
        // COMMUNITY data, which the shared selection adapter reads to act on the click.
        for (CommunityInternal community : communities) {
            item = new MenuItem(parent, SWT.CASCADE);
            Menu menu = new Menu(item);
            item.setMenu(menu);
            item.setText(getCommunityMenuItemText(community));
            
            item.setImage(getCommunityMenuItemImage(community));
            item.setEnabled(true);

            // One shared adapter handles every item and tells them apart only by their data. A new
            // item must therefore set ACTION, and COMMUNITY where the action needs it.
            CommunitySelectionAdapter csa = CommunitySelectionAdapter.getInstance();

            /* Configuration system menu item */
            item = new MenuItem(menu, SWT.NONE);
            item.setText("Edit Configuration...");
            item.setData(CommunitySelectionAdapter.ACTION,
                    	CommunitySelectionAdapter.ACTION_OPEN_CONFIG_DIALOG);
            item.setData(CommunitySelectionAdapter.COMMUNITY_PROVIDER, communityProvider);
            item.setData(CommunitySelectionAdapter.COMMUNITY, community);
            item.addSelectionListener(csa);

            /* Privacy system menu item */
            item = new MenuItem(menu, SWT.NONE);
            item.setText("Privacy Lists...");
            item.setData(CommunitySelectionAdapter.ACTION,
            		CommunitySelectionAdapter.ACTION_OPEN_PRIVACY_DIALOG);
            item.setData(CommunitySelectionAdapter.COMMUNITY_PROVIDER, communityProvider);
            item.setData(CommunitySelectionAdapter.COMMUNITY, community);
            item.addSelectionListener(csa);
            
            new MenuItem(menu, SWT.SEPARATOR);
            
            /* Log on menu item */
            item = new MenuItem(menu, SWT.NONE);
            item.setText("Log On");
            item.setData(CommunitySelectionAdapter.COMMUNITY, community);
            item.setData(CommunitySelectionAdapter.ACTION,
            		CommunitySelectionAdapter.ACTION_LOGIN);
            item.addSelectionListener(csa);
            // Log On is also disabled while a login is in progress, so a second attempt cannot be
            // started from this menu.
            item.setEnabled(!community.isLoggedIn() && !community.isLoggingIn());

            /* Log off menu item */
            item = new MenuItem(menu, SWT.NONE);
            item.setText("Log Off");
            item.setData(CommunitySelectionAdapter.COMMUNITY, community);
            item.setData(CommunitySelectionAdapter.ACTION,
            		CommunitySelectionAdapter.ACTION_LOGOUT);
            item.addSelectionListener(csa);
            item.setEnabled(community.isLoggedIn());

            new MenuItem(menu, SWT.SEPARATOR);
            
            /* Edit current status message menu item */
            item = new MenuItem(menu, SWT.NONE);
            item.setText("Edit current status message...");
            item.setEnabled(community.isLoggedIn());
            // The view shell's location is recorded when the menu is built, not when the item is
            // clicked.
            item.setData(CommunitySelectionAdapter.SHELL_LOCATION, getImHubView().getShell().getLocation());
            item.setData(CommunitySelectionAdapter.COMMUNITY_PROVIDER, communityProvider);
			item.setData(CommunitySelectionAdapter.COMMUNITY, community);
			item.setData(CommunitySelectionAdapter.ACTION,
					CommunitySelectionAdapter.ACTION_EDIT_CURRENT_STATUS_MSG);
			item.addSelectionListener(csa);
			
			new MenuItem(menu, SWT.SEPARATOR);
			
            /* Set to Available menu item */
            item = new MenuItem(menu, SWT.RADIO);
            item.setText("Set to Available");
            item.setEnabled(community.isLoggedIn());
            // Set the availability menu item.
            boolean availableSelected = statusMatches(community, 1);
            item.setSelection(availableSelected);
            item.setData(CommunitySelectionAdapter.ACTION,
                         CommunitySelectionAdapter.ACTION_CHANGE_STATUS);
            item.setData(CommunitySelectionAdapter.COMMUNITY, community);
            item.setData(CommunitySelectionAdapter.STATUS, new Integer(1));
            item.addSelectionListener(csa);

            /* Set to Away menu item */
            item = new MenuItem(menu, SWT.RADIO);
            item.setText("Set to Away");
            item.setEnabled(community.isLoggedIn());
            // Set the away menu item.
            boolean awaySelected = statusMatches(community, 2);
            item.setSelection(awaySelected);
            item.setData(CommunitySelectionAdapter.ACTION,
                         CommunitySelectionAdapter.ACTION_CHANGE_STATUS);
            item.setData(CommunitySelectionAdapter.COMMUNITY, community);
            item.setData(CommunitySelectionAdapter.STATUS, new Integer(2));
            item.addSelectionListener(csa);

            /* Set to In A Meeting menu item */
            item = new MenuItem(menu, SWT.RADIO);
            item.setText("Set to In A Meeting");
            item.setEnabled(community.isLoggedIn());
            // Set the in meeting menu item.
            boolean inMeetingSelected = statusMatches(community, 5);
            item.setSelection(inMeetingSelected);
            item.setData(CommunitySelectionAdapter.ACTION,
                         CommunitySelectionAdapter.ACTION_CHANGE_STATUS);
            item.setData(CommunitySelectionAdapter.COMMUNITY, community);
            item.setData(CommunitySelectionAdapter.STATUS, new Integer(5));
            item.addSelectionListener(csa);

            /* Set to DND menu item */
            item = new MenuItem(menu, SWT.RADIO);
            item.setText("Set to Do Not Disturb");
            item.setEnabled(community.isLoggedIn());
            // Set the DND menu item.
            boolean dndSelected = statusMatches(community, 3);
            item.setSelection(dndSelected);
            item.setData(CommunitySelectionAdapter.ACTION,
                         CommunitySelectionAdapter.ACTION_CHANGE_STATUS);
            item.setData(CommunitySelectionAdapter.COMMUNITY, community);
            item.setData(CommunitySelectionAdapter.STATUS, new Integer(3));
            item.addSelectionListener(csa);
        }
    }

    /**
     * Return if the given community status matches the given status.
     *
     * @param community The community.
     * @param status The status.
     * @return True if they match.
     */
    public static boolean statusMatches (CommunityInternal community, int status) {
        // This uses the same convertFromRtcStatus conversion as the preference page, so the menu
        // and the page compare statuses in the same form.
        int currentStatus = PeopleUtil.convertFromRtcStatus(community.getStatus());
        if (currentStatus == status) {
            return true;
        }
        return false;
    }

    /**
     * Get the text to use for a community menu item.
     *
     * @param community The community.
     * @return The text.
     */
    private String getCommunityMenuItemText (CommunityInternal community) {
        String text     = null;
        String username = community.getUsername();
        String host     = community.getHost();
        // A null or blank username gives just the host. Otherwise the text is "<username> on
        // <host>", for example "jdoe on chat.example".
        if ((username == null) || "".equals(username.trim())) {
            text = host;
        } else {
            text = username + " on " + host;
        }
        return text;
    }

    /**
     * Get the image to use for a community menu item.
     *
     * @param community The community.
     * @return The image.
     */
    private Image getCommunityMenuItemImage (CommunityInternal community) {
        Image result = null;
        Person communityPerson = PeopleUtil.getLocalPerson(community);
        // When no local person can be resolved, the provider icon is drawn with status 0 at the
        // default base transparency.
        if (communityPerson != null) {
        	// If we can resolve the local person, use that.
        	result = communityPerson.getStatusImage();
        }
        else {
        	// If we can't, use the base.
        	Image base = CommunityUtil.getCommunityProviderIcon(community.getId());
			String providerId = CommunityUtil.getCommunityProviderId(community.getId());
        	StatusImageKey sik = new StatusImageKey(base, providerId);
        	sik.setBaseImgTransparencyPercent(ImageMgr.getInstance().getDefaultBaseImgTransparencyPercent());
			sik.setStatus(0);
        	result = ImageMgr.getInstance().getStatusImage(sik);
        }
        
        return result;
    }
}
