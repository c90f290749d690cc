package com.ibm.rtc.meetings.ui.actions;

import com.ibm.collaboration.realtime.application.actions.HelpContentsAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler for UI help invoked by Command.
 */
public class HelpHandler extends AbstractHandler{

	/**
	 * Invokes help through HelpContentsAction.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException{
		
		// The call is made only for its effect, and its return value is discarded. The handler
		// result is always null.
		HelpContentsAction.getShell();
		return null;
	}
}
