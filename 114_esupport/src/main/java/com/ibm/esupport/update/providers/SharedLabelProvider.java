package com.ibm.esupport.update.providers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider base of the update-manager viewers. Images are made once per descriptor and
 * disposed with the provider; table columns show the element's text, and its image in the first
 * column.
 */
public class SharedLabelProvider extends LabelProvider implements ITableLabelProvider {

	private final Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();

	/**
	 * The image for the descriptor, or null for a null descriptor.
	 */
	public Image get(ImageDescriptor desc) {
		if (desc == null)
			return null;
		Image image = images.get(desc);
		if (image == null) {
			image = desc.createImage(false);
			if (image != null)
				images.put(desc, image);
		}
		return image;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return columnIndex == 0 ? getImage(element) : null;
	}

	public String getColumnText(Object element, int columnIndex) {
		return getText(element);
	}

	public void dispose() {
		for (Iterator<Image> it = images.values().iterator(); it.hasNext();)
			it.next().dispose();
		images.clear();
		super.dispose();
	}
}
