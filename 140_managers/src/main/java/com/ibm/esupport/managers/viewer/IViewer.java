package com.ibm.esupport.managers.viewer;

import com.ibm.esupport.managers.artifact.IArtifact;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Generic interface to manage viewers
 */
public interface IViewer {
	/**
	 * Get the viewer for a specific diagnostic data file
	 * 
	 * @param hSh handle to parent shell
	 * @param artifact the data file for the viewer to display
	 * @param contents optional contents of the object to display
	 * @return the viewer instance
	 */
	public abstract Dialog getViewer(Shell hSh, IArtifact artifact, Object contents);
}
