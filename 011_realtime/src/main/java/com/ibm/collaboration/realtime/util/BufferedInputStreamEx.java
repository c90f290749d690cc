package com.ibm.collaboration.realtime.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferedInputStreamEx extends BufferedInputStream {
	private static final int BUFF_SIZE = 200;
	private static final int CR = 13;
	private static final int LF = 10;

	/**
	 * Creates a <code>BufferedInputStreamEx</code> and
	 * saves its  argument, the input stream
	 * <code>in</code>, for later use. An internal
	 * buffer array is created and  stored in <code>buf</code>.
	 *
	 * @param   in   the underlying input stream.
	 */
	public BufferedInputStreamEx(InputStream in) {
		super(in);
	}

	/**
	 * Creates a <code>BufferedInputStreamEx</code>
	 * with the specified buffer size,
	 * and saves its  argument, the input stream
	 * <code>in</code>, for later use.  An internal
	 * buffer array of length  <code>size</code>
	 * is created and stored in <code>buf</code>.
	 *
	 * @param   in     the underlying input stream.
	 * @param   size   the buffer size.
	 * @exception IllegalArgumentException if size <= 0.
	 */
	public BufferedInputStreamEx(InputStream in, int size) {
		super(in, size);
	}

	/**
	 * A single read may return fewer than length bytes; for example, 3 bytes read gives a
	 * 3-character string. Bytes are decoded with the platform charset. Returns null at end of
	 * stream.
	 */
	public String readString(int length) throws IOException {
		String result = null;
		byte[] bytes = new byte[length];

		int count = read(bytes);

		if (count >= 0)
			result = new String(bytes, 0, count);
		else
			result = null;

		return result;
	}

	/**
	 * A line ends at LF, CR LF or end of stream, and a lone CR stays in the text. Each byte
	 * becomes one char without charset decoding. An empty line returns null, the same as end of
	 * stream.
	 */
	public String readLine() throws IOException {
		String result = null;

		StringBuffer buffer = new StringBuffer(BUFF_SIZE);
		boolean done = false;

		while (!done) {
			int aChar = read();

			switch (aChar) {
				case LF :
					done = true;
					break;
				case CR :
					// remember the position so a non-LF byte can be pushed back
					mark(1);
					int nextChar = read();
					if (nextChar == LF)
						done = true;
					else if (nextChar == -1) {
						buffer.append((char) aChar);
						done = true;
					} else {
						buffer.append((char) aChar);
						reset();
					}
					break;
				case -1 :
					done = true;
					break;
				default :
					buffer.append((char) aChar);
					break;
			}
		}

		if (buffer.length() > 0)
			result = buffer.toString();
		else
			result = null;

		return result;
	}
}
