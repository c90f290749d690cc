// Stand-in for the platform layer's window transition effects (not served by any registry): the
// members the client calls.
package com.ibm.rcp.jface.window.effects;

import org.eclipse.swt.widgets.Shell;

/**
 * Shows and hides the shell at once.
 */
public class PopEffect extends TransitionEffect {

	private boolean visible;

	public PopEffect(Shell shell, int stepTime) {
		super(shell, stepTime);
	}

	public boolean showShellSatisfied() {
		return visible;
	}

	public int showShellStep() {
		if (bounds != null) {
			shell.setBounds(bounds);
		}
		shell.setVisible(true);
		visible = true;
		return stepTime;
	}

	public boolean hideShellSatisfied() {
		return !visible;
	}

	public int hideShellStep() {
		shell.setVisible(false);
		visible = false;
		return stepTime;
	}
}
