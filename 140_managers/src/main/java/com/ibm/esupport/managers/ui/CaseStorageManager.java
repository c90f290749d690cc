/*
 * Supplies case-based storage locations. The location starts at the current case, and after
 * addWidgets shows a folder selection widget, okPressed replaces it with the container chosen
 * there.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.storage.ui.ILocation;
import com.ibm.esupport.storage.ui.IStorageManager;

import org.eclipse.swt.widgets.Composite;

public class CaseStorageManager implements IStorageManager {
	private CaseStorageLocation location;
	private final ICaseManagerService cms;
	private CaseIncidentFolderSelectionWidget cif=null;

	public CaseStorageManager() {
		cms = CaseManagerService.getCaseManagerService();
		location = new CaseStorageLocation(cms.getCurrentCase());
	}

	public void addWidgets(Composite parent) {
		cif = new CaseIncidentFolderSelectionWidget(parent);
		cif.createWidget();
	}

	public ILocation getLocation() {
		return location;
	}

	public void okPressed() {
		// addWidgets must run before this, because cif stays null until then; the previous
		// location object is discarded.
		location = new CaseStorageLocation(cif.getContainer());
	}
}
