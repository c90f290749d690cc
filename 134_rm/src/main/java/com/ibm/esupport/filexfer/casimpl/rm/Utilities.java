/*
 * Turns a RemoteException into the matching FileTransferException subtype by its type string,
 * wrapping the RemoteException.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import com.ibm.esupport.filexfer.AccessDeniedException;
import com.ibm.esupport.filexfer.AuthenticatonException;
import com.ibm.esupport.filexfer.AuthorizationException;
import com.ibm.esupport.filexfer.FileNotFoundException;
import com.ibm.esupport.filexfer.FileTransferException;
import com.ibm.esupport.filexfer.HostNotAvailableException;
import com.ibm.esupport.filexfer.OperationInterruptedException;
import com.ibm.esupport.filexfer.TargetFileExistsException;
import com.ibm.esupport.filexfer.TimeoutException;
import com.ibm.esupport.filexfer.casimpl.RemoteException;

/**
 * Utility methods for the CAS transfer service
 *
 */
public class Utilities {

    /**
     * Each comparison calls equals on the constant, so a null type falls to the last branch. For
     * example, "HostNotAvailable" set by RequestQueue becomes HostNotAvailableException.
     */
    protected static FileTransferException mapRemoteException(RemoteException re) {
        FileTransferException toReturn;
        if ("AuthnFailed".equals(re.getExceptionType())) {
            toReturn = new AuthenticatonException(re);
        } else if ("AuthzFailed".equals(re.getExceptionType())) {
            toReturn = new AuthorizationException(re);
        } else if ("AccessDenied".equals(re.getExceptionType())) {
            toReturn = new AccessDeniedException(re);
        } else if ("FileNotFound".equals(re.getExceptionType())) {
            toReturn = new FileNotFoundException(re);
        } else if ("TimeoutException".equals(re.getExceptionType())) {
            toReturn = new TimeoutException(re);
        } else if ("HostNotAvailable".equals(re.getExceptionType())) {
            toReturn = new HostNotAvailableException(re);
        } else if ("TargetFileExists".equals(re.getExceptionType())) {
            toReturn = new TargetFileExistsException(re);
        } else if ("OperationInterupted".equals(re.getExceptionType())) {
            toReturn = new OperationInterruptedException(re);
        } else {
            toReturn = new OperationInterruptedException(re);
        }
        return toReturn;
    }
}
