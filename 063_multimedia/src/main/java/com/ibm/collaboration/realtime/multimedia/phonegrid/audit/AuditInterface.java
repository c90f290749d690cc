package com.ibm.collaboration.realtime.multimedia.phonegrid.audit;

/**
 * Receives a report of each finished call; an implementation is registered on the
 * AuditService extension point.
 */
public interface AuditInterface {

	public void sendCallReport(String confID, String callerID, String calleeID,
			String callerIP, String calleeIP, int codec,
			int bytesSent, int bytesReceived, long startTime,
			long endTime, int callQuality, int packetsSent,
			int packetsReceived, int callerTalkTime,
			int calleeTalkTime);
}
