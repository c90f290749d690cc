// Stand-in for the common agent services: written from its callers.
package com.ibm.tivoli.cas.agent.deployer;

public class FeatureServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public FeatureServiceException(String message) {
		super(message);
	}
}
