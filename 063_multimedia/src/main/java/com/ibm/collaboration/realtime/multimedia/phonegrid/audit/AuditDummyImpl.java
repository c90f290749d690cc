/*
 * Lets AuditFactory be given an audit implementation that accepts every call report and records
 * nothing.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.audit;

/**
 * No-op implementation of {@link AuditInterface}; call reports are discarded.
 */
public class AuditDummyImpl implements AuditInterface {

	/**
	 * Empty body: no argument is checked, stored or sent.
	 */
	@Override
	public void sendCallReport(String confID, String callerID, String calleeID,
			String callerIP, String calleeIP, int codec,
			int bytesSent, int bytesReceived, long startTime,
			long endTime, int callQuality, int packetsSent,
			int packetsReceived, int callerTalkTime,
			int calleeTalkTime) {

	}

}
