package com.ibm.esupport.filexfer;

/**
 * States of a file transfer, as passed to transfer listeners.
 */
public class Constants {

	public static final int STATE_PENDING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_COMPLETE = 2;
	public static final int STATE_FAILED = 4;
	public static final int STATE_CANCELLING = 7;
	public static final int STATE_PROGRESS = 8;

	private Constants() {
	}

	public static String getStateName(int state) {
		switch (state) {
		case STATE_PENDING:
			return "pending"; //$NON-NLS-1$
		case STATE_RUNNING:
			return "running"; //$NON-NLS-1$
		case STATE_COMPLETE:
			return "complete"; //$NON-NLS-1$
		case STATE_FAILED:
			return "failed"; //$NON-NLS-1$
		case STATE_CANCELLING:
			return "cancelling"; //$NON-NLS-1$
		case STATE_PROGRESS:
			return "progress"; //$NON-NLS-1$
		default:
			return "unknown(" + state + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
