/*
 * Draws the session's responders as clickable rows on a canvas inside the results composite's
 * scroll area, with an optional elapsed time right-aligned on each row. Hover is worked out during
 * painting: mouse moves store the pointer and trigger a redraw, paint records which name lies
 * under it, and a mouse-up looks that name up in the directory through the owning chain.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public class QuizCastResultsList extends Canvas {
	InstantPollResultsComposite parent;
	InstantPollSessionData data;
	Point mouse = new Point(0,0);
	
	public QuizCastResultsList(InstantPollResultsComposite parent) {
		super(parent.getScrollArea(), SWT.NONE);
		this.parent = parent;
		data = parent.getSessionData();
		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}			
		});
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				data.removeSessionDataListner();
			}
		});

		addMouseMoveListener(new MouseMoveListener() {

			public void mouseMove(MouseEvent e) {
				mouse.x = e.x;
				mouse.y = e.y;
				redraw();
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Uses the name found by the most recent paint, and nothing happens when no name
				// is hovered.
				doDirectoryLookup(hovered);
			}
		});

		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				mouse.x = 0;
				mouse.y = 0;
				hovered = null;
				redraw();
				setCursor(null);
			}
		});
	}
	
	public void sessionDataChanged() {
		redraw();
	}
	
	/**
	 * Set only by paint and cleared on mouse exit; null means the pointer is over no name.
	 */
	String hovered = null;
	
	public void paint(GC gc) {
		Rectangle rect = getClientArea();
		int height = 0;
		
		gc.fillRectangle(rect.x, rect.y, rect.width, rect.height);
		
		Iterator i = null;		
		// Items may be plain names or data entries; a null list draws nothing and leaves the
		// scroll height at zero.
		if (parent.getSessionData().respondersList != null) {
			i = parent.getSessionData().respondersList.iterator();
		}

		int y = 0;
		hovered = null;
		
		if (i != null) {
			int rowHeight = gc.getFontMetrics().getHeight();
			while (i.hasNext()) {
				Object o = i.next();
				String name = null;
				String time = null;				
				if (o instanceof String) {
					name = (String) o;
				}				
				else if (o instanceof InstantPollDataEntry) {
					name = ((InstantPollDataEntry) o).getReponse();
				}
				
				
				// Splits at the first colon, so "ab:12" gives the name "ab" and the time "12
				// secs".
				if (name != null && name.indexOf(":") > -1) {
					String tmpName = name;
					name = tmpName.substring(0, tmpName.indexOf(":"));
					time = tmpName.substring(tmpName.indexOf(":")+1);
					time += " secs";
				}								
				
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
				gc.drawString(name, rect.x + 5, y);
				int nameWidth = gc.textExtent(name).x;				
				Rectangle nameRect = new Rectangle(rect.x + 5, y, nameWidth, rowHeight);
				// Only the name's text extent counts as a hit, not the whole row.
				if (nameRect.contains(mouse)) {
					hovered = name;
					setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
				}
				if (time != null) {
					int timeWidth = gc.textExtent(time).x;
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
					gc.drawString(time, rect.x + rect.width - timeWidth - 5, y);
				}
				// Rows step by the font height plus 4 pixels; with a height of 15, three rows
				// start at 0, 19 and 38 and total 57.
				y+=(rowHeight + 4);
			}
			height = y;
			if (hovered == null) {
				setCursor(null);
			}
		}
		
		// Sets the scroll area's minimum height to the drawn content height at the current width,
		// and makes one scroll step a full visible page.
		parent.getScrollArea().setMinSize(parent.getScrollArea().getClientArea().width, height);
		parent.getScrollArea().getVerticalBar().setPageIncrement(rect.height);
		parent.getScrollArea().getVerticalBar().setIncrement(rect.height);
	}
	
	public void doDirectoryLookup(String name) {
		if(name==null){
			return;
		}
		
		parent.parent.parent.doDirectoryLookup(name);
	}
}
