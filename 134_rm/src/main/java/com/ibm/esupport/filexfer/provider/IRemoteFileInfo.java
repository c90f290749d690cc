package com.ibm.esupport.filexfer.provider;

/**
 * A file or directory on a remote system, as a transfer service lists it.
 */
public interface IRemoteFileInfo {

	String getAbsolutePath();

	String getName();

	boolean hasRecursiveDirectoryData();

	boolean isDirectory();

	long lastModified();

	long size();

	IRemoteFileInfo[] listRemoteFiles();
}
