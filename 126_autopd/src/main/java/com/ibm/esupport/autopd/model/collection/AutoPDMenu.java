package com.ibm.esupport.autopd.model.collection;

/**
 * The menu of a collector: its entries and the input fields it asks for.
 */
public class AutoPDMenu {

	private AutoPDMenuItem[] autoPDMenuItems;
	private AutoPDInputField[] autoPDInputFields;

	public AutoPDMenu(AutoPDMenuItem[] autoPDMenuItems, AutoPDInputField[] autoPDInputFields) {
		this.autoPDMenuItems = autoPDMenuItems;
		this.autoPDInputFields = autoPDInputFields;
	}

	public AutoPDMenuItem[] getAutoPDMenuItems() {
		return autoPDMenuItems;
	}

	public AutoPDInputField[] getAutoPDInputFields() {
		return autoPDInputFields;
	}
}
