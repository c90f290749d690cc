/*
 * Shows a partner's shared screen as one 24-bit picture that the viewer resizes through
 * resizeContainer and updates region by region through drawImage. Each of these calls, and the
 * cursor calls, goes through runOnDisplay, so it runs on the display thread and is dropped once
 * the canvas is disposed. paint draws the picture offset by the scroll bars' selections, with a
 * red cross at the host's cursor.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;

import com.ibm.collaboration.realtime.appshare.ViewerDataListener;
import com.ibm.collaboration.realtime.appshare85tk.Viewer85;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;

/**
 * Shows a partner's shared screen: keeps the whole picture, puts each received region into it,
 * scrolls it and draws the host's cursor.
 */
public class SharingCanvas extends org.eclipse.swt.widgets.Canvas implements ViewerDataListener, MouseListener {

	private ImageData screen = null;
	private int cursorX = -1;
	private int cursorY = -1;
	private Viewer85 viewer = null;

	public SharingCanvas(Composite parent) {
		// NO_BACKGROUND leaves all clearing to paint, which fills the whole client area itself.
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		// Scrolling only changes the selection, so the canvas is redrawn at the new offset.
		getHorizontalBar().addListener(SWT.Selection, e -> redraw());
		getVerticalBar().addListener(SWT.Selection, e -> redraw());
		addListener(SWT.Resize, e -> updateScrollBars());
		addMouseListener(this);
		showTooltips();
	}

	public void setViewer(Viewer85 viewer) {
		this.viewer = viewer;
	}

	public ImageData getCurrentImage() {
		return screen;
	}

	public int getXShift() {
		return getHorizontalBar().getSelection();
	}

	public int getYShift() {
		return getVerticalBar().getSelection();
	}

	public void hideTooltips() {
		setToolTipText(null);
	}

	public void showTooltips() {
		setToolTipText(Messages.viewerwindow_sharedscreenviewer_alt);
	}

	/**
	 * While I control the host, my pointer shows as a cross over the picture.
	 */
	public void forceCursor(boolean force) {
		super.setCursor(force ? getDisplay().getSystemCursor(SWT.CURSOR_CROSS) : null);
	}

	public void hostLeft() {
		// A cursorX of -1 hides the cross in paint.
		runOnDisplay(new Runnable() {
			public void run() {
				cursorX = -1;
				cursorY = -1;
				redraw();
			}
		});
	}

	public void resizeContainer(final int width, final int height) {
		runOnDisplay(new Runnable() {
			public void run() {
				// Masks give red, green and blue direct pixels, and the new data starts as zero,
				// which reads as black.
				ImageData resized = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
				if (screen != null) {
					// Only the overlap is copied, to the top-left. Going from 4x3 to 5x3 keeps all
					// 12 old pixels and adds one black column.
					copy(screen, resized, 0, 0, Math.min(width, screen.width), Math.min(height, screen.height));
				}
				screen = resized;
				updateScrollBars();
				redraw();
			}
		});
	}

	public void drawImage(final Object image, final int x, final int y, final int width, final int height, Object rawData) {
		if (!(image instanceof ImageData)) {
			return;
		}
		runOnDisplay(new Runnable() {
			public void run() {
				// Regions that arrive before the first resizeContainer are dropped.
				if (screen == null) {
					return;
				}
				ImageData region = (ImageData) image;
				// Clips to the picture. A 2x2 region at (3,1) in a 4x3 picture gives w = min(2,
				// 4-3) = 1 and h = min(2, 3-1) = 2. An x at or past the width gives w of 0 or
				// less, so nothing is written.
				int w = Math.min(Math.min(width, region.width), screen.width - x);
				int h = Math.min(Math.min(height, region.height), screen.height - y);
				for (int row = 0; row < h; row++) {
					for (int col = 0; col < w; col++) {
						// Each pixel goes through its RGB value, since the region's palette may
						// differ from the picture's.
						screen.setPixel(x + col, y + row, toScreen(region, region.getPixel(col, row)));
					}
				}
				// Only the changed rectangle is repainted, shifted into client coordinates by the
				// scroll offsets.
				redraw(x - getXShift(), y - getYShift(), w, h, false);
			}
		});
	}

	public void setCursor(Object cursorImageSource) {
	}

	public void moveCursor(final int x, final int y) {
		runOnDisplay(new Runnable() {
			public void run() {
				cursorX = x;
				cursorY = y;
				redraw();
			}
		});
	}

	public void mouseDown(MouseEvent e) {
		setFocus();
	}

	public void mouseUp(MouseEvent e) {
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	private int toScreen(ImageData from, int pixel) {
		return screen.palette.getPixel(from.palette.getRGB(pixel));
	}

	private void copy(ImageData from, ImageData to, int x, int y, int w, int h) {
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				to.setPixel(x + col, y + row, to.palette.getPixel(from.palette.getRGB(from.getPixel(col, row))));
			}
		}
	}

	private void updateScrollBars() {
		int width = screen == null ? 0 : screen.width;
		int height = screen == null ? 0 : screen.height;
		ScrollBar h = getHorizontalBar();
		h.setMaximum(width);
		// The maximum is the picture size and the thumb is the visible part, at least 1. An
		// 800-wide picture in a 500-wide client lets the selection run from 0 to 300.
		h.setThumb(Math.max(1, Math.min(width, getClientArea().width)));
		ScrollBar v = getVerticalBar();
		v.setMaximum(height);
		v.setThumb(Math.max(1, Math.min(height, getClientArea().height)));
	}

	private void paint(GC gc) {
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.fillRectangle(getClientArea());
		if (screen == null) {
			return;
		}
		// An SWT Image holds a native resource, so one is built for each paint and disposed right
		// after it is drawn.
		Image image = new Image(getDisplay(), screen);
		gc.drawImage(image, -getXShift(), -getYShift());
		image.dispose();
		if (cursorX >= 0) {
			int x = cursorX - getXShift();
			int y = cursorY - getYShift();
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
			// Draws two 11-pixel strokes that cross at the cursor.
			gc.drawLine(x - 5, y, x + 5, y);
			gc.drawLine(x, y - 5, x, y + 5);
		}
	}

	private void runOnDisplay(Runnable runnable) {
		if (isDisposed()) {
			return;
		}
		Display display = getDisplay();
		// On the display thread the work runs at once, which lets a caller read getCurrentImage
		// right after it; other threads post it.
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(new Runnable() {
				public void run() {
					// The canvas may be disposed between posting and running, so disposal is
					// checked again.
					if (!isDisposed()) {
						runnable.run();
					}
				}
			});
		}
	}
}
