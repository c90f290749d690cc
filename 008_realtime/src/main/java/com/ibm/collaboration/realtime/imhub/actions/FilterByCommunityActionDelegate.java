package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action delegate to allow use of FilterByCommunityAction's menu on a
 * workbench object, such as a toolbar or menu.
 *
 */
public class FilterByCommunityActionDelegate extends GroupActionDelegate
{
	/**
	 * Does nothing; the drop-down entries do the work.
	 */
	@Override
	public void run(IAction action)
	{
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		// Reuses the registered action's menu creator, so both work on that action's stored group
		// selection. The cast requires the action registered under this id to be a
		// FilterByCommunityAction.
		FilterByCommunityAction filterByCommunityAction = (FilterByCommunityAction) BuddyListUtil
				.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.FilterByCommunityAction");
		IMenuCreator creator = filterByCommunityAction.getMenuCreator();
		action.setMenuCreator(creator);

	}
}
