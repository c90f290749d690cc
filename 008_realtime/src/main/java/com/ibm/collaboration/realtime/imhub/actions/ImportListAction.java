/*
 * Action shown as a drop-down whose items come from one ImportListMenuCreator, created on the
 * first request and reused afterwards; its id is its own class name.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;

public class ImportListAction extends Action {

	private IMenuCreator menuCreator;

	public ImportListAction() {
		super(Messages.importContactListMenuItem, IAction.AS_DROP_DOWN_MENU);
	}

	public String getId() {
		return getClass().getName();
	}

	public IMenuCreator getMenuCreator() {

		if (menuCreator == null) {
			menuCreator = new ImportListMenuCreator();
		}
		return menuCreator;
	}


}
