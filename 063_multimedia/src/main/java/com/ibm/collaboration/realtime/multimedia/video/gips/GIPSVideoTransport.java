/*
 * Sends RTP and RTCP video packets over UDP, keeping one transport per socket address string in a
 * static map that getInstance fills on first lookup. Construction binds the RTP socket to the
 * given address and the RTCP socket to the next port, sets their traffic class and starts one
 * receiver thread per socket, each handed this transport. A static running flag is set by a
 * successful init and cleared by any destroy, and it gates both sending and later lookups. On
 * Linux getInstance never creates a transport and returns null.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GIPSVideoTransport {
	/**
	 * Traffic class used for both sockets when the videoTOS system property is absent or is not a
	 * decimal integer.
	 */
	public static final int DEFAULT_TYPE_OF_SERVICE = 0xb8;
	/**
	 * Keys are the toString of an InetSocketAddress; being a Hashtable, each single get, put or
	 * remove is synchronized.
	 */
	private static Hashtable transports = new Hashtable();
	/**
	 * Static, so it is one flag for all transports rather than per instance.
	 */
	private static volatile boolean isRunning = false;
	protected DatagramSocket socketRTP = null;
	protected DatagramSocket socketRTCP = null;
	/**
	 * True after init failed, in which case both sockets have already been closed and set to null.
	 */
	private boolean hasException = false;

	/**
	 * Logger for this package.
	 */
	public final static Logger logger = Logger
			.getLogger(GIPSVideoTransport.class.getPackage().getName());

	/* ------------------------------------------------------------------------ */
	public synchronized static GIPSVideoTransport getInstance(int videoPort) {
		// new InetSocketAddress(port) uses the wildcard address, so the map key holds that address
		// as well as the port.
		return getInstance(new InetSocketAddress(videoPort));
	}

	/* ------------------------------------------------------------------------ */
	public synchronized static GIPSVideoTransport getInstance(
			InetSocketAddress videoSocketAddress) {
		GIPSVideoTransport transport = null;

		if (!Tools.isLinux()) {
			String addressString = videoSocketAddress.toString();
			transport = (GIPSVideoTransport) transports.get(addressString);
			if (transport == null) {
				transport = new GIPSVideoTransport(videoSocketAddress);
				transports.put(addressString, transport);
			}
			// isRunning is static and shared by every transport, so any destroy() makes later
			// lookups return null until another init succeeds; such a transport is destroyed. A
			// failed init has closed its sockets and is removed from the map so the next call
			// tries to bind again.
			if (isRunning == false || transport.hasException == true) {
				if (transport.hasException == false)
					transport.destroy();
				transport = null;
				transports.remove(addressString);
			}
		}

		return transport;
	}

	//-------------------------------------------------------------------------	
	public static int getSendReceiveVideoBufferSize() {
		// Example: a preference of 65536 gives 65536, while an unset or non-positive value, or no
		// plugin, gives 32768.
		int defaultValue = 32 * 1024;
		if (PhonegridPlugin.getDefault() == null) {
			return defaultValue;
		}
		int val = PhonegridPlugin.getDefault().getPluginPreferences().getInt(
				"sendReceiveVideoBufferSize");
		if (val > 0) {
			return val;
		} else {
			return defaultValue;
		}
	}

	/* ------------------------------------------------------------------------ */
	private GIPSVideoTransport(InetSocketAddress videoTransportSocket) {
		this.init(videoTransportSocket);
	}

	/* ------------------------------------------------------------------------ */
	public static GIPSVideoTransport listenOnNewPort(int oldPort, int newPort) {
		// Destroy old instance
		if (getInstance(oldPort) != null)
			getInstance(oldPort).destroy();

		// Creates a new instance listening on another port
		return getInstance(newPort);
	}

	/* ------------------------------------------------------------------------ */
	private void init(InetSocketAddress videoTransportSocket) {

		// Cleared first so that only a failure below marks this transport.
		this.hasException = false;
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.GIPSTransport_2
						+ videoTransportSocket);
			}

			// create the UDP socket for RTP packets with
			// the IP address and the port
			this.socketRTP = new DatagramSocket(videoTransportSocket);
			// Only the RTP socket gets the configured send buffer size.
			this.socketRTP.setSendBufferSize(getSendReceiveVideoBufferSize());

			// create the UDP socket for RTCP packets with
			// the IP address and port+1
			this.socketRTCP = new DatagramSocket(
					videoTransportSocket.getPort() + 1);

			// ToS from the videoTOS system property (default 0xB8)
			int videoToS = DEFAULT_TYPE_OF_SERVICE;
			// parseInt throws on a null property and on hex text, so either case keeps the
			// default; for example videoTOS=184 gives 184 but videoTOS=0xB8 falls back to the
			// default.
			try {
				videoToS = Integer.parseInt(System.getProperty("videoTOS"));
			} catch (Exception e1) {
				// ignore
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info("video ToS 0x" + Integer.toHexString(videoToS));
			}

			// A traffic class is a single byte, so values outside 0 to 255 are only logged; a
			// failure to set it is also logged and does not fail init.
			if (videoToS >= 0 && videoToS <= 255) {
				try {
					this.socketRTP.setTrafficClass(videoToS);
					this.socketRTCP.setTrafficClass(videoToS);
				} catch (Throwable t) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning("error setting video ToS: "
								+ t.getMessage());
					}
				}
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger
							.warning("invalid video ToS 0x"
									+ Integer.toHexString(videoToS));
				}
			}

			// Both receiver threads are named after the RTCP socket's local port.
			Thread reception = new Thread(
					new VideoRTPReceiver(this), "video rtp "
							+ this.socketRTCP.getLocalPort());
			reception.start();

			reception = new Thread(new VideoRTCPReceiver(this), "video rtcp "
					+ this.socketRTCP.getLocalPort());
			reception.start();

			// Reached only after both sockets are bound and both threads started; an exception
			// before this leaves the flag unchanged.
			isRunning = true;
		} catch (Exception ex) {
			// The wrapped cause, when there is one, supplies the logged message.
			Throwable cause = null;
			if (ex.getCause() != null)
				cause = ex.getCause();
			else
				cause = ex;
			logger.warning(cause.getMessage());
			logger.throwing(this.getClass().getName(), "init", cause);
			// Closing both sockets releases the ports, so a later getInstance on the same address
			// can bind them again.
			if (this.socketRTP != null) {
				this.socketRTP.close();
				this.socketRTP = null;
			}
			if (this.socketRTCP != null) {
				this.socketRTCP.close();
				this.socketRTCP = null;
			}
			this.hasException = true;
		}
	}

	/* ------------------------------------------------------------------------ */
	public boolean hasException() {
		return hasException;
	}

	/* ------------------------------------------------------------------------ */
	public synchronized void destroy() {
		// close the old sockets
		if (this.socketRTP != null) {
			// Removes the map entry keyed by the RTP socket's bound local address string.
			this.transports.remove(this.socketRTP.getLocalSocketAddress()
					.toString());
			this.socketRTP.close();
			this.socketRTP = null;
		}
		if (this.socketRTCP != null) {
			this.socketRTCP.close();
			this.socketRTCP = null;
		}
		// Clearing the shared flag stops sends on every transport, not only this one.
		isRunning = false;
	}

	/* ------------------------------------------------------------------------ */
	public int sendPacket(int channel, byte[] buffer, int packetSize) {
		this.send(channel, buffer, packetSize, true);
		// Returns packetSize whether or not the packet was actually sent.
		return packetSize;
	}

	/* ------------------------------------------------------------------------ */
	public int sendRTCPPacket(int channel, byte[] buffer, int packetSize) {
		this.send(channel, buffer, packetSize, false);
		return packetSize;
	}

	/* ------------------------------------------------------------------------ */
	private void send(int channel, byte[] buffer, int packetSize, boolean isRTP) {
		// Packets are dropped silently while no transport is running.
		if (isRunning == false)
			return;

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("send " + packetSize + " byte video "
					+ (isRTP ? "RTP" : "RTCP") + " packet on channel "
					+ channel);
		}
		try {
			// The channel builds the datagram, including its destination address.
			GIPSVideoChannel videoChannel = GIPSVideoChannelManager
					.getVideoChannelById(channel);
			if (videoChannel == null) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("video channel " + channel + " not found");
				}
				return;
			}

			DatagramPacket data;
			if (isRTP)
				data = videoChannel.getRTPDatagramPacket(buffer, packetSize);
			else
				data = videoChannel.getRTCPDatagramPacket(buffer, packetSize);

			// A packet without a destination address cannot be sent, so it is dropped.
			if (data == null || data.getAddress() == null) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("invalid packet");
				}
				return;
			}

			DatagramSocket socket;
			if (isRTP)
				socket = videoChannel.getRtpSocket();
			else
				socket = videoChannel.getRtcpSocket();
			// A channel's own socket takes precedence; this transport's shared socket of the
			// matching kind is used otherwise.
			if (socket == null)
				socket = isRTP ? this.socketRTP : this.socketRTCP;

			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("send " + data.getLength()
						+ " byte video packet on "
						+ socket.getLocalSocketAddress());
			}
			socket.send(data);
		} catch (Exception ex) {
			// Every send error is swallowed and logged only at FINEST, so callers never see it.
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(ex.getLocalizedMessage());
			}
		}
	}

	/* ------------------------------------------------------------------------ */
	public void run() {

	}
}
