package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;
import com.ibm.esupport.managers.topology.TopologyHelper;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Orders the topology tree: the local node first, then directories before files, then names
 * compared without case and ignoring one leading dot.
 */
public class TopologyViewerSorter extends ViewerSorter {

	boolean directoriesFirst = true;
	public TopologyViewerSorter() {
			
	}


	public int compare(Viewer viewer, Object e1, Object e2) {

		// The local node should always be first in the subtree, followed by other nodes
		// sorted by name.
		if (e1 instanceof INode && TopologyHelper.isLocalNode((INode) e1)) {
			return -1;
		}
		if (e2 instanceof INode && TopologyHelper.isLocalNode((INode) e2)) {
			return 1;
		}

		// Sort directories before files, if directories first is selected
		if (directoriesFirst) {
			if (e1 instanceof IRemoteDirectory && e2 instanceof IRemoteArtifact) {
				return -1;
			}
			if (e2 instanceof IRemoteDirectory && e1 instanceof IRemoteArtifact) {
				return 1;
			}
		}
		// Elements that reach this point must implement IDisplayable, or the cast throws
		// ClassCastException.
		IDisplayable n1 = (IDisplayable) e1;
		IDisplayable n2 = (IDisplayable) e2;

		String name1 = n1.getDisplayName();
		String name2 = n2.getDisplayName();

		// Null names sort as empty, ahead of any non-empty name.
		if (name1 == null) {
			name1 = ""; //$NON-NLS-1$
		}
		if (name2 == null) {
			name2 = ""; //$NON-NLS-1$
		}
		// Only one leading dot is dropped, so ".profile" sorts as "profile" next to "Profile", and
		// "..x" sorts as ".x".
		if (name1.startsWith(".")) { //$NON-NLS-1$
			name1 = name1.substring(1);
		}
		if (name2.startsWith(".")) { //$NON-NLS-1$
			name2 = name2.substring(1);
		}

		// compare the names ignoring case
		return name1.compareToIgnoreCase(name2);
	}

	/*
	 * @see org.eclipse.jface.viewers.ViewerSorter#isSorterProperty(java.lang.Object,
	 *      java.lang.String)
	 */
	public boolean isSorterProperty(Object element, String property) {

		// Only a change to the FILE_NAME property causes a resort.
		if (property.equals(UIStrings.FILE_NAME)) {
			return true;
		}
		return false;
	}
}
