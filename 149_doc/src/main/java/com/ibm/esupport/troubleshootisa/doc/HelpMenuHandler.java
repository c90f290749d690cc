package com.ibm.esupport.troubleshootisa.doc;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * This class is the handler that opens the "Contacting IBM" page of the help.
 * This class will set the specific help location.
 */
public class HelpMenuHandler extends AbstractHandler {
	/**
	 * The first path segment is the plug-in ID that contributes the help page, followed by the
	 * page's path inside that plug-in.
	 */
	private static final String HELP_FILE_LOCATION = "/com.ibm.esupport.troubleshootisa.doc/conceptcontactingibm.html"; //$NON-NLS-1$

	/**
	 * Opens a page to the ""Contacting IBM"" section of the help.
	 */
	@SuppressWarnings("restriction")
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(HELP_FILE_LOCATION);
		// The command produces no result value.
		return null;
	}

}
