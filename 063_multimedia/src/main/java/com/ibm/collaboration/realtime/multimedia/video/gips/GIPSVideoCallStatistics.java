package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * Class maintaining video call statistics.
 *
 */
public class GIPSVideoCallStatistics {

	/**
	 * The fields are package-private and start at zero.
	 * GIPSVideoChannelNative.GIPSVideo_GetVideoStatistics takes an instance of this class to get
	 * or populate.
	 */
	int bytesReceived;
	
	/**
	 * The byte and packet counters are int, so they cannot hold values above 2,147,483,647.
	 */
	int bytesSent;
	
	long cumulativeLost;
	
	long extMax;
	
	int fractionLost;
	
	long jitter;
	
	int packetsReceived;
	
	int packetsSent;
	
	int RTT;
	
	public int getBytesReceived() {
		return bytesReceived;
	}

	public void setBytesReceived(int bytesReceived) {
		this.bytesReceived = bytesReceived;
	}

	public int getBytesSent() {
		return bytesSent;
	}

	public void setBytesSent(int bytesSent) {
		this.bytesSent = bytesSent;
	}

	public long getCumulativeLost() {
		return cumulativeLost;
	}

	public void setCumulativeLost(long cumulativeLost) {
		this.cumulativeLost = cumulativeLost;
	}

	public long getExtMax() {
		return extMax;
	}

	public void setExtMax(long extMax) {
		this.extMax = extMax;
	}

	public int getFractionLost() {
		return fractionLost;
	}

	public void setFractionLost(int fractionLost) {
		this.fractionLost = fractionLost;
	}

	public long getJitter() {
		return jitter;
	}

	public void setJitter(long jitter) {
		this.jitter = jitter;
	}

	public int getPacketsReceived() {
		return packetsReceived;
	}

	public void setPacketsReceived(int packetsReceived) {
		this.packetsReceived = packetsReceived;
	}

	public int getPacketsSent() {
		return packetsSent;
	}

	public void setPacketsSent(int packetsSent) {
		this.packetsSent = packetsSent;
	}

	public int getRTT() {
		return RTT;
	}

	public void setRTT(int rtt) {
		RTT = rtt;
	}

	/**
	 * Lists all nine fields, in a different order from their declaration. A fresh instance prints
	 * "Jitter = 0 RTT = 0 fractionLost = 0 ..." with single spaces between the pairs.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("Jitter = ");
		sb.append(getJitter());
		
		sb.append(" RTT = ");
		sb.append(getRTT());
		
		sb.append(" fractionLost = ");
		sb.append(getFractionLost());
		
		sb.append(" cumulativeLost = ");
		sb.append(getCumulativeLost());

		sb.append(" extMax = ");
		sb.append(getExtMax());
       
        sb.append(" bytesSent = ");
		sb.append(getBytesSent());
		
		sb.append(" packetsSent = ");
		sb.append(getPacketsSent());
		
		sb.append(" bytesReceived = ");
		sb.append(getBytesReceived());
		
		sb.append(" packetsReceived = ");
		sb.append(getPacketsReceived());
		
		return sb.toString();
	}

}
