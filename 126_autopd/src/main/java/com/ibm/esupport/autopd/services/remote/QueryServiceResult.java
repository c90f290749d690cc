package com.ibm.esupport.autopd.services.remote;

/**
 * The result of a remote product plug-in query: the answer, or the error that stopped it.
 */
public class QueryServiceResult {

	private Object result;
	private Exception error;

	public QueryServiceResult(Object result, Exception error) {
		this.result = result;
		this.error = error;
	}

	public Object getResult() {
		return result;
	}

	public Exception getError() {
		return error;
	}
}
