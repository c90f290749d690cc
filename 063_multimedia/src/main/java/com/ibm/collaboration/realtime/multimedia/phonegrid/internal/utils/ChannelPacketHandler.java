/*
 * Manages one named datagram channel: a socket read by a background DatagramPacketReader that
 * hands packets to a listener, a destination address, and relay ids for sending and receiving.
 * setAddress must run before getDatagramPacket can produce a packet aimed at a peer; until then,
 * and after destroy, callers get a shared empty packet with no address. setSocket replaces the
 * reader and resets both relay ids to -1.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketListener;
import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketReader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChannelPacketHandler {

	private static final Logger _logger = Logger
			.getLogger(ChannelPacketHandler.class.getPackage().getName());

	/**
	 * Static, so it is shared by every handler; it has no destination set.
	 */
	private static final DatagramPacket NULL_PACKET = new DatagramPacket(
			new byte[0], 0);

	private String _name = null;

	private InetSocketAddress _address = null;

	private int _txId = -1;

	private int _rxId = -1;

	private DatagramPacketReader _reader = null;

	private DatagramSocket _socket = null;

	private DatagramPacket _packet = null;

	public ChannelPacketHandler(String name) {
		_name = name;
	}

	/**
	 * Returns the same packet object on every call, so the next call overwrites its data. With a
	 * positive tx relay id the payload is copied and the id is appended big-endian in two bytes:
	 * len 4 and id 258 give 6 bytes ending 0x01 0x02. Otherwise the packet points at the caller's
	 * buf without copying.
	 */
	public synchronized DatagramPacket getDatagramPacket(byte[] buf, int len) {
		DatagramPacket packet = null;

		byte[] tmpBuf = buf;
		int tmpLen = len;

		if (_packet != null) {
			if (_txId > 0) {
				tmpLen += 2;
				tmpBuf = new byte[tmpLen];
				System.arraycopy(buf, 0, tmpBuf, 0, len);
				tmpBuf[tmpBuf.length - 2] = (byte) (_txId >> 8);
				tmpBuf[tmpBuf.length - 1] = (byte) (0xFF & _txId);
			}

			_packet.setData(tmpBuf, 0, tmpLen);
			packet = _packet;
		}
		else {
			packet = NULL_PACKET;
		}

		return packet;
	}

	public synchronized void setAddress(InetSocketAddress address) {
		_address = address;
		// A fresh packet is bound to the new address each time it changes.
		_packet = new DatagramPacket(new byte[0], 0, _address.getAddress(),
				_address.getPort());
	}

	public InetSocketAddress getAddress() {
		return _address;
	}

	public void setTxRelay(int id) {
		_txId = id;
	}

	public int getTxRelay() {
		return _txId;
	}

	public void setRxRelay(int id) {
		_rxId = id;
	}

	public int getRxRelay() {
		return _rxId;
	}

	public synchronized void setSocket(DatagramSocket socket,
			DatagramPacketListener listener) {
		_socket = socket;

		_txId = -1;
		_rxId = -1;

		// Stopping the old reader first keeps at most one reader per handler.
		if (_reader != null) {
			_reader.stop();
		}

		_reader = new DatagramPacketReader(_name + " reader", socket, listener);
		_reader.start();
	}

	public DatagramSocket getSocket() {
		return _socket;
	}

	public synchronized void pause() {
		if (_reader != null) {
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("pause " + _name + " packet reader");
			_reader.pause();
		}
	}

	public synchronized void resume() {
		if (_reader != null) {
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("resume " + _name + " packet reader");
			_reader.resume();
		}
	}

	public synchronized void destroy() {
		if (_reader != null) {
			_reader.stop();
		}
		_reader = null;
		_socket = null;
		_address = null;
		_packet = null;
	}

}
