package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * The empty quick find row: holds the search row's slot, painted with the same background, while
 * the quick find widget is hidden.
 */
public class QuickFindEmptyWidget extends Composite {

	private Color clrGradFrom = null;
	private Color clrGradTo = null;
	private PaintListener paintListener = null;

	public QuickFindEmptyWidget(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Uses the One UI variants of the gradient colours; the change is seen on the next paint.
	 */
	public void setBackgroundGradientColor() {
		clrGradTo = ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"); //$NON-NLS-1$
		clrGradFrom = ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"); //$NON-NLS-1$
	}

	/**
	 * Paints a vertical gradient behind the row, as the quick find widget does. There is no label
	 * here, so setLabel changes nothing. Under high contrast the system colours stay.
	 */
	public void setDrawBackgroundGradient(boolean draw, boolean setLabel) {
		if (draw && !SwtUtils.usingHighContrast()) {
			if (clrGradTo == null)
				clrGradTo = ColorCache.getColor("QUICKFIND_GRADIENT_TO"); //$NON-NLS-1$
			if (clrGradFrom == null)
				clrGradFrom = ColorCache.getColor("QUICKFIND_GRADIENT_FROM"); //$NON-NLS-1$
			if (paintListener == null) {
				paintListener = new PaintListener() {
					public void paintControl(PaintEvent e) {
						Rectangle area = getClientArea();
						e.gc.setForeground(clrGradFrom);
						e.gc.setBackground(clrGradTo);
						e.gc.fillGradientRectangle(area.x, area.y, area.width, area.height, true);
					}
				};
				addPaintListener(paintListener);
			}
		} else if (!draw && paintListener != null) {
			removePaintListener(paintListener);
			paintListener = null;
		}
		redraw();
	}
}
