/*
 * Group action that refreshes a selected external group through the group service and is shown
 * only when a single external group is selected.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

public class RefreshExternalGroupAction extends GroupAction {

	/**
	 * @see com.ibm.collaboration.realtime.people.actions.GroupAction#run()
	 */
	public void run() {

		Group group = getGroups()[0];
		// Public groups are skipped even when they are external, so only external non-public
		// groups are refreshed.
		if (GroupUtil.isExternalGroup(group) && !GroupUtil.isPublicGroup(group)) {
			GroupUtil.getGroupService().refreshExternalGroup((IExternalGroup) group);
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.people.actions.GroupAction#isVisible()
	 */
	public boolean isVisible() {

		return isSingleExternalGroupSelected();
	}
}
