/*
 * Shows a FileItem by its name field and leaves images and other elements to JFace's default
 * LabelProvider, which gives a null image and the element's toString text.
 */
package com.ibm.collaboration.realtime.persistentchat.files;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class FileLabelProvider extends LabelProvider {

	@Override
	public Image getImage(Object element) {
		return super.getImage(element);
	}

	@Override
	public String getText(Object element) {
		if (element instanceof FileItem) {
			return ((FileItem)element).name;
		} else {
			return super.getText(element);
		}

	}

}
