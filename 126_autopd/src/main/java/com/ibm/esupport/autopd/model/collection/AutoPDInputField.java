package com.ibm.esupport.autopd.model.collection;

/**
 * An input field a collector asks for before it runs; its value goes into the Ant property
 * named by the key.
 */
public class AutoPDInputField {

	private String label;
	private String antPropertyKey;
	private String type;
	private String fieldAccessibleName;
	private String fieldAccessibleDescription;
	private String browseKeyAccessibleName;
	private String browseKeyAccessibleDescription;
	private String enable;
	private String defaultValue;
	private String bundle;

	public AutoPDInputField(String label, String antPropertyKey, String type, String fieldAccessibleName,
			String fieldAccessibleDescription, String browseKeyAccessibleName, String browseKeyAccessibleDescription,
			String enable, String defaultValue, String bundle) {
		this.label = label;
		this.antPropertyKey = antPropertyKey;
		this.type = type;
		this.fieldAccessibleName = fieldAccessibleName;
		this.fieldAccessibleDescription = fieldAccessibleDescription;
		this.browseKeyAccessibleName = browseKeyAccessibleName;
		this.browseKeyAccessibleDescription = browseKeyAccessibleDescription;
		this.enable = enable;
		this.defaultValue = defaultValue;
		this.bundle = bundle;
	}

	public String getLabel() {
		return label;
	}

	public String getAntPropertyKey() {
		return antPropertyKey;
	}

	public String getType() {
		return type;
	}

	public String getFieldAccessibleName() {
		return fieldAccessibleName;
	}

	public String getFieldAccessibleDescription() {
		return fieldAccessibleDescription;
	}

	public String getBrowseKeyAccessibleName() {
		return browseKeyAccessibleName;
	}

	public String getBrowseKeyAccessibleDescription() {
		return browseKeyAccessibleDescription;
	}

	public String getEnable() {
		return enable;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getBundle() {
		return bundle;
	}
}
