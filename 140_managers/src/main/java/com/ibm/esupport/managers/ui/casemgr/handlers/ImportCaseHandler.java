/*
 * Starts a case import through MenuHelper.importCase whatever is selected; neither the event nor
 * any selection is read.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ImportCaseHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.importCase();
		return null;
	}
}
