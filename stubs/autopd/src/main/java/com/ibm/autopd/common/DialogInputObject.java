// Stand-in for the AutoPD collector library's input requests: written from its callers.
package com.ibm.autopd.common;

import java.util.Vector;

/**
 * A dialog a collector shows: a set of fields, answered with values and a button (the return
 * value).
 */
public class DialogInputObject extends InputData {

	private final Vector fields;
	private String returnValue;

	public DialogInputObject(String prompt, Vector fields) {
		super(DIALOG_INPUT, prompt);
		this.fields = fields;
	}

	public Vector getFields() {
		return fields;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public String getReturnValue() {
		return returnValue;
	}
}
