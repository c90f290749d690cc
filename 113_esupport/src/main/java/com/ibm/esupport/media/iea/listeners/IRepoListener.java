package com.ibm.esupport.media.iea.listeners;

import com.ibm.esupport.media.iea.core.IEANavRefElement;

/**
 * A listener to Repotext changed listener.
 * 
 * 
 */
public interface IRepoListener {
	/**
	 * This method gets called when the Repotext is changed.
	 * 
	 * @param oldIEANavRefElement
	 *            the old Repotext as {@link IEANavRefElement}.
	 * @param newIEANavRefElement
	 *            the new Repotext as {@link IEANavRefElement}.
	 */
	public void ditaChanged(IEANavRefElement oldIEANavRefElement,
			IEANavRefElement newIEANavRefElement);
}
