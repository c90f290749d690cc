package com.ibm.rcp.core.internal.launcher.logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A print stream that stands in for System.out or System.err: what is printed goes to the
 * original system stream (unless that is set to null) and to a log file, when one is set.
 */
public class Tstream extends PrintStream {

	private final Tee tee;

	private final String name;

	public Tstream(PrintStream systemStream, String name) throws UnsupportedEncodingException {
		this(new Tee(systemStream), name);
	}

	private Tstream(Tee tee, String name) throws UnsupportedEncodingException {
		super(tee, true, Charset.defaultCharset().name());
		this.tee = tee;
		this.name = name;
	}

	/**
	 * Sets the stream that receives a copy of the output; null stops the copy.
	 */
	public void setPrintFileStream(FileOutputStream fileStream) {
		tee.file = fileStream;
	}

	/**
	 * Sets the console stream the output goes to; null drops the console output.
	 */
	public void setSystemStream(PrintStream systemStream) {
		tee.system = systemStream;
	}

	@Override
	public String toString() {
		return name;
	}

	private static class Tee extends OutputStream {
		volatile OutputStream system;
		volatile OutputStream file;

		Tee(OutputStream system) {
			this.system = system;
		}

		@Override
		public void write(int b) throws IOException {
			OutputStream s = system, f = file;
			if (s != null) s.write(b);
			if (f != null) f.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			OutputStream s = system, f = file;
			if (s != null) s.write(b, off, len);
			if (f != null) f.write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			OutputStream s = system, f = file;
			if (s != null) s.flush();
			if (f != null) f.flush();
		}
	}
}
