package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.browser.Browser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Loads the embedded browser once after sign-in, so the first chat window opens quickly: on
 * platform bases that can't preload, by making a browser control once.
 */
public class LoadBrowserJob extends UIJob {

    public LoadBrowserJob() {
        super("LoadBrowserJob"); //$NON-NLS-1$
    }

    public IStatus runInUIThread(IProgressMonitor monitor) {
        Browser.checkBrowserWidget(Display.getDefault());
        return Status.OK_STATUS;
    }
}
