// Stand-in for the platform's provisioning service: hands out the one service of this runtime.
package com.ibm.rcp.provisioning;

public class ProvisioningServiceFactory {

	private static final ProvisioningService INSTANCE = new ProvisioningService();

	public static ProvisioningService getInstance() {
		return INSTANCE;
	}
}
