package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Drop-down that filters communities out of the whole partner list rather than a single group.
 */
public class GlobalFilterByCommunityAction extends BuddyListAction implements IMenuListener
{
	private IMenuCreator	menuCreator;

	public GlobalFilterByCommunityAction()
	{
		super(Messages.communitiesMenuItem, IAction.AS_DROP_DOWN_MENU);
	}
	
	@Override
	public	IMenuCreator		getMenuCreator()
	{
		// Created on first request and reused, so its record of added filters persists across menu
		// shows.
		if (menuCreator == null)
			menuCreator = new GlobalFilterByCommunityMenuCreator();
		
		return	menuCreator;
	}

	@Override
	public void run()
	{
	}

	// fire a property change event when the menus are about to be shown,
	// so that the isEnabled() method will be invoked.
	@Override
	public void menuAboutToShow(IMenuManager manager)
	{
		firePropertyChange(IAction.ENABLED, null, null);
	}

	@Override
	public boolean isEnabled()
	{
		// only enabled when more than one community
		boolean enabled = false;
		
		// Needs two or more communities. Counted on every call, so it follows communities being
		// added or removed.
		if (CommunityUtil.getAllCommunities().size() > 1)
			enabled = true;

		return enabled;
	}
}
