/*
 * Runnable that uses syncExec to set the license page complete exactly when the accept button is
 * selected, then marks the busy indicator done and wakes the display's thread in case it is
 * sleeping.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

final class SetPageCompleteTask implements Runnable {
    BusyIndicatorWorker busyIndicator;
    Display display;
    Button acceptButton;
    final LicenseWizardPage licenseWizardPage;
    
    SetPageCompleteTask(LicenseWizardPage licenseWizardPage,Display display, Button acceptButton) {
    	this.display = display;
    	this.acceptButton = acceptButton;
    	this.licenseWizardPage = licenseWizardPage;
    }
    public void run() {        	           
		display.syncExec(new Runnable(){public void run() {
			licenseWizardPage.setPageComplete(acceptButton.getSelection());
		}});        	    
		// setBusyIndicator must be called before run, or this line fails.
		busyIndicator.setDone(true);
		display.wake(); 	        
    }
	public void setBusyIndicator(BusyIndicatorWorker busyIndicatorWorker) {
		this.busyIndicator = busyIndicatorWorker;
	}
}
