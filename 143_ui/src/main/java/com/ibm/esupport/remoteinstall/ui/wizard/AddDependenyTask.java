/*
 * Runs LicenseWizardPage.addDependency as a Runnable and reports its two checked failures by
 * setting the page's error message through Display.syncExec, so the page is only touched on the UI
 * thread. After the attempt it marks the BusyIndicatorWorker done and wakes the display;
 * setBusyIndicator must be called before run, because run uses that field unconditionally.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.remoteinstall.UnsatisfiedDependencyException;
import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;

import org.eclipse.swt.widgets.Display;

final class AddDependenyTask implements Runnable {

    private final LicenseWizardPage licenseWizardPage;

    private final Display display;

    BusyIndicatorWorker busyIndicator;


    AddDependenyTask(LicenseWizardPage licenseWizardPage, Display display) {
        this.licenseWizardPage = licenseWizardPage;
        this.display = display;
    }


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            licenseWizardPage.addDependency();
        }catch (ISAUpdateManagerException ex) {
            final ISAUpdateManagerException updateException = ex;
            // syncExec blocks until the message is set, so the error is in place before the busy
            // indicator is released below.
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    licenseWizardPage.setErrorMessage(updateException.getLocalizedMessage());
                }
            });
        }catch (UnsatisfiedDependencyException ex) {
            final UnsatisfiedDependencyException dependencyException = ex;
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    licenseWizardPage.setErrorMessage(dependencyException.getLocalizedMessage());
                }
            });
        }
        busyIndicator.setDone(true);
        // Wakes a display sleeping in its event loop so the waiting side notices the done flag set
        // just above.
        display.wake();
    }


    /**
     * @param worker the worker to set
     */
    public void setBusyIndicator(BusyIndicatorWorker worker) {
        busyIndicator = worker;
    }

}
