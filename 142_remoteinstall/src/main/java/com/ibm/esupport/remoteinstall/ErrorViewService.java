package com.ibm.esupport.remoteinstall;

/**
 * Service interface to add error entries to Error view
 *
 */
public interface ErrorViewService {
	/**
	 * Receives the whole ErrorStatus, so time, agent and solution are available to the view.
	 */
	void addErrorStatus(ErrorStatus status);
}
