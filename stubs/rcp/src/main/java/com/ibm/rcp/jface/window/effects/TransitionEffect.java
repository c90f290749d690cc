// Stand-in for the platform layer's window transition effects (not served by any registry): the
// members the client calls. Runs the steps of an effect on the display's timer.
package com.ibm.rcp.jface.window.effects;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a shell in steps, keeps it open for a time unless sticky, then hides it in steps.
 * Subclasses say what one step does and when showing or hiding is done; a step returns the delay
 * in milliseconds before the next one.
 */
public abstract class TransitionEffect {

	/** The shell the effect draws on; the shell itself unless a subclass makes another. */
	protected Shell animatedShell;

	protected Shell shell;

	protected Rectangle bounds;

	protected int stepTime;

	private int stayOpenTime = -1;

	private boolean disposeShell;

	private boolean sticky;

	private boolean hiding;

	public TransitionEffect(Shell shell, int stepTime) {
		this.shell = shell;
		this.animatedShell = shell;
		this.stepTime = stepTime;
	}

	/** Milliseconds the shell stays open once shown; below 0 it stays. */
	public void setStayOpenTimer(int time) {
		stayOpenTime = time;
	}

	/** Whether the shell is disposed once hidden. */
	public void setDisposeShell(boolean dispose) {
		disposeShell = dispose;
	}

	/** A sticky shell stays open until it is closed. */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	/** Shows the shell at the bounds, step by step. */
	public void showShell(Shell shell, Rectangle bounds) {
		this.shell = shell;
		this.bounds = bounds;
		final Display display = shell.getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				if (isGone()) {
					return;
				}
				int delay = showShellStep();
				if (isGone()) {
					return;
				}
				if (showShellSatisfied()) {
					shown();
				} else {
					display.timerExec(Math.max(delay, stepTime), this);
				}
			}
		});
	}

	/** Hides the shell step by step; disposes it at the end when set to. */
	public void hideShell() {
		if (hiding || isGone()) {
			return;
		}
		hiding = true;
		final Display display = shell.getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				if (isGone()) {
					return;
				}
				int delay = hideShellStep();
				if (isGone()) {
					return;
				}
				if (hideShellSatisfied()) {
					if (disposeShell) {
						shell.dispose();
					} else {
						shell.setVisible(false);
					}
				} else {
					display.timerExec(Math.max(delay, stepTime), this);
				}
			}
		});
	}

	private void shown() {
		if (!sticky && stayOpenTime >= 0) {
			shell.getDisplay().timerExec(stayOpenTime, new Runnable() {
				public void run() {
					hideShell();
				}
			});
		}
	}

	private boolean isGone() {
		return shell == null || shell.isDisposed();
	}

	public abstract boolean showShellSatisfied();

	public abstract int showShellStep();

	public abstract boolean hideShellSatisfied();

	public abstract int hideShellStep();
}
