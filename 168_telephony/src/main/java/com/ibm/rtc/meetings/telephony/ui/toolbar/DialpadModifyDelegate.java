/*
 * Shows the dialpad call action only when the base delegate reports it visible, the action has a
 * call and the action is enabled. Each decision is logged when FINE logging is on.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionModifyDelegate;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DialpadModifyDelegate extends CallActionModifyDelegate {
	/**
	 * Logger.getLogger returns one shared instance per name, so this logger is the one that code
	 * using the same package name also gets.
	 */
	private static final Logger _logger = Logger.getLogger(DialpadModifyDelegate.class.getPackage().getName());

	@Override
	public boolean isVisible(CallAction action) {
		boolean visible = super.isVisible(action);
		Call call = action.getCall();

		// Visible only when the action is visible, has a call and is enabled
		if (visible && call != null) {
			if (action.isEnabled()) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.finer("ToolbarDialpad isEnabled() returned true, Dialpad action should be displayed in meeting");
			}
				
				return true;
			} else {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.finer("ToolbarDialpad isEnabled() returned false, Dialpad action will not be displayed in meeting");
				}
				
				return false;
			}
		} else {
			if (_logger.isLoggable(Level.FINE)) {
				// String concatenation prints a missing call as "null".
				_logger.finer("ToolbarDialpad isVisible() returned " +visible+", call is "+call+", Dialpad action will not be displayed in meeting");
			}
			
			return false;
		}
	}

}
