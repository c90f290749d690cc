package com.ibm.esupport.autopd.model.collection;

/**
 * An input field a collector asks for before it runs; its value goes into the Ant property
 * named by the key. The same field as the service model's, under the name this package uses.
 */
public class AutoPDInputField extends com.ibm.esupport.model.service.AutoPDInputField {

	public AutoPDInputField(String label, String antPropertyKey, String type, String fieldAccessibleName,
			String fieldAccessibleDescription, String browseKeyAccessibleName, String browseKeyAccessibleDescription,
			String enable, String defaultValue, String bundle) {
		super(label, antPropertyKey, type, fieldAccessibleName, fieldAccessibleDescription, browseKeyAccessibleName,
				browseKeyAccessibleDescription, enable, defaultValue, bundle);
	}
}
