package com.ibm.collaboration.realtime.directory.bluepages.orgchart;

/**
 * A change of the org chart: the person added or removed.
 */
public class DeltaEvent {

	private final Object receiver;

	public DeltaEvent(Object receiver) {
		this.receiver = receiver;
	}

	public Object receiver() {
		return receiver;
	}
}
