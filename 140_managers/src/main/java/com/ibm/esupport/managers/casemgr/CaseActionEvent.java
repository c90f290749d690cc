/*
 * Fixed set of case event kinds: the private constructor means only these four constants exist, so
 * listeners can compare events by identity. Each carries a name that both getEventType and
 * toString return.
 */
package com.ibm.esupport.managers.casemgr;

/**
 * What happened to a case, as told to ICaseListener.
 */
public final class CaseActionEvent {
	public static final CaseActionEvent NEW_CASE_CREATED = new CaseActionEvent("NEW_CASE_CREATED"); //$NON-NLS-1$
	public static final CaseActionEvent CASE_UPDATED = new CaseActionEvent("CASE_UPDATED"); //$NON-NLS-1$
	public static final CaseActionEvent CASE_HISTORY_UPDATED = new CaseActionEvent("CASE_HISTORY_UPDATED"); //$NON-NLS-1$
	public static final CaseActionEvent CASE_OBJECT_DELETE_ENDED = new CaseActionEvent("CASE_OBJECT_DELETE_ENDED"); //$NON-NLS-1$

	private final String name;

	private CaseActionEvent(String name) {
		this.name = name;
	}

	public String getEventType() {
		return name;
	}

	public String toString() {
		return name;
	}
}
