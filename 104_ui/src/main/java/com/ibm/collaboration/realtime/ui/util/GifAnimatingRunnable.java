package com.ibm.collaboration.realtime.ui.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 * Draws the frames of an animated gif, one frame per run, at a point of a canvas. An
 * AnimatedGifTimer runs it again after each frame's delay. A file that can't be read draws
 * nothing.
 */
public class GifAnimatingRunnable implements Runnable {

	private static final Logger _logger = Logger.getLogger(GifAnimatingRunnable.class.getName());

	/** Frames are drawn only while this is set. */
	public boolean isVisible = false;

	private final Display _display;
	private final Canvas _canvas;
	private final int _x;
	private final int _y;
	private ImageData[] _frames = new ImageData[0];
	private int _frame = 0;

	public GifAnimatingRunnable(String path, Display display, Canvas canvas, int x, int y) {
		_display = display;
		_canvas = canvas;
		_x = x;
		_y = y;
		if (path != null) {
			try {
				_frames = new ImageLoader().load(path);
				_frame = _frames.length - 1;
			} catch (SWTException e) {
				_logger.log(Level.FINE, e.getLocalizedMessage(), e);
			}
		}
	}

	public Canvas getCanvas() {
		return _canvas;
	}

	/**
	 * The delay of the current frame in milliseconds (gif delays are hundredths of a second),
	 * at least 10.
	 */
	public int getDelay() {
		if (_frames.length == 0) {
			return 100;
		}
		return Math.max(10, _frames[_frame].delayTime * 10);
	}

	public void run() {
		if (_frames.length == 0 || _canvas.isDisposed()) {
			return;
		}
		_frame = (_frame + 1) % _frames.length;
		if (!isVisible) {
			return;
		}
		ImageData data = _frames[_frame];
		Image image = new Image(_display, data);
		GC gc = new GC(_canvas);
		try {
			ImageData previous = _frames[(_frame + _frames.length - 1) % _frames.length];
			if (previous.disposalMethod == SWT.DM_FILL_BACKGROUND) {
				gc.fillRectangle(_x + previous.x, _y + previous.y, previous.width, previous.height);
			}
			gc.drawImage(image, _x + data.x, _y + data.y);
		} finally {
			gc.dispose();
			image.dispose();
		}
	}
}
