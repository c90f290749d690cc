package com.ibm.rcp.swt.custom;

/**
 * Told when the selected index of a {@link WCCombo} changes.
 */
public interface IndexChangeListener {

	public void changeIndex(int index);
}
