/*
 * Adapts a case manager folder container to the storage ILocation interface. Its display name is
 * the container's display path, and saving a local file asks the topology manager service to
 * retrieve the file and associate it with the container.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.storage.ui.ILocation;
import com.ibm.esupport.storage.ui.StorageManagerException;

import java.io.File;
import java.net.InetAddress;

public class CaseStorageLocation implements ILocation {

	private final IFolderContainer container;

	public CaseStorageLocation(final IFolderContainer container) {
		this.container = container;
	}

	public String getDisplayName() {
		return container.getDisplayPath();
	}

	public void saveLocalFile(File localFile) throws StorageManagerException {
		final TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
		try {
			tms.retrieveAndAssociateLocalFile(localFile, container);
		} catch (ServiceInvocationException e) {
			// Service failures are rethrown as StorageManagerException, keeping the original
			// message and cause.
			throw new StorageManagerException(e.getMessage(), e);
		}
	}

	public void saveRemoteFile(String path, InetAddress remoteSystem) throws StorageManagerException {
	}
}
