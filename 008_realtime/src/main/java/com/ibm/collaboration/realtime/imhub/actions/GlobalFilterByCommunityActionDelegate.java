/*
 * Pulldown action delegate whose menu comes from GlobalFilterByCommunityMenuCreator and which is
 * enabled only while more than one community exists. init stores the action and registers for
 * community events at once if the service hub is initialized; otherwise it listens to the hub and
 * registers when the hub's initialization event arrives. Lifecycle and login events recompute the
 * enabled state and write it to the stored action, as do selection changes once the hub is up.
 * dispose drops the hub listener, and also the community listener when the hub is initialized.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;

public class GlobalFilterByCommunityActionDelegate extends
		MenuCreatorPulldownDelegate implements CommunityListener, ServiceHubListener {

	/**
	 * Set by init and again by selectionChanged. The community handlers write to it, so they rely
	 * on init having run first.
	 */
	protected IAction proxyAction = null;

	@Override
	protected IMenuCreator getMenuCreator() {
		return new GlobalFilterByCommunityMenuCreator();
	}

	public GlobalFilterByCommunityActionDelegate() {
		super();
	}

	public void dispose() {
		ServiceHub.removeServiceHubListener(this);
		if (ServiceHub.isInitialized()) {
			CommunityUtil.unregisterCommunityListener(this);
		}
	}

	public void init(IAction action) {
		proxyAction = action;
		// Community registration needs an initialized hub, so until then it is deferred to
		// handleServiceHubEvent.
		if (ServiceHub.isInitialized()) {
			CommunityUtil.registerCommunityListener(this);
		} else {
			ServiceHub.addServiceHubListener(this);
		}
	}

	public void handleServiceHubEvent(ServiceHubEvent event) {
		// event type 1: the service hub has been initialized
		if (1 == event.getType()) {
			CommunityUtil.registerCommunityListener(this);
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		proxyAction = action;
		if (ServiceHub.isInitialized()) {
			action.setEnabled(isEnabled());
		}
	}
	
	/**
	 * Needs a non-null list holding at least two communities: a null list or a size of 1 gives
	 * false, and a size of 2 gives true.
	 */
	public boolean isEnabled() {
		boolean enabled = false;
		List allCommunities = CommunityUtil.getAllCommunities();
		if (allCommunities != null) {
			if (allCommunities.size() > 1) {
				enabled = true;
			}
		}
		return enabled;
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		proxyAction.setEnabled(isEnabled());
	}

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		proxyAction.setEnabled(isEnabled());
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		// Do nothing
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		// Do nothing
	}

}
