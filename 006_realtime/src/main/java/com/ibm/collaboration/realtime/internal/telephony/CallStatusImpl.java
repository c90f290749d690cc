/*
 * Call status that takes its status and details unchanged from StatusImpl; only code in this
 * package can construct it.
 */
package com.ibm.collaboration.realtime.internal.telephony;

public class CallStatusImpl extends StatusImpl implements CallStatusInternal {

	CallStatusImpl() {
	}
}
