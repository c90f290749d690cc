package com.ibm.esupport.managers.artifact.topology;

/**
 * A call to the topology service (an agent, the agent manager or the file transfer) failed.
 */
public class ServiceInvocationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceInvocationException(String message) {
		super(message);
	}

	public ServiceInvocationException(Throwable cause) {
		super(cause);
	}

	public ServiceInvocationException(String message, Throwable cause) {
		super(message, cause);
	}
}
