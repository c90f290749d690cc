/*
 * Runs a daemon loop that receives datagrams from a socket, which it never closes, and passes each
 * one to a single listener. start and stop control the loop by setting the thread field and the
 * running flag, which the loop checks again on every pass. pause only stops delivery; packets are
 * still read.
 */
package com.ibm.collaboration.realtime.multimedia.ice.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads packets from a socket on its own thread and hands each to the listener. While paused,
 * packets are read and dropped.
 */
public class DatagramPacketReader implements Runnable {

	private static final Logger logger = Logger.getLogger(DatagramPacketReader.class.getPackage().getName());

	/**
	 * Large enough to hold any UDP datagram payload.
	 */
	private static final int MAX_PACKET = 65536;

	private final String name;

	private final DatagramSocket socket;

	private final DatagramPacketListener listener;

	private volatile boolean running = false;

	private volatile boolean paused = false;

	private volatile Thread thread = null;

	public DatagramPacketReader(String name, DatagramSocket socket, DatagramPacketListener listener) {
		this.name = name;
		this.socket = socket;
		this.listener = listener;
	}

	public synchronized void start() {
		// A second start does nothing while a thread exists.
		if (thread == null) {
			running = true;
			thread = new Thread(this, name);
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Ends the reading thread; the socket stays open for its owner.
	 */
	public synchronized void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void run() {
		// One buffer serves every packet, so a listener that keeps a packet will see its data
		// overwritten by the next receive.
		byte[] buf = new byte[MAX_PACKET];
		// Comparing with the current thread makes an old loop exit once stop, or a later start,
		// has replaced the thread field.
		while (running && thread == Thread.currentThread() && !socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				// The 500 ms timeout makes receive return regularly, so a stopped reader ends
				// within about half a second even when no traffic arrives.
				socket.setSoTimeout(500);
				socket.receive(packet);
			} catch (java.net.SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				if (running && logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, name + ": " + e.getMessage(), e);
				// Any other I/O failure, such as a closed socket, ends the loop. It is logged only
				// if the reader was not stopped.
				break;
			}
			if (running && thread == Thread.currentThread() && !paused && listener != null) {
				try {
					listener.receive(packet);
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, name + ": " + e.getMessage(), e);
				}
			}
		}
	}
}
