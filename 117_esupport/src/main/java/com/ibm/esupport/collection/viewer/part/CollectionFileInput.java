package com.ibm.esupport.collection.viewer.part;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input for a file extracted from a collection archive to the local file system, so the
 * file can be opened in an editor or in the system's external program.
 */
public class CollectionFileInput extends PlatformObject implements IPathEditorInput {

	private final IPath path;

	public CollectionFileInput(IPath path) {
		this.path = path;
	}

	public IPath getPath() {
		return path;
	}

	public boolean exists() {
		return path.toFile().exists();
	}

	public ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(path.lastSegment());
	}

	public String getName() {
		return path.lastSegment();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return path.toOSString();
	}

	public boolean equals(Object obj) {
		return obj instanceof CollectionFileInput && path.equals(((CollectionFileInput) obj).path);
	}

	public int hashCode() {
		return path.hashCode();
	}
}
