/*
 * Starts a rename through MenuHelper, handing over both the tree and the table selection without
 * checking them; the event is not used.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RenameHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.rename(this.getTreeSelection(), this.getTableSelection());
		return null;
	}

}
