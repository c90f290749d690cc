package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A label whose text wraps to the width its parent offers instead of widening the parent: asked
 * for its size without a width, it takes no more than the parent's client width.
 */
public class CompactLabel extends Composite {

	private final Label label;

	public CompactLabel(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		label = new Label(this, style | SWT.WRAP);
	}

	public void setText(String text) {
		label.setText(text != null ? text : ""); //$NON-NLS-1$
	}

	public String getText() {
		return label.getText();
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (wHint == SWT.DEFAULT) {
			Point natural = label.computeSize(SWT.DEFAULT, hHint, changed);
			Rectangle area = getParent().getClientArea();
			if (area.width > 0 && natural.x > area.width)
				wHint = area.width;
			else
				return natural;
		}
		return label.computeSize(wHint, hHint, changed);
	}
}
