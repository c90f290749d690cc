package com.ibm.collaboration.realtime.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;

/**
 * A named pipe (a FIFO in the temporary folder, named by a prefix and the user's name) that other
 * processes write lines into; each line read is handed to the listeners.
 */
public class NamedPipe
{
	private static final Logger logger = Logger.getLogger(NamedPipe.class.getPackage().getName());

	private final File pipe;
	private final ListenerList listeners = new ListenerList();
	private volatile Thread reader;

	public NamedPipe(String namePrefix)
	{
		pipe = new File(System.getProperty("java.io.tmpdir"), namePrefix + System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public File getFile()
	{
		return pipe;
	}

	public void addListener(NamedPipeListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(NamedPipeListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Creates the pipe if needed and reads it on a thread of its own until stopReading.
	 */
	public synchronized void startReading()
	{
		if (reader != null)
			return;
		try {
			if (!pipe.exists())
				new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor(); //$NON-NLS-1$
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not create the named pipe " + pipe, e); //$NON-NLS-1$
			return;
		}
		reader = new Thread("NamedPipe " + pipe.getName()) { //$NON-NLS-1$
			public void run()
			{
				while (reader == this) {
					// Opening blocks until a writer opens the pipe; its end of file ends one writer.
					try (BufferedReader in = new BufferedReader(new FileReader(pipe))) {
						String line;
						while (reader == this && (line = in.readLine()) != null) {
							Object[] all = listeners.getListeners();
							for (int i = 0; i < all.length; i++)
								((NamedPipeListener) all[i]).processLine(line);
						}
					} catch (IOException e) {
						logger.log(Level.FINE, "Reading the named pipe " + pipe + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Stops the reading thread and removes the pipe. Stopping twice does nothing.
	 */
	public synchronized void stopReading()
	{
		if (reader == null)
			return;
		reader = null;
		// A writer that opens and closes at once wakes a reader blocked in open; opened for reading
		// and writing, a pipe that no reader holds (another client's, whose reader has gone) does
		// not block the open.
		try {
			new RandomAccessFile(pipe, "rw").close(); //$NON-NLS-1$
		} catch (IOException e) {
			// the reader has gone
		}
		pipe.delete();
	}
}
