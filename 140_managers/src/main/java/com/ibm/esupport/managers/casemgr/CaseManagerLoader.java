package com.ibm.esupport.managers.casemgr;

/**
 * Loads the case manager: makes the case store and its default case.
 */
public class CaseManagerLoader {
	private CaseManagerLoader() {
	}

	public static void load() {
		CaseManagerService.getCaseManagerService().getDefaultCase();
	}
}
