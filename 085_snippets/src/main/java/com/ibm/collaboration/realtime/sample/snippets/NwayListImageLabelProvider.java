/*
 * Label provider for an n-way list that shows only an image: column 0 gets the plug-in's shared
 * image, every other column gets none, and the text is always null.
 */
package com.ibm.collaboration.realtime.sample.snippets;

import com.ibm.collaboration.realtime.tableextension.NwayTableLabelProvider;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class NwayListImageLabelProvider extends NwayTableLabelProvider {

	/**
	 * Listeners are not stored because the labels never change, which matches isLabelProperty
	 * returning false.
	 */
	public void addListener(ILabelProviderListener listener) {
		
	}

	public void dispose() {
		
	}

	/**
	 * Indicate which column has the image
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			// The plug-in creates this image on start and disposes it on stop, so this provider
			// must not dispose it.
			return SamplePlugin.NWAY_LIST_COLUMN_IMAGE;
		}
		return null;
	}

	/**
	 * Do nothing, show me the image.
	 */
	public String getColumnText(Object element, int columnIndex) {		
		return null;
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		
	}

}
