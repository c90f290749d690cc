package com.ibm.rtc.meetings.ui;

/**
 * Implementation of interface for convenience
 * 
 *
 */
public abstract class FormNavigatorAdapter implements FormNavigatorListener {

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.FormNavigatorListener#cancel()
	 */
	public void cancel() {
		// empty
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.FormNavigatorListener#ok()
	 */
	public void ok() {
		// empty
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.FormNavigatorListener#reset()
	 */
	public void reset() {
		// empty
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.FormNavigatorListener#selectionChanged(com.ibm.rtc.meetings.ui.FormNavigatorItem)
	 */
	public void selectionChanged(FormNavigatorItem formNavigatorItem) {
		// empty
	}
}
