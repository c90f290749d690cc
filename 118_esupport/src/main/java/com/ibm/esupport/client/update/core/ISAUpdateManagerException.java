package com.ibm.esupport.client.update.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A exception intended to represent the status of a generic exception
 * within the Update Core Code.
 * 
 * The exception contains an ISAUpdateManagerStatus object. However, if
 * the exception is created from any other object, then it is converted to
 * an ISAUpdateManagerStatus object.
 */

public class ISAUpdateManagerException
        extends Exception
        implements ISAUpdateConstants {

    private static final long serialVersionUID = 0L;
    /**
     * List of all the status' attached to this exception.
     */
    private ISAUpdateManagerStatus status;

    public ISAUpdateManagerException() {
        // The no-argument form carries the OK status message and a status with no children.
        super(Status.OK_STATUS.getMessage());
        status = new ISAUpdateManagerStatus();
    }

    public ISAUpdateManagerException(int code, String message, int severity) {
        super(message);
        status = new ISAUpdateManagerStatus(code, severity, message);
    }

    public ISAUpdateManagerException(int code, String message, int severity, Exception exception) {
        super(message, exception);
        status = new ISAUpdateManagerStatus(new Status(severity, UpdateCorePlugin.getPluginId(), code, message, exception));
    }

    public ISAUpdateManagerException(String message) {
        super(message);
        // Code and severity are both 0, which is IStatus.OK, so this status does not report an
        // error by severity.
        status = new ISAUpdateManagerStatus(0, 0, message);
    }

    public ISAUpdateManagerException(CoreException coreException) {
        super(coreException.getMessage(), coreException);
        // The first child is an ERROR placeholder. adjustMessage runs only inside the status
        // constructor, so the status message comes from the placeholder, not the core status added
        // next.
        status = new ISAUpdateManagerStatus((new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(), 0, "", null)));
        status.add(coreException.getStatus());
    }

    public ISAUpdateManagerException(ISAUpdateManagerStatus isaStatus) {
        super(isaStatus.getMessage(), isaStatus.getException());
        // The given status object itself is kept, so later addStatus calls also change the
        // caller's status.
        status = isaStatus;
    }

    public ISAUpdateManagerException(IStatus isaStatus) {
        super(isaStatus.getMessage(), isaStatus.getException());
        status = new ISAUpdateManagerStatus(isaStatus);
    }

    public IStatus[] getStatusChildren() {
        return status.getChildren();
    }

    public void addStatus(IStatus iStatus) {
        status.add(iStatus);
    }

    public ISAUpdateManagerStatus getISAUpdateManagerStatus() {
        return status;
    }

    public String getExceptionMessage() {
        String result = "";
        if (status != null) {
            result = status.toString();
        }
        return result;
    }

}
