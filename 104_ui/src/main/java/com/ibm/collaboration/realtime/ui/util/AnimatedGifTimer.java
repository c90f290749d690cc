package com.ibm.collaboration.realtime.ui.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Widget;

/**
 * Runs the animated gifs of one widget on the display's timer, each after its frame's delay,
 * until the widget's timer is removed.
 */
public class AnimatedGifTimer {

	private static final Map<Widget, AnimatedGifTimer> _timers = new HashMap<Widget, AnimatedGifTimer>();

	private final Widget _widget;
	private final List<GifAnimatingRunnable> _gifs = new ArrayList<GifAnimatingRunnable>();
	private boolean _stopped = false;

	private AnimatedGifTimer(Widget widget) {
		_widget = widget;
	}

	public static synchronized AnimatedGifTimer getInstance(Widget widget) {
		AnimatedGifTimer timer = _timers.get(widget);
		if (timer == null) {
			timer = new AnimatedGifTimer(widget);
			_timers.put(widget, timer);
		}
		return timer;
	}

	/**
	 * Stops the gifs of the widget; a later getInstance starts a new timer.
	 */
	public static synchronized void remove(Widget widget) {
		AnimatedGifTimer timer = _timers.remove(widget);
		if (timer != null) {
			timer._stopped = true;
			timer._gifs.clear();
		}
	}

	public void addGif(final GifAnimatingRunnable gif) {
		_gifs.add(gif);
		schedule(gif);
	}

	private void schedule(final GifAnimatingRunnable gif) {
		if (_widget.isDisposed()) {
			return;
		}
		_widget.getDisplay().timerExec(gif.getDelay(), new Runnable() {
			public void run() {
				if (_stopped || !_gifs.contains(gif) || _widget.isDisposed()) {
					return;
				}
				gif.run();
				schedule(gif);
			}
		});
	}
}
