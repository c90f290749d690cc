package com.ibm.esupport.usagedata.recorder.types;

/**
 * Receives the support assistant's usage events from the EventRegister.
 */
public interface IUsageDataListener {

	void recordEvent(UsageDataEvent event);
}
