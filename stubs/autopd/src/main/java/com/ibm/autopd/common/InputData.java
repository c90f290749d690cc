// Stand-in for the AutoPD collector library's input requests: written from its callers.
package com.ibm.autopd.common;

/**
 * A question a running collector asks the user; the collector waits until it is answered.
 */
public abstract class InputData {

	public static final String ANT_INPUT = "ant"; //$NON-NLS-1$
	public static final String DIALOG_INPUT = "dialog"; //$NON-NLS-1$

	private final String type;
	private final String prompt;

	protected InputData(String type, String prompt) {
		this.type = type;
		this.prompt = prompt;
	}

	public String getType() {
		return type;
	}

	public String getPrompt() {
		return prompt;
	}
}
