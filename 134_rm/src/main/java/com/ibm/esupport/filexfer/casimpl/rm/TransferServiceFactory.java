/*
 * Eclipse extension factory that returns a new CASTransferServiceImpl on every create call.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtensionFactory;

public class TransferServiceFactory implements IExecutableExtensionFactory {

	public Object create() throws CoreException {
				
		return new CASTransferServiceImpl();
	}

}
