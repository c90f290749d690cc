package com.ibm.rtc.meetings.ui;

/**
 * Listener for component interactions
 *
 */
public interface FormNavigatorListener {
	/**
	 * Called when the OK button has been pressed
	 */
	public void ok();
	
	/**
	 * Called when the Cancel button has been pressed
	 */
	public void cancel();
	
	/**
	 * Called when the Reset button has been pressed.
	 */
	public void reset();
	
	/**
	 * Called when the selection on the navigator changes
	 */
	public void selectionChanged( FormNavigatorItem formNavigatorItem );
}
