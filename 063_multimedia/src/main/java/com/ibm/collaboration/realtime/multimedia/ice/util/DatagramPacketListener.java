package com.ibm.collaboration.realtime.multimedia.ice.util;

import java.net.DatagramPacket;

/**
 * Receives the packets a DatagramPacketReader reads.
 */
public interface DatagramPacketListener {

	public void receive(DatagramPacket packet);
}
