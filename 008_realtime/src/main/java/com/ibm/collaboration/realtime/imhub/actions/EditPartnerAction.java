/*
 * Lets the user set or clear the nickname of a single selected partner through an input dialog.
 * The new name is stored on the person, and a PartnerDisplayNameChanged event carrying the old
 * name is posted. Clearing the field restores a name derived from the person's name or directory
 * info. Enablement and visibility both depend on locating the person's partner node in the
 * community's partner-node cache.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeCache;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeCacheMgr;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.util.Tested;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class EditPartnerAction extends PersonAction implements IWorkbenchWindowActionDelegate, IMenuListener {

	String sNickname = new String("");

	public EditPartnerAction() {
		super(Messages.editNicknameMenuItem, 1);
	}

	public void run() {
		// Assumes at least one person was set; only the first one is edited.
		PersonInternal person = (PersonInternal)getPersons()[0];
	    int rc = InputDialog.OK;
	    String dialogMsg = NLS.bind(Messages.enterNewNicknameFor, new Object[]{person.getDisplayName()});
	    final InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), Messages.editNickname, dialogMsg, person.getDisplayName(), new NicknameValidator());
		rc = dialog.open();
	    if (rc == InputDialog.OK) {
		   // The value is trimmed before any check, so whitespace-only input becomes empty and
		   // reaches the reset branch.
		   sNickname = dialog.getValue().trim();
		   if (sNickname != null && sNickname.length() >= 0) { // allow empty strings so people can just delete the nick.
			   if ((sNickname.equals("")) && sNickname.length() == 0){ //$NON-NLS-1$
				   // An empty nickname is replaced by the fallback name from getResetUserName.
				   sNickname = getResetUserName(person);
			   }
			   // The old name is captured before the update so the event can report it.
			   String orgName = person.getDisplayName();
			   person.setDisplayName(sNickname);
			   MessageEvent ev = new MessageEvent(MessageEventConstants.PartnerDisplayNameChanged);
			   ev.setProperty("partnerUID", person.getId()); //$NON-NLS-1$
	           ev.setProperty("partnerID", person.getContactId()); //$NON-NLS-1$
	           ev.setProperty("oldDisplayName", orgName); //$NON-NLS-1$
	           // The event identifies the partner by both its UID and its contact id.
	           MessageProcessor.getInstance().postMessageEvent(ev);
		   }
	    }
	}

	@Tested
	private String getResetUserName(PersonInternal person) {
		String name = person.getName();
		if (name.equalsIgnoreCase(PeopleUtil.beautifyContactId(person.getContactId()))) {
			if (person.getDirectoryInfo() != null) {
				String directoryName = (String)person.getDirectoryInfo().get("Name"); //$NON-NLS-1$
				if (directoryName != null && directoryName.length() > 0) {
					name = directoryName;
				}
			}
		}
		return name;
	}

	public void menuAboutToShow(IMenuManager manager) {
		setPersons(BuddyListUtil.getSelectedPersons());
		firePropertyChange(ENABLED, null, null);
	}

	public boolean isEnabled() {
		boolean enabled = false;
		// Enabled only for one person in a logged-in community whose partner node, found by the
		// "PartnerNodeId" data, has a parent group not of type "public".
		if (isSinglePersonSelected()) {
			PersonInternal person = (PersonInternal)getPersons()[0];
			String communityId = person.getCommunityId();
			if (CommunityUtil.isCommunityLoggedIn(communityId)) {
				PartnerNodeCache cache = PartnerNodeCacheMgr.getInstance().getPartnerNodeCache(communityId);
				String partnerId = (String)person.getData("PartnerNodeId"); //$NON-NLS-1$
				if (cache != null && partnerId != null) {
					PartnerNode partnerNode = cache.getPartner(partnerId);
					Group group = null;
					if (partnerNode != null) {
						group = partnerNode.getParentGroup();
					}
					if (group != null) {
						if (group.getType().equals("public")) { //$NON-NLS-1$
							enabled = false;
						} else {
							enabled = true;
						}
					}
				}
			}
		}
		return enabled;
	}

	public boolean isVisible() {
		// Visible whenever the cache holds a partner node for the person, whatever its group type;
		// this assumes a person is set and the cache exists.
		PersonInternal person = (PersonInternal)getPersons()[0];
		String communityId = person.getCommunityId();
		PartnerNodeCache cache = PartnerNodeCacheMgr.getInstance().getPartnerNodeCache(communityId);
		PartnerNode partnerNode = cache.getPartner((String)person.getData("PartnerNodeId"));
		if (partnerNode != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	/**
	 * The delegate entry points are empty; the work runs through run and menuAboutToShow instead.
	 */
	public void run(IAction action) {

	}

	public void selectionChanged(IAction action, ISelection selection) {

	}
}
