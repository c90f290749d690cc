/*
 * Maps service-related screens to the inherited openView or openPerspective with fixed ids, so
 * these calls only queue the switch on the UI thread.
 */
package com.ibm.esupport.igaa.core;

public class ISAServiceHelper extends ISAHelper{
	
	public void openServiceView(){
		
	}
	public void openServicePerspective(){
		openPerspective("com.ibm.esupport.activity.manageservice.Perspective");
	}
	
	public void openCollectorView(){
		openView("com.ibm.esupport.autopd.ui.DataCollectorView");
	}
	
	public void openUploadView(){
		openView("com.ibm.esupport.service.ui.views.UploadView");
	}
	
	public void openServiceRequestView() {
		openView("XSR.view");
	}
	
	public void openInventoryView() {
		openView("com.ibm.esupport.inventory.ui.views.InventoryTabView");
	}
	
	public void openXSRView(){
		openView("com.ibm.esupport.service.ui.views.XSRPrototypeView");
	}
}
