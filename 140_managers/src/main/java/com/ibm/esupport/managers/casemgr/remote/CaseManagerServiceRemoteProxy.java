package com.ibm.esupport.managers.casemgr.remote;

import com.ibm.esupport.managers.casemgr.CaseException;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;

/**
 * The case manager as other parts reach it. The cases are kept in this process, so this is the
 * case manager service itself.
 */
public class CaseManagerServiceRemoteProxy {
	private CaseManagerServiceRemoteProxy() {
	}

	public static ICaseManagerService getCaseManagerService() throws CaseException {
		ICaseManagerService cms = CaseManagerService.getCaseManagerService();
		if (cms == null)
			throw new CaseException("case manager not available"); //$NON-NLS-1$
		return cms;
	}
}
