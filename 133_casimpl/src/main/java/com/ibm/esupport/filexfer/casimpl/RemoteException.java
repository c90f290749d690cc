/*
 * Carries an error across the transfer link as a checked exception. Its type code, one of the
 * string constants below, is stored apart from the text message so that callers can branch on
 * getExceptionType.
 */
package com.ibm.esupport.filexfer.casimpl;

public class RemoteException extends Exception {

    private static final long serialVersionUID = 1L;

    public final static String ACCESS_DENIED = "AccessDenied"; //$NON-NLS-1$
    public final static String AUTHN_FAILURE = "AuthnFailed"; //$NON-NLS-1$
    public final static String AUTHZ_FAILURE = "AuthzFailed"; //$NON-NLS-1$
    public final static String FILE_NOT_FOUND = "FileNotFound"; //$NON-NLS-1$
    public final static String HOST_NOT_AVAILABLE = "HostNotAvailable"; //$NON-NLS-1$
    public final static String OPERATION_INTERRUPTED = "OperationInterupted"; //$NON-NLS-1$
    public final static String TARGET_FILE_EXISTS = "TargetFileExists"; //$NON-NLS-1$
    public final static String TIMEOUT_EXCEPTION = "TimeoutException"; //$NON-NLS-1$
    public final static String NOTSUPPORTED_EXCEPTION = "NotSupportedException"; //$NON-NLS-1$
    
    private String exceptionType;

    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * With only a type, the message equals the type code.
     */
    public RemoteException(String exceptionType) {
        super(exceptionType);
        this.exceptionType = exceptionType;
    }
    
    /**
     * The message is prefixed with the type: (FILE_NOT_FOUND, "/tmp/a") gives "FileNotFound:
     * /tmp/a", while getExceptionType still returns "FileNotFound".
     */
    public RemoteException(String exceptionType, String message) {
        super(exceptionType + ": " + message); //$NON-NLS-1$
        this.exceptionType = exceptionType;
    }
    
    public RemoteException(String exceptionType, String message, Throwable cause){
        super(exceptionType+": "+message, cause); //$NON-NLS-1$
        this.exceptionType = exceptionType;
    }

}
