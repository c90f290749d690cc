package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class NewCaseHandler extends SelectionListenerHandler {

	/**
	 * Runs the same way whatever is selected.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.createNewCase();
		return null;
	}
}
