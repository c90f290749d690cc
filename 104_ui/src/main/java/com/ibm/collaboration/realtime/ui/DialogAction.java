package com.ibm.collaboration.realtime.ui;

/**
 * One contributed dialog button: its label and the action it runs.
 */
public class DialogAction {

	private final String label;
	private final DialogActionRunnable runnable;

	public DialogAction(String label, DialogActionRunnable runnable) {
		this.label = label;
		this.runnable = runnable;
	}

	public String getLabel() {
		return label;
	}

	public DialogActionRunnable getRunnable() {
		return runnable;
	}
}
