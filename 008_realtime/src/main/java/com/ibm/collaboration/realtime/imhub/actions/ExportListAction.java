/*
 * Drop-down action for exporting the contact list, whose id is its class name and whose menu comes
 * from an ExportListMenuCreator.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;

public class ExportListAction extends Action
{
	private IMenuCreator menuCreator;

	public ExportListAction()
	{
		super(Messages.exportContactListMenuItem, IAction.AS_DROP_DOWN_MENU);
	}
	
	@Override
	public String getId()
	{
		return this.getClass().getName();
	}

	@Override
	public IMenuCreator getMenuCreator()
	{
		// Created on first request and then reused, so repeated calls share one creator and its
		// menu.
		if (menuCreator == null)
			menuCreator = new ExportListMenuCreator();
		return menuCreator;
	}
}
