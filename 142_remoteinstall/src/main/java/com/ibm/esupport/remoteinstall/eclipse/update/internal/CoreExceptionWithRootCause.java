/*
 * A CoreException carrying an IStatus plus an extra Throwable that is set after construction
 * through setRootException and returned by getRootException; it stays null until set.
 */
package com.ibm.esupport.remoteinstall.eclipse.update.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CoreExceptionWithRootCause extends CoreException {
    private static final long serialVersionUID = 6832993239926767402L;
    private Throwable e = null;

    public CoreExceptionWithRootCause(IStatus status) {
        super(status);
    }

    public void setRootException(Throwable pe) {
        e = pe;
    }

    public Throwable getRootException() {
        return e;
    }

}
