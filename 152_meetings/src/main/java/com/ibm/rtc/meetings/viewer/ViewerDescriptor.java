/*
 * Holds a viewer's registered type and size-to-fit settings together with its configuration
 * element, and turns them into a live IViewer on request. getViewer asks the element to create its
 * "class" extension, then pushes the stored type and size-to-fit settings into it.
 */
package com.ibm.rtc.meetings.viewer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ViewerDescriptor {
	private boolean scaleToFitSupported = false;
	private boolean scaleToFitByDefault = false;
	private String type = null;
	private IConfigurationElement parentElement;

	public ViewerDescriptor() {
	}

	public void setType(String viewerType) {
		type = viewerType;
	}

	public String getType() {
		return this.type;
	}

	public void setScaleToFitSupported(boolean supported) {
		scaleToFitSupported = supported;
	}

	public boolean getScaleToFitSupported() {
		return scaleToFitSupported;
	}

	public void setScaleToFitByDefault(boolean value) {
		scaleToFitByDefault = value;
	}

	public boolean getScaleToFitByDefault() {
		return scaleToFitByDefault;
	}

	public void setConfigurationElement(IConfigurationElement element) {
		this.parentElement = element;
	}

	/**
	 * This returns null when no configuration element was set, when creation yields null, or when
	 * it fails with CoreException. Settings are applied after creation, so the returned viewer
	 * starts with its current toggle equal to the default when it extends AbstractViewer.
	 */
	public IViewer getViewer() {
		if (parentElement != null) {
			try {
				IViewer viewer;
				viewer = (IViewer) parentElement.createExecutableExtension("class"); //$NON-NLS-1$
				if (viewer == null) {
					return null;
				}
				viewer.setType(type);
				viewer.setSizeToFitSupported(scaleToFitSupported);
				viewer.setDefaultSizeToFit(scaleToFitByDefault);
				return viewer;
			} catch (CoreException e) {
				// does not support this viewer will skip it
				return null;
			}
		}
		return null;
	}
}
