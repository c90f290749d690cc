/*
 * Action delegate that opens the privacy preference page and decides when that is allowed.
 * isEnabled needs the service hub to be initialized, the page not to be filtered and some
 * community to be logged in. It also needs at least one community's cached policies to set
 * AllowPrivacyLists to true. It then disables the action when the selection is exactly one
 * anonymous person. selectionChanged runs this check again after the superclass handles the new
 * selection.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class PrivacyListActionDelegate extends LiveNameActionDelegate implements IWorkbenchWindowActionDelegate {

	public void dispose() {

		//nothing
	}

	public void init(IWorkbenchWindow window) {

		//nothing
	}

	/**
	 * The action implementation.
	 */
	public void run(IAction action) {

		WorkbenchAdapter.showPreferences(PrivacyPreferencePage.PREF_PAGE_ID);
	}

	/*
	 * Enabled when a logged-in community allows privacy lists.
	 */
	public boolean isEnabled() {

		if (!ServiceHub.isInitialized())
			return false;

		// disable if the privacy preference page is filtered
		if (UiPlugin.getDefault().isInFilteredPrefPages(PrivacyPreferencePage.PREF_PAGE_ID))
			return false;

		boolean enabled = false;

		if (CommunityUtil.isAnyCommunityLoggedIn()) {

			List<CommunityInternal> allComm = CommunityUtil.getAllCommunities();
			// Every community is scanned, not only logged-in ones, and the scan stops at the first
			// whose policy allows privacy lists.
			for (CommunityInternal comm : allComm) {

				Map policies = PolicyCache.getInstance().getPolicies(comm.getId());
				// A community with no cached policies, or with no AllowPrivacyLists policy, does
				// not enable the action.
				if (policies == null)
					continue;

				Policy policy = (Policy) policies.get("AllowPrivacyLists");
				if (policy != null) {
					// The policy's attribute value is used as a Boolean.
					if (((Boolean) policy.getAttrValue()).booleanValue()) {
						enabled = true;
						break;
					}
				}
			}
		}

		// disable if exactly one anonymous user is selected in the buddy list
		Person[] selectedPersons = getSelectedPersons();
		// This check runs last and overrides an enable from the policy scan; with zero or several
		// selected persons it has no effect.
		if (selectedPersons.length == 1 && PeopleUtil.isAnonymous(selectedPersons[0]))
			enabled = false;

		return enabled;
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		super.selectionChanged(action, selection);
		action.setEnabled(isEnabled());
	}
}
