package com.ibm.collaboration.realtime.telephony.ui.extension;

/**
 * Marker for the delegates of call actions contributed through the callAction extension point.
 * <p>
 * Implementing classes must also implement an empty public constructor.
 */
public interface CallActionDelegate {
}
