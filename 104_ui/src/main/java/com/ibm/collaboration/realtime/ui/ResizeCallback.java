package com.ibm.collaboration.realtime.ui;

/**
 * Asked to lay itself out again when the size its content needs has changed (e.g. a business
 * card whose page finished loading).
 */
public interface ResizeCallback {

	public void resize();
}
