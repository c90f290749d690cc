package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A progress bar whose minimum, maximum and selection are longs (byte counts of large files); it
 * shows them on a platform progress bar scaled to that bar's range.
 */
public class ProgressBar extends Composite {

	private static final int RANGE = 10000;

	private final org.eclipse.swt.widgets.ProgressBar bar;
	private long minimum = 0;
	private long maximum = 100;
	private long selection = 0;

	/**
	 * @param style the platform bar's style, for example SWT.SMOOTH
	 */
	public ProgressBar(Composite parent, int style) {
		super(parent, 0);
		setLayout(new FillLayout());
		bar = new org.eclipse.swt.widgets.ProgressBar(this, style);
		bar.setMinimum(0);
		bar.setMaximum(RANGE);
	}

	public void setMinimum(long minimum) {
		this.minimum = minimum;
		update(selection);
	}

	public long getMinimum() {
		return minimum;
	}

	public void setMaximum(long maximum) {
		this.maximum = maximum;
		update(selection);
	}

	public long getMaximum() {
		return maximum;
	}

	/**
	 * @param selection kept between the minimum and the maximum
	 */
	public void setSelection(long selection) {
		update(selection);
	}

	public long getSelection() {
		return selection;
	}

	private void update(long value) {
		checkWidget();
		selection = Math.max(minimum, Math.min(maximum, value));
		long span = maximum - minimum;
		bar.setSelection(span <= 0 ? 0 : (int) ((selection - minimum) * RANGE / span));
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		bar.setToolTipText(text);
	}
}
