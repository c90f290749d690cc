package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.ui.CaseManagerViewImpl;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewCaseHandler extends SelectionListenerHandler {

	/**
	 * Runs the same way whatever is selected, in the Case Manager view, which it brings up first
	 * (the menu bar offers New Case before that view was opened).
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		CaseManagerViewImpl caseManager = new CaseManagerViewImpl();
		caseManager.init(HandlerUtil.getActiveWorkbenchWindowChecked(event));
		caseManager.run(null);
		MenuHelper.createNewCase();
		return null;
	}
}
