/*
 * A horizontal step timeline for a wizard, drawn on a white SWT composite: one circle per page
 * title along a gray line, a bold "Step N." label under each circle, and the full title only under
 * the current page. Titles come from the Vector passed to the constructor or appended through
 * addPage. setCurrentPage stores the index and repaints. All drawing runs from the paint listener,
 * which hands the whole client area to paint. main is a demo with nine titles.
 */
package com.ibm.collaboration.realtime.bcs.wizard;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ICTWizardTimeline extends Composite {

	public static void main(String[] args) {
		try {
			Display d = new Display();
			Shell s = new Shell(d);
			s.setLayout(new FillLayout());
			Vector v = new Vector();
			v.add("Welcome to the Broadcast Suite!");
			v.add("Communicating with Communities");
			v.add("Subscribing to Communities");
			v.add("Broadcasting to Communities");
			v.add("Test Broadcast Using w3alert");
			v.add("Anatomy of an Alert");
			v.add("Help! I need filters!");
			v.add("Communicating with people");
			v.add("Congratulations! You're ready for the Broadcast Suite!");

			ICTWizardTimeline wt = new ICTWizardTimeline(s, SWT.NONE, v);
			// The index is zero-based, so 8 marks the ninth and last title as current.
			wt.setCurrentPage(8);

			s.open();
			while (!s.isDisposed()) {
				if (!s.getDisplay().readAndDispatch()) {
					s.getDisplay().sleep();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Vector wizardPages = null;

	private int currentPage = 0;

	public ICTWizardTimeline(Composite c, int style, Vector v) {
		super(c, style);

		this.wizardPages = v;

		this.setLayout(new FillLayout());
		this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent pe) {
				// The event bounds are replaced with the full client area, so paint is given the
				// whole widget rather than only the damaged region.
				Rectangle currentClipping = getClientArea();

				pe.x = currentClipping.x;
				pe.y = currentClipping.y;
				pe.width = currentClipping.width;
				pe.height = currentClipping.height;

				paint(pe);

			}
		});
	}

	public void setCurrentPage(int i) {
		this.currentPage = i;
		// Redrawing queues a repaint so the highlight moves at once.
		this.redraw();
	}

	private void paint(PaintEvent pe) {
		GC gc = pe.gc;

		if (this.wizardPages != null) {
			// The width is split into one more slot than there are pages. For example, a width of
			// 500 with 9 pages gives dist 50, so circle i sits at x = 50*i + 25 (25 to 425). The
			// line below runs from 25 to 500 - 75 = 425. An empty Vector divides by 1, draws only
			// the line, and skips the loop.
			int dist = getClientArea().width / (this.wizardPages.size() + 1);
			int start = dist;

			gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			gc.drawLine(start / 2, 16, getClientArea().width
					- (start + start / 2), 16);

			for (int i = 0; i < this.wizardPages.size(); i++) {
				if (i == currentPage) {
					gc.setBackground(this.getDisplay().getSystemColor(
							SWT.COLOR_DARK_GRAY));
					gc.fillOval(start * i + dist / 2, 10, 12, 12);
					gc.setForeground(this.getDisplay().getSystemColor(
							SWT.COLOR_GRAY));
					// The current page gets a dark filled circle inside a 17 px ring set 3 px
					// further out.
					gc.drawOval(start * i + dist / 2 - 3, 7, 17, 17);

					gc.setForeground(this.getDisplay().getSystemColor(
							SWT.COLOR_WIDGET_FOREGROUND));

				} else {
					gc.setBackground(this.getDisplay().getSystemColor(
							SWT.COLOR_WHITE));
					gc.fillOval(start * i + dist / 2, 10, 12, 12);
					gc.setForeground(this.getDisplay().getSystemColor(
							SWT.COLOR_GRAY));
					gc.drawOval(start * i + dist / 2, 10, 12, 12);
					gc.setForeground(this.getDisplay().getSystemColor(
							SWT.COLOR_GRAY));
				}

				// The title is measured in the GC's current font, not the bold one.
				int textWidth = gc.stringExtent((String) this.wizardPages
						.elementAt(i)).x;

				Font f = this.getFont();
				FontData fd = f.getFontData()[0];
				fd.setStyle(SWT.BOLD);
				Font boldF = new Font(this.getDisplay(), fd);

				gc.setFont(boldF);

				// The bold font's height places the title line below the "Step N." label.
				int height = gc.getFontMetrics().getHeight();
				gc.drawString("Step " + (i + 1) + ".", start * i + dist / 2, 25,
						true);

				gc.setFont(f);
				// The bold font is built anew for each page and disposed right after its label is
				// drawn.
				boldF.dispose();

				// only the current page shows its title; keep it inside the client area
				if (i == currentPage) {
					gc.setFont(f);
					// A title that would pass the right edge is right-aligned instead. For
					// example, x 425 plus a width of 120 exceeds 500, so it is drawn at 380.
					if (start * i + dist / 2 + textWidth > getClientArea().width) {
						gc.drawText(
								(String) this.wizardPages.elementAt(i),
								getClientArea().width - textWidth,
								27 + height,
								true);
					} else {
						gc.drawText(
								(String) this.wizardPages.elementAt(i),
								start * i + dist / 2,
								27 + height,
								true);
					}
				}

			}
		}
	}

	/**
	 * The Vector is created on first use. Adding a page does not trigger a repaint.
	 */
	public void addPage(String page) {
		if (this.wizardPages == null) {
			this.wizardPages = new Vector();
		}

		this.wizardPages.add(page);
	}

}
