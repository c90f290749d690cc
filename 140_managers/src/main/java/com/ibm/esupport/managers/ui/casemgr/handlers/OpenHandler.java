/*
 * Opens the current selection through MenuHelper.openFile, passing both the tree and the table
 * selection without checking either of them.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.openFile(this.getTreeSelection(), this.getTableSelection());
		return null;
	}
}
