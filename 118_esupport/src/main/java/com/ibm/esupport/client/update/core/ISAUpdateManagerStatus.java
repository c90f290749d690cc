/*
 * Collects child IStatus entries under one MultiStatus for this plug-in and offers severity
 * checks, error-type text and a flattened message. Each constructor starts as an OK status, adds
 * the given child and then picks its own message from the children through adjustMessage. Severity
 * follows the MultiStatus rule that adding a child raises the parent to that child's severity when
 * it is higher, so the severity checks reflect the worst child. The static getErrorMessageType
 * maps a status code to localized text, and the instance form applies it to this status's own
 * code.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.update.client.core.nls.Messages;
import com.ibm.esupport.update.client.core.nls.UIStrings;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class represents the status of a process within the Update Manager.It
 * extends the MultiStatus so that the matching functionality from IStatus is
 * inherited.
 */
public class ISAUpdateManagerStatus
        extends MultiStatus implements ISAUpdateConstants {
    // This is the unique plug-in identifier.
    public static final String PLUGIN_ID = UpdateCorePlugin.getPluginId();

    // default code to be passed to super constructor.
    public static final int DEFAULT_CODE = IStatus.OK;

    //Define the severity constants of the Status.
    public static final int OK = IStatus.OK;
    public static final int INFO = IStatus.INFO;
    public static final int WARNING = IStatus.WARNING;
    public static final int CANCEL = IStatus.CANCEL;
    public static final int SEVERE = 16;

    //Status codes.

    public static final int MissingResourceException = DEFAULT_CODE + 1;
    public static final int InputOutputException = DEFAULT_CODE + 2;
    public static final int MissingValidUpdateSite = DEFAULT_CODE + 3;
    /**
     * DefaultMessage shares the value of DEFAULT_CODE, which every constructor here passes as the
     * status code. Offset 4 is not defined, so code 4 gets the unknown message.
     */
    public static final int DefaultMessage = DEFAULT_CODE;
    public static final int InvalidData = DEFAULT_CODE + 5;
    public static final int InvalidFormat = DEFAULT_CODE + 6;

    // Constructor
    public ISAUpdateManagerStatus() {
        super(PLUGIN_ID, DEFAULT_CODE, Status.OK_STATUS.getMessage(), Status.OK_STATUS.getException());
        // DEFAULT_CODE equals IStatus.OK, so the empty status has OK severity.
        setSeverity(DEFAULT_CODE);
    }

    // Constructor
    public ISAUpdateManagerStatus(IStatus status) {
        super(PLUGIN_ID, DEFAULT_CODE, Status.OK_STATUS.getMessage(), Status.OK_STATUS.getException());
        // The child is added first so MultiStatus can raise the severity before the message is
        // chosen.
        add(status);
        adjustMessage();
    }

    // Constructor
    public ISAUpdateManagerStatus(int code, int severity, String message) {
        super(PLUGIN_ID, DEFAULT_CODE, Status.OK_STATUS.getMessage(), Status.OK_STATUS.getException());
        add(new Status(severity, PLUGIN_ID, code, message, null));
        adjustMessage();
    }

    // Constructor
    public ISAUpdateManagerStatus(int code, int severity, String message, Exception exception) {
        super(PLUGIN_ID, DEFAULT_CODE, Status.OK_STATUS.getMessage(), Status.OK_STATUS.getException());
        add(new Status(severity, PLUGIN_ID, code, message, exception));
        adjustMessage();
    }

    public int getSeverity() {
        return super.getSeverity();
    }

    public boolean isOKSeverity() {
        if (getSeverity() == OK) {
            return true;
        }
        return false;
    }

    public boolean isCancelSeverity() {
        if (getSeverity() == CANCEL) {
            return true;
        }
        return false;
    }

    public boolean isInfoSeverity() {
        if (getSeverity() == INFO) {
            return true;
        }
        return false;
    }

    public boolean isErrorSeverity() {
        if (getSeverity() == IStatus.ERROR) {
            return true;
        }
        return false;
    }

    public void add(IStatus status) {
        super.add(status);

    }

    /**
     * Only direct children are checked, not the children of a nested multi-status.
     */
    public boolean isInterruptedException() {
        IStatus[] statuses = getChildren();
        boolean interrupted = false;
        for (int i = 0; i < statuses.length; i++) {
            if ((statuses[i]).getException() instanceof InterruptedException) {
                interrupted = true;
                break;
            }
        }
        return interrupted;
    }

    /*
     * This method returns a String value indicating what the type of error is based
     * on the type parameter.
     */
    public static String getErrorMessageType(int type) {
        // Codes without a case, such as 4 or any negative value, keep the unknown message; for
        // example InvalidData (5) gives the invalid-data text.
        String message = Messages.UNKNOWN_STATUS_MESSAGE;
        switch (type) {

            case ISAUpdateManagerStatus.DefaultMessage:
                message = Messages.DEFAULT_STATUS_MESSAGE;
                break;
            case ISAUpdateManagerStatus.InvalidData:
                message = UIStrings.ISAUpdateManagerStatus_Invalid_Data;
                break;
            case ISAUpdateManagerStatus.InvalidFormat:
                message = UIStrings.ISAUpdateManagerStatus_Invalid_Format;
                break;
            case ISAUpdateManagerStatus.InputOutputException:
                message = Messages.ISAUpdateManagerStatus_IO_Exception;
                break;
            case ISAUpdateManagerStatus.MissingResourceException:
                message = Messages.ISAUpdateManagerStatus_Missing_Error;
                break;
            case ISAUpdateManagerStatus.MissingValidUpdateSite:
                message = Messages.ISAUpdateManagerStatus_No_Valid_Update_Site;
                break;

        }
        return message;
    }

    /*
     * This method returns a String value indicating what the type of error is based
     * on the code of this status.
     */
    public String getErrorMessageType() {
        // Uses this status's own code, not the codes of its children.
        int type = this.getCode();
        return getErrorMessageType(type);
    }

    /**
     * True only with two or more children; a status that wraps a single child counts as simple.
     */
    public boolean isTrueMultiStatus() {
        if (getChildren().length > 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Each child becomes a bracketed block holding its message and any exception message, and the
     * children of a nested multi-status go inside it, one level deep. Two plain children a and b
     * give [ a ][ b ].
     */
    public String getDetailedMessage() {
        String message = "";
        IStatus[] list = getChildren();
        for (int i = 0; i < list.length; i++) {
            IStatus status = list[i];
            message += "[ ";
            message += status.getMessage();
            if (status.getException() != null) {
                message += "  Exception Message=" + status.getException().getMessage();
            }
            if (status.isMultiStatus()) {
                if (status.getChildren().length > 0) {
                    for (int j = 0; j < status.getChildren().length; j++) {
                        IStatus subStatus = status.getChildren()[j];
                        message += "[ ";
                        message += subStatus.getMessage();
                        if (subStatus.getException() != null) {
                            message += "  Exception Message=" + subStatus.getException().getMessage();
                        }
                        message += " ]";
                    }
                }
            }

            message += " ]";
        }
        return message;

    }

    /*
     * Set the super class message to the message of the last child
     * status whose severity is above OK.
     */
    private void adjustMessage() {
        int severity = IStatus.OK;
        IStatus highPriorityMessage = this;
        for (int i = 0; i < getChildren().length; i++) {
            IStatus status = getChildren()[i];
            // severity is never raised in the loop, so each child above OK replaces the previous
            // pick. An ERROR child followed by a WARNING child leaves the warning's message. With
            // no child above OK, the current message is kept.
            if (status.getSeverity() > severity) {
                highPriorityMessage = status;
            }
        }
        setMessage(highPriorityMessage.getMessage());
    }

}
