/*
 * Decides, per absolute path, whether a child entry may be listed.
 */
package com.ibm.esupport.filexfer.casimpl;

public interface RemoteFileInfoAuthorizer {
    public boolean isAuthorized(String path);
}
