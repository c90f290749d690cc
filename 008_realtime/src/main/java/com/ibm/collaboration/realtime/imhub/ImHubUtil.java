/*
 * Static helpers used from hub menus and views. They remove or add a community through dialogs,
 * enable menu items and actions from the current buddy-list selection, and find the tree viewer
 * factory. They also post hub events about partners and groups and locate the active workbench
 * shell. The methods share no state apart from the logger, and each call stands alone. Community
 * removal asks first, clears that community's SAML configuration at once, and leaves removal from
 * the community list to a background job.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ImHubUtil {

    /**
     * Named after the package, so log settings for the package cover this class.
     */
    protected static final Logger logger = Logger
            .getLogger(ImHubUtil.class.getPackage().getName());

    /**
     * Delete community
     * @param community
     * @param shell
     */
    public static void deleteCommunity(final CommunityInternal community, Shell shell){
        String communityHostname = community.getHost();

        // create confirmation dialog
        String dialogTitle = Messages.removeNodeContextMenuTxt+"  "+communityHostname;//$NON-NLS-1$
        boolean okBtnPressed = false;

        String[] buttons = {IDialogConstants.OK_LABEL,
                            IDialogConstants.CANCEL_LABEL };

        Image dialogIcon = ImageCache.getImage("/images/ST_Logo_new_16x16.png");
        // Button index 1, Cancel, is the default, so pressing Enter without choosing keeps the
        // community.
        MessageDialog dialog = new MessageDialog(shell, dialogTitle,
                dialogIcon, NLS.bind(Messages.removeCommunityWarning, community.getHost()),
                MessageDialog.QUESTION, buttons, 1);

        // open blocks until the dialog closes and returns the index of the pressed button. OK sits
        // at index 0, matching MessageDialog.OK, so Cancel or any other result skips the removal.
        okBtnPressed = (dialog.open() == MessageDialog.OK);

        if (okBtnPressed) {
            // Clear config
            CommunityUtil.deleteSamlConfig(community.getConfig());
            // remove the community from the community list in the background
            DeleteCommunityJob deleteJob = new DeleteCommunityJob(community);
            // A system job runs without appearing in the progress views, and SHORT priority lets
            // it run ahead of longer background work. deleteSamlConfig has already been called
            // before the job is scheduled.
            deleteJob.setSystem(true);
            deleteJob.setPriority(Job.SHORT);
            deleteJob.schedule();
        }
    }

    /**
     * Open the add community dialog.
     * 
     * @param shell
     */
    public static void openAddCommunityDialog(Shell shell) {
        // open dialog
        AddCommunityDialog dialog = new AddCommunityDialog(shell);
        dialog.open();
    }
    
    /**
     * Set the enabled state of the menu item based the action's state
     * and the selection of partners and groups in the tree
     * 
     * @param item
     * @param personAction
     */
    public static void setEnabled(MenuItem item, PersonAction personAction) {
        boolean enabled = false;
        // Group actions are enabled whenever the action itself is enabled and visible; any other
        // person action also needs an empty group selection. For example, with one group selected,
        // an enabled and visible PersonAction leaves the item disabled, while a GroupAction
        // enables it. A null action always disables the item.
        if (personAction != null) {
            Group[] groups = BuddyListUtil.getSelectedGroups();
            if (personAction instanceof GroupAction) {
                enabled = (personAction != null && personAction.isEnabled() && personAction.isVisible());
            } else {
                enabled = (personAction != null && personAction.isEnabled() && personAction.isVisible()
                               && groups.length == 0);
            }
        }
        item.setEnabled(enabled);
    }
    
    /**
     * Set the enabled state of the action based the person action's state
     * and the selection of partners and groups in the tree
     * 
     * @param action
     * @param personAction
     */
    public static void setEnabled(IAction action, PersonAction personAction) {
        // Same rule as the MenuItem overload, applied to a JFace action.
        boolean enabled = false;
        if (personAction != null) {
            Group[] groups = BuddyListUtil.getSelectedGroups();
            if (personAction instanceof GroupAction) {
                enabled = (personAction != null && personAction.isEnabled() && personAction.isVisible());
            } else {
                enabled = (personAction != null && personAction.isEnabled() && personAction.isVisible()
                               && groups.length == 0);
            }
        }
           action.setEnabled(enabled);
    }
    
    /**
     * Get a TreeViewerFactory instance from the service hub
     * 
     * @return the registered factory, or the default one if none is available
     */
    public static TreeViewerFactory getTreeViewerFactory() {
        TreeViewerFactory tvf = null;
        // Only an exception from the service lookup switches to the default singleton factory,
        // logged at FINE. The result of a lookup that does not throw is returned as it is.
        try {
            tvf = (TreeViewerFactory) ServiceHub.getService(TreeViewerFactory.SERVICE_TYPE);
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, LogMessages.ImHubUtil_0);
            }
            tvf = ImHubTreeViewerFactory.getInstance();
        }
        return tvf;
    }

	public static void sendPartnerAddedEvent(Person p, Group g) {
		// Partner events carry the person's id as the partner UID, its contact id as the partner
		// id, and the group's id, so listeners can tell which membership changed.
		MessageEventContext messageContext = new MessageEventContext(
				MessageEventConstants.ImHubPartnerAdded);
		messageContext.setPartnerUID(p.getId());
		messageContext.setPartnerId(p.getContactId());
		messageContext.setGroupId(g.getId());

		MessageEventUtil.postMessageEvent(messageContext);
	}
	
	public static void sendPartnerRemovedEvent(Person p, Group g) {
		MessageEventContext messageContext = new MessageEventContext(
				MessageEventConstants.ImHubPartnerRemoved);
		messageContext.setPartnerUID(p.getId());
		messageContext.setPartnerId(p.getContactId());
		messageContext.setGroupId(g.getId());

		MessageEventUtil.postMessageEvent(messageContext);
	}
	
	public static void sendGroupAddedEvent(Group g) {
		MessageEventContext messageContext = new MessageEventContext(
				MessageEventConstants.ImHubGroupAdded);
		messageContext.setGroupId(g.getId());
		
		MessageEventUtil.postMessageEvent(messageContext);
	}
	
	public static void sendGroupRemovedEvent(Group g) {
		MessageEventContext messageContext = new MessageEventContext(
				MessageEventConstants.ImHubGroupRemoved);
		// Unlike the other events, group removal passes the Group object itself in the properties
		// map under the key "group" instead of setting a group id.
		Map map=new HashMap ();
		map.put("group", g);
		messageContext.setProperties(map);
		MessageEventUtil.postMessageEvent(messageContext);
	}
    
    public static Shell getShell() {
        Shell shell = null;
        IWorkbenchWindow window =  PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow();
        
        //Can be null during start
        if (window != null) {
            shell = window.getShell();
        }
        // Returns null when no workbench window is active, so callers must handle a missing shell.
        return shell;
    }
}
