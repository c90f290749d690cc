/*
 * Provides the "Alerts" buddy-list drop-down button, whose menu comes from a lazily created
 * AlertsMenuCreator. The button is enabled only when some logged-in community's cached AllowAlerts
 * policy allows alerts. Each time a listening menu is about to show, an ENABLED change is fired so
 * the enabled state is read again.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Alerts Action for the buddy list buttons
 */
public class AlertsAction extends Action implements IMenuListener {
	public final static String ACTION_ID = AlertsAction.class.getName();
	private IMenuCreator alertsMenuCreator;
	
	public AlertsAction() {
		super(Messages.alertsMenuItem, IAction.AS_DROP_DOWN_MENU);
		setId(ACTION_ID);
	}
	
	@Override
	public boolean isEnabled() {
		if (CommunityUtil.isAnyCommunityLoggedIn()) {
			// The raw list of communities is cast to CommunityInternal so that each community's id
			// can be read.
			for (CommunityInternal community : (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities()) {
				Map policies = PolicyCache.getInstance().getPolicies(community.getId());
				// Communities with no cached policy map are skipped and do not decide the result.
				if (policies == null)
					continue;
				Policy policy = (Policy) policies.get("AllowAlerts");
				// The first community that has an AllowAlerts policy decides the result; later
				// communities are not checked.
				if (policy != null)
					return ((Boolean)policy.getAttrValue()).booleanValue();
			}
		}
		// Also reached when no community is logged in or when none has an AllowAlerts policy.
		return false;
	}
	
	@Override
	public IMenuCreator getMenuCreator() {
		if (alertsMenuCreator == null){
			alertsMenuCreator = new AlertsMenuCreator();
		}
		return alertsMenuCreator;
	}
	
	public void menuAboutToShow(IMenuManager manager) {
		// Passing null values only prompts listeners to query isEnabled again, so the enabled
		// state is current before the menu shows.
		firePropertyChange(ENABLED, null, null);
	}
}
