/*
 * Draws poll results as a stack of horizontal bars on a canvas that sits inside the parent
 * composite's scroll area. Each repaint reads the entries from the shared session data, copying
 * them into a TreeSet when sorting is on. It paints a top rule, then one block per entry: label,
 * gradient bar, count and percentage, and a separating rule. The entry flagged as inappropriate is
 * held back and drawn last, and only when its count is above zero. After painting, the scroll
 * area's minimum height is set to the total painted height so the whole chart can be scrolled into
 * view.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import com.ibm.collaboration.realtime.bcs.application.instantpoll.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class InstantPollResultsBarChart extends Canvas {
	InstantPollResultsComposite parent;
	InstantPollSessionData data;
	/**
	 * Set during paint when the inappropriate entry is met, so it can be drawn after all the other
	 * entries.
	 */
	InstantPollDataEntry inappropriateEntry = null;
	
	private Color[] gradientBackgroundColors = new Color[] {
			ColorCache.getColor("BAR_GRADIENT_FROM"),
			ColorCache.getColor("BAR_GRADIENT_TO"), };
	final int barHeight = 15; 
	final int gap = 8;
	/**
	 * Font leading, refreshed at the start of each paint; paintLine and paintPercent read it, so
	 * they must run after paint has set it.
	 */
	int leading;
	Set entries;
	
	public InstantPollResultsBarChart(InstantPollResultsComposite parent, int style) {
	
		// The canvas is parented to the scroll area rather than the composite, so the minimum size
		// that paint sets on that scroll area controls scrolling.
		super(parent.getScrollArea(), style);
		this.parent = parent;
		
		data = this.parent.getSessionData();
		
		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				paint(event);
			}			
		});
		
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				// Detaches from the session data when the canvas is disposed.
				data.removeSessionDataListner();
				
			}			
		});
		
	}

	
	public void sessionDataChanged() {
		// redraw only queues a repaint; update then runs it at once, so the chart shows the new
		// data before this method returns.
		redraw();
		update();
	}
	
	/**
	 * Paints one entry block starting at yOffset and returns where the next block starts: two text
	 * rows plus 5 down to the rule, then gap; with labelHeight 16 and leading 2 the rule is at
	 * yOffset+41 and the result is yOffset+49.
	 */
	private int paintLine (GC gc, Rectangle clientArea, int yOffset, Rectangle plotArea, InstantPollDataEntry myEntry) {
		int labelHeight = gc.getFontMetrics().getHeight();
		// x where the percentage text starts: the plot width less room for the widest percent
		// string.
		int width = plotArea.width - gc.textExtent("%100").x;;
		
		
		gc.setBackground(parent.getShell().getBackground());
		// Clears a 55-pixel strip (three bar heights plus 10) across the full width, margin
		// included, before drawing.
		gc.fillRectangle(clientArea.x, yOffset, clientArea.width, barHeight *3 + 10);
		
		//label
		if (myEntry.isInappropriateEntry) {
			gc.setFont(parent.getSystemFont());
			paintLabel (gc, plotArea, Messages.usersInappropriate, yOffset);
			
		} else {
			gc.setFont(parent.getBoldSystemFont());
			paintLabel(gc, plotArea, myEntry.getReponse(), yOffset);
		}
		//chart
		int barWidth;
		int labelOffset = yOffset + labelHeight + leading;
			
		
		// Bars scale to three quarters of the plot width less its x; multiplying before dividing
		// keeps integer precision. With width 400 and x 10 the span is 290, so 3 of 6 responses
		// gives 145 pixels. The inappropriate entry is measured against responders, the others
		// against responses; zero responders gives an empty bar.
		if (data.getResponders() == 0) {
			barWidth =0;
		}
		else if (myEntry.isInappropriateEntry) {
			barWidth = myEntry.getValue() * ((plotArea.width/4) *3 - plotArea.x) / data.getResponders();
		} else {
			barWidth = myEntry.getValue() * ((plotArea.width/4) *3 - plotArea.x) / data.getResponses();
		}
		paintBar(gc, plotArea,labelOffset, barWidth);
		// percent
		paintPercent(gc, plotArea, barWidth, width, yOffset + (labelHeight + leading), myEntry, data);
		int rule = yOffset+(labelHeight + leading) + (labelHeight + leading + 5);
		paintRule (gc, rule);
		// advance to end + slop
		yOffset = rule + gap;
		return yOffset;
	}

	private void paint (PaintEvent event) {
		
		Rectangle originalBounds = getClientArea();
		// we paint with a 10 pixel margin on the left side
		Rectangle clientArea = new Rectangle(originalBounds.x + 10, originalBounds.y,
				originalBounds.width - 10, originalBounds.height);
		
		GC gc = event.gc;
		gc.setFont(parent.getBoldSystemFont());
		Rectangle plotArea;
		InstantPollDataEntry myEntry;
		
		int yOffset = 0;
		int labelHeight = gc.getFontMetrics().getHeight();
		leading = gc.getFontMetrics().getLeading();
		
		// calculate the plot area
		plotArea = clientArea;
		// A TreeSet copy orders the entries by their natural ordering without reordering the
		// session data's own set.
		if (isSorted()) {
			entries = new TreeSet (data.getEntries());
		} else {
			entries = data.getEntries();
		}
		
		Iterator iter= entries.iterator();
		
		// paint the top rule
		paintRule(gc, yOffset);
		yOffset += gap;
		
		while (iter.hasNext()) {
			myEntry = (InstantPollDataEntry) iter.next();
			// The check below draws the held inappropriate entry once the iterator is exhausted.
			if (myEntry.isInappropriateEntry) {
				// keep a hold of the inappropriate entry for the end
				inappropriateEntry = myEntry;
			} else {
				yOffset = paintLine(gc, originalBounds, yOffset, plotArea, myEntry);
			}
			// if not more items and we have an inappropriate entry
			if (!iter.hasNext() && inappropriateEntry != null && inappropriateEntry.getValue() > 0) {
				yOffset = paintLine(gc, originalBounds, yOffset, plotArea, inappropriateEntry);
				
			}
		}
			
		// The minimum height becomes the painted height, so the scrollbar range matches the chart.
		parent.getScrollArea().setMinSize(parent.getScrollArea().getClientArea().width, yOffset);
		parent.getScrollArea().getVerticalBar().setPageIncrement(clientArea.height);
		parent.getScrollArea().getVerticalBar().setIncrement(labelHeight+barHeight+leading*4);
	
		
	}
	
	
	public void paintLabel(GC gc, Rectangle plotArea, String label, int yOffset) {
		
		gc.setForeground(parent.getHeadingColor());
		gc.setBackground(parent.getShell().getBackground());
		gc.drawString(label, plotArea.x, yOffset, false);
	}
	
	/**
	 * Fills a vertical gradient. If either gradient color is missing, the gc's current colors are
	 * used. In high contrast both colors are one system color, and as only the background is reset
	 * before the outline, the outline keeps that color.
	 */
	public void paintBar(GC gc, Rectangle plotArea, int yOffset, int barWidth) {
	
	if (!SwtUtils.usingHighContrast()) {
	
		if (gradientBackgroundColors[0] != null
		&& gradientBackgroundColors[1] != null) {
			gc.setForeground(gradientBackgroundColors[0]);
			gc.setBackground(gradientBackgroundColors[1]);
		}	
	} else {
		gc.setForeground(Display.getCurrent().getSystemColor (28));
		gc.setBackground(Display.getCurrent().getSystemColor (28));
	}

	gc.fillGradientRectangle (plotArea.x, yOffset, barWidth, barHeight, true);
	

	if (!SwtUtils.usingHighContrast()) {
		gc.setForeground(ColorCache.getColor("BAR_GRADIENT_RULE"));
	} else {
		gc.setBackground(Display.getCurrent().getSystemColor (28));
	}	
	gc.drawRectangle(plotArea.x, yOffset, barWidth, barHeight);
	
	
	}
	

	/**
	 * Receives the bar width as width and the percent text's x as location. The count, such as "
	 * 3/6", is drawn just past the bar's end; if it would overrun the canvas's right edge it is
	 * moved to end at x = width and drawn in the shell background color.
	 */
	public void paintPercent(GC gc, Rectangle plotArea, int width, int location, int yOffset, InstantPollDataEntry myEntry, InstantPollSessionData data) {

		String percentString;
		if (data.getResponders() == 0) {
			percentString = "0%";
		}
		else if (myEntry.isInappropriateEntry) {
			// Integer division truncates, so 1 of 3 shows 33%.
			percentString = 100*myEntry.getValue()/ data.getResponders() + "%";
		} else {
			percentString = 100*myEntry.getValue()/ data.getResponses() + "%";
		
		}
		
		
		gc.setForeground(parent.getHeadingColor());
		gc.setBackground(parent.getShell().getBackground());
		String quantityString;
		
		if (myEntry.isInappropriateEntry) {
			quantityString = "   " + myEntry.getValue() + "/" + data.getResponders();
		} else {
			quantityString = "   " + myEntry.getValue() + "/" + data.getResponses();
		}
		int quantityXOffset = plotArea.x + width;
		
		if (quantityXOffset + gc.textExtent(quantityString).x > getClientArea().width) {
			quantityXOffset = width - gc.textExtent(quantityString).x ;
			gc.setForeground(parent.getShell().getBackground());
		}
		
		gc.setFont(parent.getSystemFont());
		// Drawn transparently and raised by the leading so it lines up with the bar row.
		gc.drawString(quantityString, quantityXOffset, yOffset-leading, true);
		gc.setFont(parent.getBoldSystemFont());
		
		gc.drawString(percentString, location, yOffset, false);

		
	}
	
	/**
	 * Draws a horizontal line across the canvas at yOffset.
	 */
	public void paintRule (GC gc, int yOffset) {
		Rectangle clientArea = getClientArea();
		
		if (!SwtUtils.usingHighContrast()) {
			gc.setForeground(ColorCache.getColor("RULE_BACKGROUND"));

		} else {
			gc.setForeground(Display.getCurrent().getSystemColor (28));
		}
			
		gc.drawLine(clientArea.x, yOffset, clientArea.width, yOffset);
	
	}
	public boolean isSorted() {
		return data.isSorted();
	}
	
}
