package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The status line at the bottom of the client's window: a text, followed by the controls parts
 * add to it, with a line along its top unless turned off.
 */
public class StatusComposite extends Composite {

	private final Label text;
	private boolean drawTopBorder = true;

	public StatusComposite(Composite parent, int style) {
		super(parent, style);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.center = true;
		layout.wrap = false;
		layout.marginTop = 2;
		layout.marginBottom = 0;
		setLayout(layout);
		text = new Label(this, SWT.NONE);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (drawTopBorder) {
					e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
					e.gc.drawLine(0, 0, getClientArea().width, 0);
				}
			}
		});
	}

	/** Shows the text; null or empty clears it. */
	public void setText(String newText) {
		checkWidget();
		text.setText(newText == null ? "" : newText); //$NON-NLS-1$
		text.setToolTipText(newText);
		text.setLayoutData(new RowData(text.computeSize(SWT.DEFAULT, SWT.DEFAULT, true)));
		layout(true);
	}

	/** Whether a line is drawn along the top. */
	public void setDrawTopBorder(boolean draw) {
		drawTopBorder = draw;
		redraw();
	}
}
