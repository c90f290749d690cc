/*
 * Carries the one object an event concerns; receiver returns it unchanged.
 */
package com.ibm.esupport.media.source;

public class DeltaEvent {
	protected Object actedUpon;

	public DeltaEvent(Object actedUpon) {
		this.actedUpon = actedUpon;
	}

	public Object receiver() {
		return actedUpon;
	}
}
