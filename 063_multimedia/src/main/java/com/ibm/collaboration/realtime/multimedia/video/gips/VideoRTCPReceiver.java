package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * thread to read RTCP datagrams received from the network and deliver to
 * a video channel for processing.
 */
class VideoRTCPReceiver implements Runnable {
	
	GIPSVideoTransport gipsVideoTransport;
	private static final Logger logger = Logger.getLogger(VideoRTCPReceiver.class.getPackage().getName());
	
	public VideoRTCPReceiver(GIPSVideoTransport gipsVideoTransport){
		this.gipsVideoTransport = gipsVideoTransport;
	}

	/**
	 * Loops until socketRTCP is cleared or receive throws; an IOException ends the thread.
	 */
	public void run() {
		if (gipsVideoTransport.socketRTCP == null)
			return;
		// Datagrams longer than 2048 bytes are truncated to it by receive.
		byte[] receiveData = new byte[2048];
		DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
		try {
			while (gipsVideoTransport.socketRTCP != null) {
				// receive shrinks the length to the last datagram, so it is reset before each read
				// to avoid truncating the next one.
				packet.setLength(receiveData.length);
				gipsVideoTransport.socketRTCP.receive(packet);
				String hostAddress = packet.getAddress().getHostAddress();
				// Channels are keyed by the peer's RTP port, and RTCP usually comes from RTP port
				// + 1. For example, a packet from 5005 is matched to 5004.
				int hostPort = packet.getPort();
				
				// first attempt to send to the RTP port
				GIPSVideoChannel c = GIPSVideoChannelManager.getVideoChannel(hostAddress, hostPort - 1);
				
				// second attempt to send to the RTCP port
				if (c == null) {
					c = GIPSVideoChannelManager.getVideoChannel(hostAddress, hostPort);
				}
				
				// Packets from unknown peers are dropped, and channel errors are logged without
				// stopping the loop.
				if (c != null) {
					try {
						c.receivedRtcpPacket(packet.getData(), packet.getLength());
					} catch (GIPSVideoException e) {
						if(logger.isLoggable(Level.WARNING)){
							logger.log(Level.WARNING, e.getMessage(), e);
						}
					}
				}
			}
		} catch (IOException e) {
			if (gipsVideoTransport != null && gipsVideoTransport.socketRTCP != null)
				gipsVideoTransport.socketRTCP.isClosed();
		}
	}
}
