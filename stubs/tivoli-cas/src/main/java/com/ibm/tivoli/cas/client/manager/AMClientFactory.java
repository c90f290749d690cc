// Stand-in for the common agent services: written from its callers.
package com.ibm.tivoli.cas.client.manager;

import com.ibm.tivoli.cas.client.RepositoryException;

import java.io.File;

public class AMClientFactory {

	private AMClientFactory() {
	}

	/** @param endpointPropertiesFile the resource manager's endpoint configuration; it must exist */
	public static AMClient getAMClient(String endpointPropertiesFile) throws RepositoryException {
		if (endpointPropertiesFile == null || !new File(endpointPropertiesFile).isFile()) {
			throw new RepositoryException("Endpoint properties not found: " + endpointPropertiesFile); //$NON-NLS-1$
		}
		return new AMClient(endpointPropertiesFile);
	}
}
