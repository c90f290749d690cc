package com.ibm.esupport.managers.casemgr;

import java.util.Date;

/**
 * An entry of a case's history.
 */
public interface IEvent {
	public Date getDate();

	public String getComponent();

	public String getMessage();
}
