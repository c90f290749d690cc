package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.action.IMenuCreator;

/**
 * Shim to allow use of ExportListMenuCreator on a workbench object,
 * such as a toolbar or menu.
 *
 */
public class ExportListActionDelegate extends MenuCreatorPulldownDelegate
{
	/**
	 * A new creator is returned on every call; nothing is cached here.
	 */
	@Override
	protected	IMenuCreator	getMenuCreator()
	{
		return new ExportListMenuCreator();
	}
}
