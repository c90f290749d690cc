/*
 * Calls MenuHelper.notImplementedYet on every run, whatever is selected; no file is opened.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenWithHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.notImplementedYet();
		return null;
	}
	
}
