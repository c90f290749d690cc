package com.ibm.collaboration.realtime.imhub.workbench;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Proxy interface for selection.
 */
public interface ISelectionProviderProxy {

	/**
	 * Returns the actual selection provider that is contributed in the proxy's
	 * place. In other words, the proxy acts as a surrogate for the delegate
	 * selection provider.
	 * 
	 * @return The actual selection provider to hook up.
	 */
	public ISelectionProvider getCurrentSelectionProvider();
}
