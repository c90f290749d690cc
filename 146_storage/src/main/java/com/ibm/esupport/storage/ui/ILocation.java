/*
 * A named storage target that saves either a local file or a remote file given by URL and IP
 * address.
 */
package com.ibm.esupport.storage.ui;

import java.io.File;
import java.net.InetAddress;

public interface ILocation {

	String getDisplayName();

	void saveLocalFile(File file) throws StorageManagerException;
	
	void saveRemoteFile(String url, InetAddress ip) throws StorageManagerException;
}
