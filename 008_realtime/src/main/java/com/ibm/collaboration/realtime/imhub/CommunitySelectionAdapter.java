/*
 * Handles every community menu selection through one shared instance, driven entirely by data
 * stored on each MenuItem. Menu builders attach COMMUNITY and an ACTION string, plus STATUS,
 * COMMUNITY_PROVIDER or SHELL_LOCATION when that action needs them. widgetSelected reads the
 * community, compares the action against the ACTION_ constants, and calls one private handler for
 * log on, log off, status change, delete, configuration, privacy or status-text editing. An item
 * with no community is logged at FINE and ignored, and an unmatched action does nothing. Failures
 * while logging in or deleting are logged at INFO and reported in an error dialog.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

class CommunitySelectionAdapter extends SelectionAdapter {
	
	/**
	 * Data associated with menu items to obtain the associated community.
	 */
	public static String COMMUNITY = "community";
	
	/**
	 * Data associated with menu items to obtain the associated community provider.
	 */
	public static String COMMUNITY_PROVIDER = "communityProvider";
	
	/**
	 * Data associated with menu items to obtain the new status
	 */
	public static String STATUS = "status";
	
	/**
	 * Data associated with menu items to optain shell location
	 */
	public static String SHELL_LOCATION = "shellLocation";
	
	/**
	 * Data associated with menu items to obtain the associated action.
	 */
	public static String ACTION = "action";

	/**
	 * Community action to log into a community
	 */
	public static String ACTION_LOGIN = "login";

	/**
	 * Community action to logout of a community
	 */
	public static String ACTION_LOGOUT = "logout";

	/**
	 * Community action sets the community status
	 */
	public static String ACTION_CHANGE_STATUS = "changeStatus";
	
	/**
	 * Community action for deleting a community
	 */
	public static String ACTION_DELETE_COMMUNITY = "deleteCommunity";
	
	/**
	 * Community action for opening a community configuration dialog
	 */
	public static String ACTION_OPEN_CONFIG_DIALOG = "openCommunityConfigurationDialog";
	
	/**
	 * Community action for editing the current status message; widgetSelected also passes the
	 * item's SHELL_LOCATION data to the handler.
	 */
	public static String ACTION_EDIT_CURRENT_STATUS_MSG = "EditCurrentStatusMessage";
	
	/**
	 * Community action for opening the privacy list dialog
	 */
	public static String ACTION_OPEN_PRIVACY_DIALOG = "openPrivacyListsDialog";
	
	/**
	 * Created when the class loads; it keeps no per-selection state, so one instance can be
	 * attached to every menu item.
	 */
	private static CommunitySelectionAdapter selectionAdapter = new CommunitySelectionAdapter();
	
	private static final Logger logger = Logger.getLogger(CommunitySelectionAdapter.class.getPackage().getName());

	private CommunitySelectionAdapter() {
		// Singleton constructor
	}
	
	public static CommunitySelectionAdapter getInstance() {
		return CommunitySelectionAdapter.selectionAdapter;
	}
	
	public void widgetSelected(SelectionEvent event) {
		// Only MenuItem sources are supported, because the event source is cast without a check.
		MenuItem menuItem = (MenuItem)event.getSource();
		CommunityInternal community = (CommunityInternal)menuItem.getData(COMMUNITY);
		if(community == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CommunitySelectionAdapter_12);
			}
			return;
		}
		
		// Actions are compared with equals on the constants, so a null or unknown action falls
		// through every branch and nothing happens.
		String action = (String)menuItem.getData(ACTION);
		if (ACTION_LOGIN.equals(action)) {
			login(community);
		}
		else if (ACTION_LOGOUT.equals(action)) {
			logout(community);
		}
		else if (ACTION_CHANGE_STATUS.equals(action)) {
			// The STATUS data must be present, since unboxing a null Integer into the int
			// parameter throws NullPointerException.
			changeStatus(community, (Integer) menuItem.getData(STATUS));
		}
		else if (ACTION_DELETE_COMMUNITY.equals(action)) {
			deleteCommunity(community);
		}
		else if (ACTION_OPEN_CONFIG_DIALOG.equals(action)) {
			openCommunityConfigurationDialog(
					(ICommunityProvider) menuItem.getData(COMMUNITY_PROVIDER),
					community);
		}
		else if (ACTION_OPEN_PRIVACY_DIALOG.equals(action)) {
			openPrivacyListsDialog(
					(ICommunityProvider) menuItem.getData(COMMUNITY_PROVIDER),
					community);
		}
		else if (ACTION_EDIT_CURRENT_STATUS_MSG.equals(action)) {
			openEditStatusDialog(community, (Point) menuItem.getData(SHELL_LOCATION));
		}
	}
	
	/**
	 * Any exception from login is caught; it is logged with the community and shown in an error
	 * dialog with no parent shell, so the menu event itself never fails.
	 */
	private void login(CommunityInternal community) {
		try {
			community.login();
		} catch(Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.CommunitySelectionAdapter_13+ community, e);
			}
			
			MessageDialog.openError(
					null, 
					"Sametime CommunityInternal", 
					"Exception loggin into community \n\r" +
					"Reason: " +  e.getMessage());
		}
	}
	
	private void logout(CommunityInternal community) {
		community.logout();			
	}
	
	/**
	 * The service lookup happens before the confirmation prompt, so a ServiceException goes to the
	 * same error dialog without asking the user. The community's config is deleted only when the
	 * user confirms.
	 */
	private void deleteCommunity(CommunityInternal community) {
		
		try {
			CommunityServiceInternal csi = getCommunityMgr();		
			if (MessageDialog.openConfirm(null,
				"Sametime CommunityInternal",
				"Deleting the community will remove all it's groups and "
				+ "partners. Continue?")) {
				csi.deleteCommunity(community.getConfig());
			}
		} catch(Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.CommunitySelectionAdapter_18 + community, e);
			}
			
			MessageDialog.openError(
					null, 
					"Sametime CommunityInternal", 
					"Exception deleting community \n\r" +
					"Reason: " +  e.getMessage());
		}		
	}
	
	private void changeStatus(CommunityInternal community, int newStatus) {
		// Menu status values use the people-status numbering, so they go through
		// PeopleUtil.convertToRtcStatus before reaching the community.
		community.setStatus(PeopleUtil.convertToRtcStatus(newStatus));
	}
	
	/**
	 * Open the community configuration dialog box with for the community provider and community.
	 * 
	 * @param communityProvider must not be null
	 * @param community must not be null
	 */
	private void openCommunityConfigurationDialog(ICommunityProvider communityProvider, CommunityInternal community) {
		CommunityConfigDialog configDialog = new CommunityConfigDialog();
		configDialog.setCommunityProviderId(communityProvider.getId());
		configDialog.setCommunityConfig(community.getConfig());
		configDialog.setShellImage(communityProvider.getIcon());
		// Blocking open keeps this handler waiting until the dialog closes, so the logout check
		// below sees the dialog's final state.
		configDialog.setBlockOnOpen(true);
		if (configDialog.open() == Window.OK ||
				configDialog.isCommunityLogoutRequired()) {
			// Logs out whenever the dialog reports that a logout is needed, whether it closed with
			// OK or not, and only if the community is still logged in.
			if (configDialog.isCommunityLogoutRequired()) {
				if (community.isLoggedIn()) {
					community.logout();
				}				
			}
		}
	}
	
	private void openPrivacyListsDialog(ICommunityProvider communityProvider, CommunityInternal community) {
		// Opens the selective privacy preference page by its id; the provider and community are
		// not used to choose it.
		WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.privacy.SelectivePrivacyPreferencePage");
	}
	
	private void openEditStatusDialog(CommunityInternal community, Point iconLocation) {
		ImHubView ihv = ImHub.getDefault().getImHubView();
		// The status text dialog is parented to the hub view shell rather than to the menu's
		// shell.
		Shell sht = ihv.getShell();
		EditStatusTextDialog esd = new EditStatusTextDialog(sht);
		esd.setCommunity(community);
		esd.open();
	}

	/**
	 * @return the communityMgr
	 * @throws ServiceException 
	 */
	private CommunityServiceInternal getCommunityMgr() throws ServiceException {
		// Looks the service up on every call instead of caching it, so each delete uses whatever
		// ServiceHub returns at that moment.
		return (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
	}
}
