// Stand-in for the AutoPD collector library's Ant tasks: written from its callers.
package com.ibm.autopd.anttasks;

import org.apache.tools.ant.Task;

/**
 * A field of a collector dialog. Its value is stored in the Ant property the field names.
 */
public class FieldTask extends Task {

	private String type;
	private String label;
	private String property;
	private String value;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}

	public void setValue(String value) {
		this.value = value;
		if (property != null && value != null && getProject() != null) {
			getProject().setProperty(property, value);
		}
	}

	public String getValue() {
		return value;
	}
}
