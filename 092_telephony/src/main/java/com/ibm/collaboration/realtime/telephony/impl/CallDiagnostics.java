package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.telephony.Call;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Call diagnostics: traces the steps of one call, tagged with the call, to the diagnostics
 * logger, whether or not fine logging of the telephony core is on.
 */
public class CallDiagnostics {

	private static final Logger _logger = Logger.getLogger("com.ibm.collaboration.realtime.telephony.diagnostics"); //$NON-NLS-1$

	private final Call _call;

	public CallDiagnostics(Call call) {
		_call = call;
	}

	public void entering(String methodName, Object[] parameters) {
		log("ENTRY " + methodName + " " + Arrays.toString(parameters)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void exiting(String methodName, Object result) {
		log("RETURN " + methodName + " " + result); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void fine(String data) {
		log(data);
	}

	private void log(String text) {
		_logger.log(Level.INFO, "[call " + _call.getId() + "] " + text); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
