/*
 * Single callback that receives a StatusTextEvent each time the status text changes.
 */
package com.ibm.collaboration.realtime.browser;

public interface StatusTextListener {

	void changed(StatusTextEvent event);

}
