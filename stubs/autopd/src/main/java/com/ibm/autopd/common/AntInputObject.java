// Stand-in for the AutoPD collector library's input requests: written from its callers.
package com.ibm.autopd.common;

/**
 * A plain Ant input request (the &lt;input&gt; task): a prompt answered by one value.
 */
public class AntInputObject extends InputData {

	private final String defaultValue;
	private String retValue;

	public AntInputObject(String prompt, String defaultValue) {
		super(ANT_INPUT, prompt);
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setRetValue(String retValue) {
		this.retValue = retValue;
	}

	public String getRetValue() {
		return retValue;
	}
}
