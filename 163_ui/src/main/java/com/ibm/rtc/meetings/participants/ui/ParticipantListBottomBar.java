package com.ibm.rtc.meetings.participants.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * The bar that closes the participant list at the bottom: a thin strip with a rule along its top
 * edge, in the list's colours.
 */
public class ParticipantListBottomBar extends Composite {

	private static final int HEIGHT = 4;

	public ParticipantListBottomBar(Composite parent, int style) {
		super(parent, style);
		setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle area = getClientArea();
				e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				e.gc.drawLine(area.x, area.y, area.x + area.width, area.y);
			}
		});
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == SWT.DEFAULT ? 0 : wHint, hHint == SWT.DEFAULT ? HEIGHT : hHint);
	}
}
