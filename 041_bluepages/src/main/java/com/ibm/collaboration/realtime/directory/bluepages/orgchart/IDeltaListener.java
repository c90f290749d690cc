package com.ibm.collaboration.realtime.directory.bluepages.orgchart;

/**
 * Told when a person is added to or removed from the org chart.
 */
public interface IDeltaListener {

	public void add(DeltaEvent event);

	public void remove(DeltaEvent event);
}
