package com.ibm.collaboration.realtime.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BufferedOutputStreamEx extends BufferedOutputStream {
	/**
	 * The line end is the platform separator, for example CR LF on Windows or LF on Unix.
	 * writeLine(String) encodes text with the platform charset.
	 */
	private static final byte[] s_nlBytes =
		System.getProperty("line.separator").getBytes();

	/**
	 * Creates a new buffered output stream to write data to the
	 * specified underlying output stream.
	 *
	 * @param   out   the underlying output stream.
	 */
	public BufferedOutputStreamEx(OutputStream out) {
		super(out);
	}
	
	/**
	 * Creates a new buffered output stream to write data to the
	 * specified underlying output stream with the specified buffer
	 * size.
	 *
	 * @param   out    the underlying output stream.
	 * @param   size   the buffer size.
	 * @exception IllegalArgumentException if size <= 0.
	 */
	public BufferedOutputStreamEx(OutputStream out, int size) {
		super(out, size);
	}

	public void writeLine() throws IOException {
		write(s_nlBytes);
	}

	public void writeLine(String text) throws IOException {
		write(text.getBytes());
		write(s_nlBytes);
	}

}
