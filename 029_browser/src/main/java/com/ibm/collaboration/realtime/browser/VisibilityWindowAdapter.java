/*
 * Gives empty bodies for hide and show, so subclasses override only the callback they need.
 */
package com.ibm.collaboration.realtime.browser;

public abstract class VisibilityWindowAdapter implements
		VisibilityWindowListener {

	@Override
	public void hide(WindowEvent event) {
	}

	@Override
	public void show(WindowEvent event) {
	}
}
