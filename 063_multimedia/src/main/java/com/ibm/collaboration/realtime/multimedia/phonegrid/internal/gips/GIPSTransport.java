/*
 * Keeps one shared pair of UDP sockets per local address in a static table: RTP goes on the
 * requested port and RTCP on the port after it. Each socket is served by its own receiver thread.
 * getInstance builds and caches an instance but returns null and drops it when setup failed. The
 * receivers hand each datagram to the GIPSChannel found by sender host and port. send uses the
 * channel's own socket if it has one and the shared socket otherwise. destroy closes and clears
 * both sockets, which ends both receiver loops.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GIPSTransport  {

	private static Hashtable transports = new Hashtable();
	
	private boolean isRunning = false;
	protected DatagramSocket socketRTP = null;
	protected DatagramSocket socketRTCP = null;
	/**
	 * The four flags combine to 0xB8; this is used when the audioTOS system property is missing or
	 * not a number.
	 */
	public static final int DEFAULT_TYPE_OF_SERVICE = 0x80 | 0x20 | 0x10 | 0x08;
	private boolean hasException = false;

    /**
     * Logger for this package.
     */
    public final static Logger logger = Logger.getLogger(GIPSTransport.class
            .getPackage().getName());

	/**
	 * Use this method to get a reference to the GIPSTransport
	 * 
	 * @param isa socket address to listen on
	 * @return a reference to the GIPSTransport
	 */
	public synchronized static GIPSTransport getInstance(InetSocketAddress isa) {
		String key = isa.toString();
		
		GIPSTransport instance = (GIPSTransport) transports.get(key);
		if (instance == null) {
			instance = new GIPSTransport(isa);
			transports.put(key, instance);
		}
		// A new instance whose init failed never sets isRunning, so it is removed and null is
		// returned; the next call with the same address tries to bind again.
		if (!instance.isRunning || instance.hasException) {
			instance = null;
			transports.remove(key);
		}
		return instance;
		
	}
	
	/**
	 * Use this method to get a reference to the GIPSTransport
	 * 
	 * @param basePort port to listen on for RTP; RTCP uses the next port
	 * @return a reference to the GIPSTransport
	 */
	public synchronized static GIPSTransport getInstance(int basePort) {
		return getInstance(new InetSocketAddress(basePort));		
	}
	
	protected synchronized static GIPSTransport getDefault() {
		GIPSTransport gipsTransport = null;
		// Any cached transport will do, and Hashtable key order is not defined, so with several
		// entries the one returned is not fixed; with none, one is opened on a system-chosen port
		// and may be null if binding fails.
		if (transports.size() > 0)
			gipsTransport = (GIPSTransport) transports.get(transports.keySet().iterator().next());
		else 
			gipsTransport = GIPSTransport.getInstance(0);	
		return gipsTransport;
	}
	
	/**
	 * listenOnNewPort() closes the old port and listens on the new port
	 * 
	 * 
	 */
	public synchronized static GIPSTransport listenOnNewPort(int oldPort, int newPort) {
		// The old transport is closed before the new port is bound, so passing the same port for
		// both rebinds it fresh.
		if (getInstance(oldPort) != null) getInstance(oldPort).destroy();
		return getInstance(newPort);		
	}

	private GIPSTransport(InetSocketAddress isa) {
		init(isa);
	}

	/**
	 * Opens the RTP and RTCP sockets and starts their receiver threads.
	 */
	private void init(InetSocketAddress isa) {
		hasException = false;
		try {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.GIPSTransport_2 + isa);
			socketRTP = new DatagramSocket(isa);
			// RTCP binds the actual RTP port plus one on the same address, e.g. a system-chosen
			// RTP port 50000 gives RTCP 50001; if that port is taken the catch below runs.
			socketRTCP = new DatagramSocket(new InetSocketAddress(isa.getAddress(), socketRTP.getLocalPort() + 1));
			
			int tos = DEFAULT_TYPE_OF_SERVICE;
			try {
				// A missing property makes parseInt throw on null, and any parse failure is
				// ignored so the default stays; the value is read as decimal, so 184 means 0xB8.
				tos = Integer.parseInt(System.getProperty("audioTOS"));
			} catch (Exception e) {}
			if (logger.isLoggable(Level.INFO))
				logger.info("audio ToS 0x" + Integer.toHexString(tos));
			// Only one-byte values fit the traffic class; an out-of-range value is logged and the
			// sockets keep their system default, but setup still succeeds.
			if (tos >= 0 && tos <= 0xFF) {
				try {
					socketRTP.setTrafficClass(tos);
					socketRTCP.setTrafficClass(tos);
				} catch (Throwable t) {
					if (logger.isLoggable(Level.WARNING))
						logger.warning("error setting audio ToS: " + t.getMessage());					
				}
			} else {
				if (logger.isLoggable(Level.WARNING))
					logger.warning("invalid audio ToS 0x" + Integer.toHexString(tos));									
			}
			
			// The threads read socketRTP and socketRTCP directly, so they stop on their own once
			// destroy clears those fields.
			new Thread(new VoiceRTPReceiver(this), "audio rtp " + socketRTP.getLocalPort()).start();
			new Thread(new VoiceRTCPReceiver(this), "audio rtcp " + socketRTCP.getLocalPort()).start();
			
			isRunning = true;
		} catch(Exception ex) {
			Throwable t = (ex.getCause() != null ? ex.getCause() : ex);
			logger.warning(t.getMessage());
	    	logger.throwing(getClass().getName(), "init", t);
	    	// Frees the RTP port when a later step fails, such as the RTCP bind; isRunning stays
	    	// false so getInstance discards this instance.
	    	if (socketRTP != null) {
	    		socketRTP.close();
	    		socketRTP = null;
	    	}
	    	hasException = true;
		}
		
	}
 	
	public boolean hasException() {
		return hasException;
	}
	
	/**
	 * Closing the sockets makes a blocked receive throw, and the receivers log nothing because the
	 * socket is by then null or closed.
	 */
	public synchronized void destroy() {
		if(socketRTP != null)
		{
			transports.remove(socketRTP.getLocalSocketAddress().toString());
			socketRTP.close();
			socketRTP = null;
		}
		if(socketRTCP != null)
		{
			socketRTCP.close();
			socketRTCP = null;
		}
		isRunning = false;
	}

	public void sendPacket(int channel, byte [] data, int length) {
		send(channel, data, length, true);
	}

	public void sendRTCPPacket(int channel, byte [] data, int length) {
		send(channel, data, length, false);
	}

	/**
	 * Each failure drops the packet quietly: an unknown channel, a non-sending channel, a packet
	 * with no destination address, or any exception, which is logged only at FINEST, so callers
	 * never see an error.
	 */
	private void send(int id, byte [] buf, int len, boolean rtp) {
		if ( logger.isLoggable(Level.FINEST) )
			logger.finest("send " + len + " byte audio " + (rtp ? "RTP" : "RTCP") + " packet on channel " + id);
		try {
			GIPSChannel chan = GIPSChannel.getChannel(id);			
			if ( chan == null ) {
				if ( logger.isLoggable(Level.FINEST) )
					logger.finest("audio channel " + id + " not found");
				return;
			} 
			if ( chan.nonSendingChannel ) {
				if ( logger.isLoggable(Level.FINEST) )
					logger.finest("non-sending channel audio channel");
				return;				
			}
			DatagramPacket packet;
			if (rtp)
				packet = chan.getRtpDatagramPacket(buf, len);
			else
				packet = chan.getRtcpDatagramPacket(buf,len);
			
			if (packet == null || packet.getAddress() == null)
			{
				if ( logger.isLoggable(Level.FINEST) )
					logger.finest("invalid packet");
				return;				
			}
			DatagramSocket socket;
			if (rtp)
				socket = chan.getRtpSocket();
			else 
				socket = chan.getRtcpSocket();
			// A channel-specific socket wins; otherwise the transport's shared socket of the
			// matching kind is used.
			if(socket==null)
				socket = (rtp ? socketRTP : socketRTCP);
			
			if ( logger.isLoggable(Level.FINEST) )
				logger.finest("send " + packet.getLength() + " byte audio packet on " + socket.getLocalSocketAddress());
			
			socket.send(packet);  
		}catch (Exception ex) {
			if (logger.isLoggable(Level.FINEST))
	    		logger.finest(ex.getLocalizedMessage());							
		}
	}
	
	static class VoiceRTPReceiver implements Runnable {
		GIPSTransport gipsTransport;
		public VoiceRTPReceiver(GIPSTransport gipsTransport) {
			this.gipsTransport = gipsTransport;
		}

		public void run() {
			if(gipsTransport.socketRTP == null)
				return;
			// Counts packets with no matching channel; the warning fires when the old count is 10,
			// 110, 210 and so on, i.e. on the 11th, 111th and 211th unmatched packet.
			int notFound = 0;
			byte[] receiveData = new byte[2048];
			DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
			try {
				DatagramSocket socket;
				while ((socket = gipsTransport.socketRTP) != null) {
					// receive shrinks the packet length to the last datagram, so it is reset to
					// the full 2048-byte buffer before each call; longer datagrams are cut to that
					// size.
					packet.setLength(receiveData.length);
					socket.receive(packet);
					
					GIPSChannel destChannel = GIPSChannel.getChannel(packet.getAddress().getHostAddress(), packet.getPort(), packet);
					if (destChannel != null) {
						try {
							destChannel.receivedRTPPacket(packet.getData(),packet.getLength());
						} catch (Exception e) {
							if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.getMessage(), e);
							// A failing RTP handler stops only that channel, and the loop keeps
							// serving the others.
							destChannel.stopListening();
						}
					} else {							
						if(notFound++ % 100 == 10)
							if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, LogMessages.GIPSTransport_3 + packet.getAddress().getHostAddress());
					}
				}
			} catch (IOException ex) {
				// An error after destroy is expected and not logged; only an error on a still-open
				// socket is.
				if (gipsTransport.socketRTP != null && !gipsTransport.socketRTP.isClosed())
					if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, ex.getMessage(), ex);
			}				
		}
	}

	static class VoiceRTCPReceiver implements Runnable {
		GIPSTransport gipsTransport; 
		public VoiceRTCPReceiver(GIPSTransport gipsTransport) {
			this.gipsTransport = gipsTransport;
		}

		public void run() {
			if(gipsTransport.socketRTCP == null)
				return;
			byte[] receiveData = new byte[2048];
			DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
			try {
				DatagramSocket socket;
				while ((socket = gipsTransport.socketRTCP) != null) {
					packet.setLength(receiveData.length);
					socket.receive(packet);
					String hostAddress = packet.getAddress().getHostAddress();
					int hostPort = packet.getPort();
					// RTCP normally arrives from the peer's RTP port + 1
					GIPSChannel destinationChannel = GIPSChannel.getChannel(hostAddress, hostPort -1, packet);
					// If no channel matches the sender port minus one, the exact port is tried,
					// e.g. RTCP from 5005 tries 5004 and then 5005.
					if(destinationChannel == null)
						destinationChannel = GIPSChannel.getChannel(hostAddress, hostPort, packet);
					if(destinationChannel != null)
					{
						try {
							destinationChannel.receivedRTCPPacket(packet.getData(), packet.getLength());
						} catch (Exception e) {
							// Unlike the RTP receiver, a handler error here is only logged and the
							// channel keeps listening.
							if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);						
						}
					}
				}
			} catch (IOException e) {
				if(gipsTransport != null && gipsTransport.socketRTCP != null && !gipsTransport.socketRTCP.isClosed()){
					if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}



}
