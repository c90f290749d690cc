/*
 * Holds one snapshot of a call's packet, loss, jitter and round-trip figures as plain mutable
 * fields, each with a getter and setter; nothing here checks or derives values, so the caller that
 * fills it sets their units and ranges.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

public class GIPSCallStats {

    /**
     * Fields are package-private, so code in this package can write them without the setters.
     */
    long cumulativeLost; // Cumulative number of lost packets
    long extMax; // Extended highest sequence number received
    /**
     * No scale is enforced; toString prints the stored value after "%Lost=", so 0.25 shows as
     * "%Lost=0.25".
     */
    double fractionLost;
    long jitter; // Interarrival jitter
    int rtt; // round-trip time
    int bytesReceived; // Bytes received
    int bytesSent;
    int packetsReceived; // Packets received
    int packetsSent;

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

    public double getFractionLost() {
        return fractionLost;
    }

    public void setFractionLost(double fractionLost) {
        this.fractionLost = fractionLost;
    }

    public long getJitter() {
        return jitter;
    }

    public void setJitter(long jitter) {
        this.jitter = jitter;
    }

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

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

    /**
     * Builds a CRLF-separated report that starts with a blank line; extMax and both byte counters
     * are left out.
     */
    public String toString() {
        String res = ""; //$NON-NLS-1$
        res += "\r\n" + "Rec="+packetsReceived + "\r\n";
        res += "Sent="+packetsSent + "\r\n";
        res += "Lost="+cumulativeLost + "\r\n";
        res += "%Lost="+fractionLost + "\r\n";
        res += "Jitter="+jitter + "\r\n";
        res += "RTT="+rtt + "\r\n";
        return res;
    }

}
