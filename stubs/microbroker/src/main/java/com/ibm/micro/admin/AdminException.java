// Stand-in for the micro broker administration API (not served by any registry). No broker runs
// here and no BrokerFactory service is registered: callers find none and go on without a broker.
package com.ibm.micro.admin;

public class AdminException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdminException(String message) {
		super(message);
	}
}
