package com.ibm.esupport.managers.casemgr;

import java.util.List;

/**
 * The history of a case: what was done to it, and when.
 */
public interface ICaseHistory {
	/** @return the events (IEvent), oldest first */
	public List getEvents();
}
