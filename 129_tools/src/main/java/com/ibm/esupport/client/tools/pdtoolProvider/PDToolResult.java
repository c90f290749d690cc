package com.ibm.esupport.client.tools.pdtoolProvider;

import java.util.Hashtable;

/**
 * Result of one PD tool invocation: the named outputs the tool produced, or an error.
 */
public class PDToolResult {

	private Hashtable outputs = new Hashtable();
	private boolean isError;
	private String errorMessage;

	/** The outputs by name; a tool puts its output values here. */
	public Hashtable getOutputs() {
		return outputs;
	}

	public String getOutput(String name) {
		return (String) outputs.get(name);
	}

	public void setIsError(boolean isError) {
		this.isError = isError;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
