package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.browser.Browser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * Loads the embedded browser once after sign-in on platform bases whose browser service can
 * preload it.
 */
public class LoadBrowserJob2 extends UIJob {

    public LoadBrowserJob2() {
        super("LoadBrowserJob2"); //$NON-NLS-1$
    }

    public IStatus runInUIThread(IProgressMonitor monitor) {
        Browser.preloadBrowser();
        return Status.OK_STATUS;
    }
}
