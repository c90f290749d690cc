package com.ibm.collaboration.realtime.application.actions;

/**
 * The feedback entry of the application's menus, known to other parts by its id.
 */
public class FeedbackAction {

	public static final String ACTION_ID = "com.ibm.collaboration.realtime.application.feedback"; //$NON-NLS-1$
}
