/*
 * Abstract workbench action delegate that opens the edit-status dialog for a status code chosen by
 * a subclass, and keeps its proxy action enabled only while at least one community is logged in.
 * init disables the proxy. It then registers a community listener at once, or waits for a service
 * hub event if the hub is not yet initialized. The inner CommunityAdapter updates the shared
 * proxyAction on login and logout events. dispose removes both listeners.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.GlobalStatusMenuCreator;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class EditStatusMsgAction implements IActionDelegate2, IWorkbenchWindowActionDelegate, ServiceHubListener
{
	/**
	 * Status code that run passes to the edit-status dialog; each subclass picks the value.
	 */
	protected abstract int getStatus();

	private IAction proxyAction;
	private CommunityAdapter commAdapter;

	@Override
	public void init(IAction proxyAction)
	{
		// Starts disabled so the action cannot run before the login state is known;
		// addCommunityListener sets the real state.
		proxyAction.setEnabled(false);
		this.proxyAction = proxyAction;

		// Community listeners are only registered once the hub is up; otherwise registration waits
		// for handleServiceHubEvent.
		if (ServiceHub.isInitialized())
			addCommunityListener();
		else
			ServiceHub.addServiceHubListener(this);
	}

	@Override
	public void init(IWorkbenchWindow window)
	{
	}

	@Override
	public void run(IAction action)
	{
		GlobalStatusMenuCreator.openEditStatusDialog(getStatus());
	}

	@Override
	public void runWithEvent(IAction action, Event event)
	{
		run(action);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	@Override
	public void dispose()
	{
		ServiceHub.removeServiceHubListener(this);
		// Mirrors init: the community listener is only unregistered when the hub is initialized.
		if (ServiceHub.isInitialized())
			CommunityUtil.unregisterCommunityListener(commAdapter);
	}

	public void handleServiceHubEvent(ServiceHubEvent event)
	{
		// Only events of type 1 trigger registration; all other event types are ignored.
		if (1 == event.getType())
		{
			addCommunityListener();
		}
	}

	private void addCommunityListener()
	{
		commAdapter = new CommunityAdapter();
		CommunityUtil.registerCommunityListener(commAdapter);
		// Sets the initial state from the current login status, because logins that happened
		// before registration produce no event here.
		proxyAction.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
	}

	private class CommunityAdapter extends CommunityListenerAdapter
	{
		@Override
		public void handleCommunityLoginEvent(CommunityLoginEvent event)
		{
			switch (event.getType())
			{
			case CommunityLoginEvent.TYPE_LOGGED_IN:
				proxyAction.setEnabled(true);
				break;
			case CommunityLoginEvent.TYPE_LOGGED_OUT:
				// Another community may still be logged in after one logs out, so the state is
				// recomputed rather than set to false.
				proxyAction.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
				break;
			default:
				break;
			}
		}
	}
}
