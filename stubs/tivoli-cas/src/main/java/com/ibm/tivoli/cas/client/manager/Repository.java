// Stand-in for the agent manager: its agent repository.
package com.ibm.tivoli.cas.client.manager;

public class Repository {

	private final boolean restricted;

	Repository(boolean restricted) {
		this.restricted = restricted;
	}

	/** Whether only registered users may deploy to the agents. */
	public boolean isRestricted() {
		return restricted;
	}
}
