// Stand-in for the platform's operating-system service, looked up in the OSGi service registry.
package com.ibm.rcp.services.os;

public interface OSService {
}
