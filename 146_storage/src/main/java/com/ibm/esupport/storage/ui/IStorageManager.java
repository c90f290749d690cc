/*
 * Contributes widgets to a dialog page, reacts to OK, and yields the chosen ILocation.
 */
package com.ibm.esupport.storage.ui;

import org.eclipse.swt.widgets.Composite;

public interface IStorageManager {

	ILocation getLocation();

	void addWidgets(Composite composite);

	void okPressed();

}
