package com.ibm.esupport.managers.casemgr;

/**
 * Told of changes to cases.
 */
public interface ICaseListener {
	public void fireCaseEvent(CaseActionEvent event, ICase modifiedCase);
}
