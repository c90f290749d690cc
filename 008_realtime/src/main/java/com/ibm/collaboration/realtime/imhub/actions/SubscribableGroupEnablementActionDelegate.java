/*
 * Menu action delegate that turns the subscription of one selected subscribable group on or off.
 * selectionChanged sets enablement and label from the group's subscription status. run flips the
 * group's subscription flag and the label, then disables the action until the next selection
 * change.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

@SuppressWarnings("restriction")
public class SubscribableGroupEnablementActionDelegate extends GroupActionDelegate implements IWorkbenchWindowActionDelegate {

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Enablement is always cleared here, and only selectionChanged turns the action back on.
		action.setEnabled(false);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Starts disabled, so any selection other than exactly one subscribable group in a handled
		// state leaves the action off.
		action.setEnabled(false);
		Group[] selectedGroups = getSelectedGroups();
		if(selectedGroups != null && selectedGroups.length == 1) {
			Group group = selectedGroups[0];
			if(group instanceof SubscribableGroup) {
				SubscribableGroup subscribableGroup = (SubscribableGroup)group;
				// 1: subscribed, 2: not subscribed
				switch(subscribableGroup.getSubscriptionStatus()) {
				case SubscribableGroup.STATUS_SUBSCRIBED:
					action.setEnabled(true);
					action.setText(Messages.disableGroupSubscription);
					break;
				case SubscribableGroup.STATUS_NOT_SUBSCRIBED:
					// A group that is not subscribed but already has subscription enabled leaves
					// the action disabled.
					if(!subscribableGroup.isSubscriptionEnabled()) {
						action.setEnabled(true);
						action.setText(Messages.enableGroupSubscription);
					}
					break;
				}
			}
		}

	}

	@Override
	public void run(IAction action) {
		Group[] selectedGroups = getSelectedGroups();
		if(selectedGroups != null && selectedGroups.length == 1 && selectedGroups[0] instanceof SubscribableGroup) {
			// The new label is chosen by comparing the current text with the enable string, so any
			// other text turns into the enable label.
			if(Messages.enableGroupSubscription.equals(action.getText())) action.setText(Messages.disableGroupSubscription);
			else action.setText(Messages.enableGroupSubscription);
			// Disabled after one use, and the next selectionChanged recomputes enablement from the
			// group's new status.
			action.setEnabled(false);
			SubscribableGroup subscribableGroup = (SubscribableGroup)selectedGroups[0];
			subscribableGroup.setSubscriptionEnabled(!subscribableGroup.isSubscriptionEnabled());
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

}
