/*
 * Runs a command line as an operating-system process and relays its output to a listener.
 * startProcess launches the process and three threads. Two of them copy standard output and error
 * into in-memory buffers and notify the listener after each chunk. The third waits for exit,
 * clears the process reference and joins the other two before reporting the finish, while the
 * listener pulls buffered bytes through the drain methods.
 */
package com.ibm.esupport.tools.internal.impl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ExternalProcessRunner {
	private int exitCode;

	private Process process = null;
	private final Object processSyncGuard = new Object();

	private Exception processException;

	private ByteArrayOutputStream os_out = new ByteArrayOutputStream(2048);

	private ByteArrayOutputStream os_err = new ByteArrayOutputStream(2048);

	private IExternalProcessRunnerListener listener;

	private Thread outThread;

	private Thread errThread;
	
	public ExternalProcessRunner(IExternalProcessRunnerListener l) {
		listener = l;
	}
	
	/**
	 * Starts the command in the given directory and monitors its output, error stream and exit
	 */
	public void startProcess(String command, File dir) {
		try {
			// A command with quotes is split by hand so that quoted spaces survive; for example,
			// run "a b" c yields the arguments run, a b and c, and an empty pair of quotes yields
			// no argument.
			if (command.indexOf("\"")!=-1) {
				/* split at spaces, keeping quoted parts together as one argument */
				StringTokenizer tokenizer = new StringTokenizer(command,
						" \"",
						true);
				ArrayList parsedStrings = new ArrayList();
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					if (token.equals("\"")) {
						StringBuffer buff = new StringBuffer();
						while (tokenizer.hasMoreTokens()) {
							String nextToken = tokenizer.nextToken();
							if (nextToken.equals("\"")) break;
							buff.append(nextToken);
						}
						if (buff.length() > 0) {
							parsedStrings.add(buff.toString()); 
						}
					} else if (!token.equals(" ")) {
						parsedStrings.add(token);
					}
				}
				process = Runtime.getRuntime().exec((String [])parsedStrings.toArray(new String[parsedStrings.size()]), null, dir);
			} else { /* no quotes, the command can be passed as it is */
				process = Runtime.getRuntime().exec(command, null, dir);
			}
			outThread = new Thread(new ProcessStreamMonitor(process.getInputStream()) {
				void writeStreamBytes(byte[] bytes,	int size) {
					writeToOutStream(bytes, size);
				}
			});
			outThread.start();
			errThread = new Thread(new ProcessStreamMonitor(process.getErrorStream()) {
				void writeStreamBytes(byte[] bytes,	int size) {
					writeToErrStream(bytes, size);
				}
			});
			errThread.start();
			// The exit monitor clears process after exit, which lets the stream loops end once no
			// data remains, and waits for both stream threads before reporting the finish.
			new Thread(new ProcessExitMonitor()).start();

			// fire tool running update
			listener.processStarted();
			
		} catch (IOException e) {
			//	    tell user that process did not start
			processException = e;
			// The exception is stored before the listener is told, so processFailed can read it
			// through getProcessException.
			listener.processFailed();
		}
		return;
	}

	public void killProcess() {
		// Once the exit monitor has cleared the reference, killing does nothing.
		synchronized (processSyncGuard) {
			if (process != null)
				process.destroy();
		}
	}

	private class ProcessExitMonitor implements Runnable {

		public void run() {
			try {
				// If the wait is interrupted, exitCode keeps its earlier value, which is 0 for a
				// new runner, and the finish is still reported.
				exitCode = process.waitFor();
			} catch (InterruptedException e) {
			}
			processExited();
		}
	}

	private void processExited() {
		synchronized (processSyncGuard) {
			process = null;
		}
		try {
			// Joining both stream threads makes processFinished come after the last output and
			// error notifications.
			outThread.join();
			errThread.join();
		} catch (InterruptedException e) {
		}

		listener.processFinished();
	}

	private abstract class ProcessStreamMonitor implements Runnable {
		InputStream input;

		ProcessStreamMonitor(InputStream input) {
			this.input = input;
		}
		
		public void run() {
			byte[] bytes = new byte[1024];
			int size;
			try {
				do {
					if ((size = input.read(bytes)) == -1) {
						return;
					}
					// The read buffer is reused by the next read, so writeStreamBytes must copy
					// size bytes before returning, as the buffered writers do.
					writeStreamBytes(bytes, size);
				} while ((input.available() != 0)
						|| (process != null));
			} catch (IOException e) {
				processException = e;
			}
		}
		abstract void writeStreamBytes(byte[] bytes, int size);
	}

	public int getExitCode() {
		return exitCode;
	}

	public Exception getProcessException() {
		return processException;
	}

	/**
	 * Returns the output gathered since the previous call and empties the buffer, so no byte is
	 * handed out twice.
	 */
	public byte[] getBytesFromOutputStream() {
		byte[] bytes = null;
		synchronized (os_out) {
			bytes = os_out.toByteArray();
			os_out.reset();
		}
		return bytes;
	}
	public byte[] getBytesFromErrorStream() {
		byte[] bytes = null;
		synchronized (os_err) {
			bytes = os_err.toByteArray();
			os_err.reset();
		}
		return bytes;
	}	
	/**
	 * The copy happens under the buffer lock that the drain methods share; the listener is called
	 * after that lock is released, on the stream thread.
	 */
	private void writeToOutStream(byte[] b, int len) {
		synchronized (os_out) {
			os_out.write(b, 0, len);
		}
		listener.processOutputStreamContainsData();
		return;
	}		
	private void writeToErrStream(byte[] b, int len) {
		synchronized (os_err) {
			os_err.write(b, 0, len);
		}	
		listener.processErrorStreamContainsData();
		return;
	}		
}
