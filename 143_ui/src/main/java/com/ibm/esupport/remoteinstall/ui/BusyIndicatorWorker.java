/*
 * Runs a task on a new thread while the calling thread keeps pumping the SWT event loop, so the UI
 * stays responsive. run must be called on the display's thread; the loop ends once setDone(true)
 * has been called or the shell is disposed.
 */
package com.ibm.esupport.remoteinstall.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class BusyIndicatorWorker implements Runnable {
    private final Display display;
    private final Shell shell;
    private final Runnable runnable;
    boolean done = false;

    public BusyIndicatorWorker(Runnable runnable, Display display, Shell shell) {
        this.display = display;
        this.shell = shell;
        this.runnable = runnable;
    }

    public void run() {
        new Thread(runnable).start();

        // If the task never calls setDone(true), the loop only ends when the shell is disposed.
        while (!done && !shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    public boolean isDone() {
        return done;
    }


	public void setDone(boolean done) {
		this.done = done;
	}
    
}
