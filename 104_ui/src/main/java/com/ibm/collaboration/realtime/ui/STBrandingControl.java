package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.graphics.Image;

/**
 * The branding of one window: either a contributed area that builds its own control, or an
 * image; with the height it takes and whether it sits at the top or the bottom.
 */
public class STBrandingControl {

	private final STBrandingArea area;
	private final Image image;
	private final int height;
	private final int vAlignment;

	/**
	 * @param vAlignment SWT.TOP or SWT.BOTTOM
	 */
	public STBrandingControl(STBrandingArea area, Image image, int height, int vAlignment) {
		this.area = area;
		this.image = image;
		this.height = height;
		this.vAlignment = vAlignment;
	}

	/** The branding image, or null when the branding is a contributed area. */
	public Image getImage() {
		return image;
	}

	/** The height of the area: the given one, else the image's, else -1. */
	public int getHeight() {
		if (height > 0)
			return height;
		return image != null ? image.getBounds().height : -1;
	}

	public int getVAlignment() {
		return vAlignment;
	}

	/** Builds the branding in the parent: the contributed area, or a label with the image. */
	public Control createControl(Composite parent) {
		if (area != null)
			return area.createControl(parent);
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new FillLayout());
		Label label = new Label(c, SWT.CENTER);
		label.setImage(image);
		return c;
	}
}
