/*
 * Handler that casts the current table selection to ILocalArtifact and passes it to
 * MenuHelper.copyFileLocToClipboard; the tree selection and the event are not used.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CopyFileLocToClipboardHandler extends SelectionListenerHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MenuHelper.copyFileLocToClipboard
		((ILocalArtifact) this.getTableSelection());
		return null;
	}

}
