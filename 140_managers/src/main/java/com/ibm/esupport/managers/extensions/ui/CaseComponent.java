package com.ibm.esupport.managers.extensions.ui;

import com.ibm.esupport.managers.casemgr.IFolderContainer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A piece of another part's page that lets the user pick the case (or folder) to work in.
 */
public abstract class CaseComponent {
	/** The picked case or folder; null until one is picked. */
	protected IFolderContainer container;

	public abstract Control createContents(Composite parent);

	public IFolderContainer getContainer() {
		return container;
	}
}
