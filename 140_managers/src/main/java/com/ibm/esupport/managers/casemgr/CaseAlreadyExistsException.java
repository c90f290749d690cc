package com.ibm.esupport.managers.casemgr;

/**
 * A case (or item) of that name exists already.
 */
public class CaseAlreadyExistsException extends CaseException {
	private static final long serialVersionUID = 1L;
	private final String caseName;

	public CaseAlreadyExistsException(String caseName) {
		super(caseName);
		this.caseName = caseName;
	}

	public String getCaseName() {
		return caseName;
	}
}
