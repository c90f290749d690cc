/*
 * Runs as a thread that reads RTP datagrams from the transport's socketRTP into one reused buffer.
 * For each datagram it looks up the channel registered for the sender's address and port through
 * GIPSVideoChannelManager and hands over the bytes. The loop lasts while socketRTP is non-null,
 * and an IOException from receive ends the thread.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * thread to read RTP datagrams received from the network and deliver to
 * a video channel for processing.
 */
class VideoRTPReceiver implements Runnable {

	private static final Logger logger = Logger.getLogger(VideoRTPReceiver.class
			.getPackage().getName());
	
	GIPSVideoTransport gipsVideoTransport;

	public VideoRTPReceiver(GIPSVideoTransport gipsVideoTransport) {
		this.gipsVideoTransport = gipsVideoTransport;
	}

	public void run() {
		if (gipsVideoTransport.socketRTP == null){
			return;
		}
		
		int buffSize = GIPSVideoTransport.getSendReceiveVideoBufferSize();
		byte[] receiveData = new byte[buffSize];
		DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
		try {
			while (gipsVideoTransport.socketRTP != null) {
				// receive shrinks the packet's length to the last datagram's size, so without this
				// reset later, larger datagrams would be cut short.
				packet.setLength(receiveData.length);
				gipsVideoTransport.socketRTP.receive(packet);
				GIPSVideoChannel c = GIPSVideoChannelManager.getVideoChannel(packet.getAddress()
						.getHostAddress(), packet.getPort());
				// Datagrams from senders with no channel are dropped, and channel errors are
				// logged without stopping the loop.
				if (c != null) {
					try {
						// getData is the shared buffer, which the next receive overwrites, so the
						// channel must use the bytes during this call.
						c.receivedRtpPacket(packet.getData(), packet.getLength());
					} catch (GIPSVideoException e) {
						if(logger.isLoggable(Level.WARNING)){
							logger.log(Level.WARNING, e.getMessage(), e);
						}
					}
				}
			}
		} catch (IOException e) {
			if (gipsVideoTransport != null && gipsVideoTransport.socketRTP != null)
				gipsVideoTransport.socketRTP.isClosed();
		}
	}
}
