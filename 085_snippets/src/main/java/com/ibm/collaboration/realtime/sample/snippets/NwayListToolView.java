/*
 * View that shows a single branding image in a label. The image is created when the view object is
 * constructed and disposed when the view is disposed.
 */
package com.ibm.collaboration.realtime.sample.snippets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * Example sidebar area that provides branding above the n-way list
 *
 */
public class NwayListToolView extends ViewPart {
	/**
	 * Created in the field initializer, so the image exists from construction even if
	 * createPartControl is never called.
	 */
	Image img = SamplePlugin.getImageDescriptor("images/nway_list_branding.png").createImage();

	public void createPartControl(Composite parent) {
		Label l = new Label (parent, SWT.SHADOW_IN);
		l.setImage(img);
	}

	public void setFocus() {
		// nop
	}

	public void dispose() {
		if (img != null && !img.isDisposed()) {
			img.dispose();
		}
		super.dispose();
	}
}
