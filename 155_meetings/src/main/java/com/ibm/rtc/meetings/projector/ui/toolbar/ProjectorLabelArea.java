/*
 * Shows a status line made of an optional 30-pixel image to the left of a wrapping label, laid out
 * with a FormLayout. The constructor creates the color and font this area owns, builds the two
 * widgets, and registers itself so those resources and any scaled image are disposed with the
 * composite. Callers change the content through updateFirstStatusLabel and updateFirstStatusImage,
 * and each of them lays out both this area and its parent. computeSize also moves the label's top
 * attachment so the wrapped text sits vertically centered in the current client area.
 */
package com.ibm.rtc.meetings.projector.ui.toolbar;

import com.ibm.rtc.meetings.ui.custom.OSFontFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ProjectorLabelArea extends Composite implements DisposeListener {
	private static final int IMAGE_SIZE = 30;

	private Label firstStatusLabel = null;
	private Composite firstStatusImageComp = null;
	private Font boldFont = null;
	private Color textColor = null;
	private Image firstStatusImage = null;

	public ProjectorLabelArea(Composite parent) {
		super(parent, SWT.NONE);

		// Owned gray color, disposed in widgetDisposed; the label uses it only when high contrast
		// is off.
		textColor = new Color(parent.getDisplay(), 102, 102, 102);

		FontData fontData = null;
		// In high contrast mode the first system font entry is used; otherwise the font comes from
		// OSFontFactory for size 12.
		if (Display.getDefault().getHighContrast())
			fontData = Display.getDefault().getSystemFont().getFontData()[0];
		else
			fontData = OSFontFactory.getBestFitFont(12);

		boldFont = new Font(parent.getDisplay(), fontData);

		// Must run after boldFont and textColor are assigned, because createArea applies both to
		// the label.
		createArea();

		this.addDisposeListener(this);
	}

	public void widgetDisposed(DisposeEvent e) {
		textColor.dispose();
		boldFont.dispose();
		// Only the scaled copy made by scaleImage is owned here; the image passed by the caller is
		// never disposed by this class.
		if (firstStatusImage != null) {
			firstStatusImage.dispose();
			firstStatusImage = null;
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point p = super.computeSize(wHint, hHint, changed);
		// This has a side effect: it measures the wrapped label at the computed width and rewrites
		// the label's top attachment before the size is returned.
		evaluateLabelSize(firstStatusLabel, p.x);
		return p;
	}

	private void createArea() {
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 1;
		formLayout.spacing = 1;
		this.setLayout(formLayout);

		this.setBackgroundMode(SWT.INHERIT_DEFAULT);

		firstStatusImageComp = new Composite(this, SWT.NONE);
		firstStatusImageComp.setSize(IMAGE_SIZE, IMAGE_SIZE);

		firstStatusLabel = new Label(this, SWT.LEFT | SWT.WRAP);
		firstStatusLabel.setFont(boldFont);
		if (Display.getDefault().getHighContrast())
			firstStatusLabel.setForeground(Display.getDefault()
					.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		else
			firstStatusLabel.setForeground(textColor);

		FormData imageGridData = new FormData();
		imageGridData.left = new FormAttachment(0, 0);
		imageGridData.top = new FormAttachment(0, 8);
		// A width of 0 means the image slot takes no horizontal space until updateFirstStatusImage
		// supplies an image.
		imageGridData.width = 0;
		imageGridData.height = IMAGE_SIZE;
		firstStatusImageComp.setLayoutData(imageGridData);

		FormData labelGridData = new FormData();
		labelGridData.top = new FormAttachment(0, 0);
		// The label is placed 4 pixels right of the image slot, so it moves right by IMAGE_SIZE
		// when an image is shown.
		labelGridData.left = new FormAttachment(firstStatusImageComp, 4);
		labelGridData.right = new FormAttachment(100, 0);
		firstStatusLabel.setLayoutData(labelGridData);

	}

	public void updateFirstStatusLabel(String text) {
		firstStatusLabel.setText(text);
		layout();
		// The parent is laid out too, so it can give this area a new size if the wrapped text
		// changes height.
		getParent().layout();
	}

	public void updateFirstStatusImage(Image image) {
		// The previous scaled copy is disposed before it is replaced; otherwise every update would
		// leave an image undisposed.
		if (firstStatusImage != null) {
			firstStatusImage.dispose();
			firstStatusImage = null;
		}

		FormData labelGridData = (FormData) firstStatusImageComp
				.getLayoutData();
		if (image != null) {
			firstStatusImage = scaleImage(image);
			firstStatusImageComp.setBackgroundImage(firstStatusImage);
			labelGridData.width = IMAGE_SIZE;
		} else {
			// A null image collapses the slot to zero width instead of removing the composite.
			labelGridData.width = 0;
		}
		firstStatusImageComp.setLayoutData(labelGridData);
		layout();
		getParent().layout();

	}

	private void evaluateLabelSize(Label label, int width) {
		Rectangle clientArea = label.getParent().getClientArea();
		Point finalSize = label.computeSize(width, SWT.DEFAULT);

		// Example: client height 40 and label height 16 give top = 12; a label taller than the
		// area gives a negative offset.
		int top = (clientArea.height - finalSize.y) / 2;

		FormData data = (FormData) label.getLayoutData();
		data.top = new FormAttachment(0, top);

		label.setLayoutData(data);
	}

	private Image scaleImage(Image original) {

		// The result is always 30x30 whatever the source's aspect ratio; a 60x30 source is
		// squeezed to half its width.
		Image newImage = new Image(Display.getDefault(), IMAGE_SIZE, IMAGE_SIZE);
		GC gc = new GC(newImage);

		gc.drawImage(original, 0, 0, original.getBounds().width,
				original.getBounds().height, 0, 0, IMAGE_SIZE, IMAGE_SIZE);

		// The GC is released at once; the returned image belongs to the caller, and
		// updateFirstStatusImage or widgetDisposed disposes it.
		gc.dispose();

		return newImage;
	}
}
