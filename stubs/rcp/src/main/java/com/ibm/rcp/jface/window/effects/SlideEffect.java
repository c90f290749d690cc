// Stand-in for the platform layer's window transition effects (not served by any registry): the
// members the client calls.
package com.ibm.rcp.jface.window.effects;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Slides the shell sideways from a start rectangle into its bounds, and back out when hidden.
 */
public class SlideEffect extends TransitionEffect {

	private static final int STEPS = 10;

	private Rectangle start;

	private int direction;

	private int step;

	public SlideEffect(Shell shell, int stepTime) {
		super(shell, stepTime);
	}

	/** 0: the shell comes from the right (east); 1: from the left. */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/** Slides the shell from start into bounds. */
	public void showShell(Shell shell, Rectangle bounds, Rectangle start) {
		this.start = start;
		super.showShell(shell, bounds);
	}

	public void showShell(Shell shell, Rectangle bounds) {
		if (start == null) {
			int offset = direction == 0 ? bounds.width : -bounds.width;
			start = new Rectangle(bounds.x + offset, bounds.y, bounds.width, bounds.height);
		}
		super.showShell(shell, bounds);
	}

	private void moveTo(int done) {
		int x = start.x + (bounds.x - start.x) * done / STEPS;
		shell.setBounds(x, bounds.y, bounds.width, bounds.height);
	}

	public boolean showShellSatisfied() {
		return step >= STEPS;
	}

	public int showShellStep() {
		if (step < STEPS) {
			step++;
		}
		moveTo(step);
		if (!shell.getVisible()) {
			shell.setVisible(true);
		}
		return 20;
	}

	public boolean hideShellSatisfied() {
		return step <= 0;
	}

	public int hideShellStep() {
		if (step > 0) {
			step--;
		}
		moveTo(step);
		return 20;
	}
}
