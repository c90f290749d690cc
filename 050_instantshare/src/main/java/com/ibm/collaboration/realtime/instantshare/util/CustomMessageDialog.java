/*
 * Shows a modal JFace dialog with a dark gradient title strip, a wrapped message below it, an OK
 * button with caller-supplied text and an optional Cancel button. createDialogArea lays a white
 * container over a light-gray parent, adds an empty 30-pixel strip whose paint listener calls
 * paint, and then adds the message label. The area colors and message font live until the parent
 * is disposed. paint creates and disposes its own font and colors on every repaint.
 */
package com.ibm.collaboration.realtime.instantshare.util;

import com.ibm.collaboration.realtime.instantshare.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CustomMessageDialog extends Dialog {

	/**
	 * Holds a font only during a paint call, which assigns it and disposes it before returning.
	 */
	private Font titleFont;
	private Font messageFont;
	private String wizardTitle;
	private boolean cancelButton;
	private String message;
	private String okButtonText;


	public CustomMessageDialog(Shell parentShell, String title, String message,
			String okButtonText, boolean cancel) {
		super(parentShell);

		this.wizardTitle = title;
		this.message = message;
		this.cancelButton = cancel;
		this.okButtonText = okButtonText;
	}

	protected Control createDialogArea(Composite parent) {

		final Color areaBackground = new Color(Display.getCurrent(), 238, 238, 238);
		parent.setBackground(areaBackground);
		// Children with no background of their own inherit the gray parent background.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		Composite container = (Composite) super.createDialogArea(parent);
		final Color containerBackground = new Color(Display.getCurrent(), 255, 255, 255);
		container.setBackground(containerBackground);
		// The cast relies on the superclass's dialog area using a GridLayout.
		GridLayout layout = (GridLayout) container.getLayout();
		layout.marginBottom = 10;
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		Composite widget = new Composite(container, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		// The 30-pixel height matches imageHeight in paint, so the gradient covers the whole
		// strip.
		gridData.heightHint = 30;
		widget.setLayoutData(gridData);

		Composite inner = new Composite(container, SWT.NONE);
		GridLayout insLayout = new GridLayout();
		insLayout.marginBottom = 10;
		insLayout.marginWidth = 10;
		insLayout.marginHeight = 0;
		inner.setLayout(insLayout);
		Label label = new Label(inner, SWT.WRAP);

		FontData fontData = new FontData("Arial", 10, SWT.NORMAL);
		messageFont = new Font(Display.getDefault(), fontData);
		// Ties the two area colors and the message font to the parent's lifetime, since SWT
		// resources must be disposed explicitly.
		parent.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				areaBackground.dispose();
				containerBackground.dispose();
				messageFont.dispose();
			}
		});

		label.setFont(messageFont);
		GridData labelLD = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		// With SWT.WRAP, the 400-pixel width hint makes long messages wrap instead of widening the
		// dialog.
		labelLD.widthHint = 400;
		label.setLayoutData(labelLD);
		label.setText(message);
		widget.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, and Cancel with the standard label is added only when the
		// constructor's cancel flag is true.
		createButton(parent, IDialogConstants.OK_ID, okButtonText, true);
		if (cancelButton)
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Paints the gradient title bar with the title at the top portion of the
	 * dialog.
	 * 
	 * @param e
	 *            Source of the paint event
	 */
	public void paint(PaintEvent e) {
		// The source is the 30-pixel strip composite that registered this listener in
		// createDialogArea.
		Composite composite = (Composite) e.getSource();
		Rectangle clientArea = composite.getClientArea();

		int imageX = 10;
		int imageY = 6;
		int imageHeight = 30;
		int textX = 10;
		int textY = imageY;

		FontData fontData = new FontData("Arial", 13, SWT.BOLD);
		titleFont = new Font(Display.getDefault(), fontData);

		Color oldForeground = e.gc.getForeground();
		Color oldBackground = e.gc.getBackground();

		Color gradientTop = new Color(Display.getCurrent(), 70, 70, 70);
		Color gradientBottom = new Color(Display.getCurrent(), 17, 17, 17);
		e.gc.setForeground(gradientTop);
		e.gc.setBackground(gradientBottom);
		// Fills a vertical gradient from gray 70 at the top to 17 at the bottom, 30 pixels tall
		// across the full strip width.
		e.gc.fillGradientRectangle(0, 0, clientArea.width, imageHeight, true);

		// The GC's original colors are restored before the gradient colors are disposed, so the GC
		// never holds disposed colors.
		e.gc.setForeground(oldForeground);
		e.gc.setBackground(oldBackground);
		gradientTop.dispose();
		gradientBottom.dispose();

		e.gc.setFont(titleFont);
		Color titleColor = new Color(Display.getCurrent(), 255, 255, 255);
		e.gc.setForeground(titleColor);
		// Passing true draws the title without filling its background, so the gradient shows
		// through.
		e.gc.drawString(wizardTitle, textX, textY, true);
		e.gc.setForeground(oldForeground);
		titleColor.dispose();

		// The font is reset first so the GC does not keep a reference to titleFont after it is
		// disposed.
		e.gc.setFont(composite.getFont());
		titleFont.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The window title is always the product name, and the caller's title appears only in the
		// painted strip.
		newShell.setText(Messages.productName);
	}
}
