package com.ibm.collaboration.realtime.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Copies the output and error streams of a Runtime.exec'd process while it runs, and waits for it.
 */
public class ProcessOutputWatcher
{
	private final Process m_process;
	private final OutputWatcherThread m_outCopier;
	private final OutputWatcherThread m_errCopier;

	public ProcessOutputWatcher(Process process, PrintStream out, PrintStream err)
	{
		m_process = process;
		m_outCopier = new OutputWatcherThreadCopier(process.getInputStream(), out);
		m_errCopier = new OutputWatcherThreadCopier(process.getErrorStream(), err);
	}

	public ProcessOutputWatcher(Process process, PrintWriter out, PrintWriter err)
	{
		m_process = process;
		m_outCopier = new OutputWatcherThreadCopier(process.getInputStream(), out);
		m_errCopier = new OutputWatcherThreadCopier(process.getErrorStream(), err);
	}

	/**
	 * Copies both streams until the process ends and they are drained.
	 */
	public void watch() throws InterruptedException
	{
		m_outCopier.start();
		m_errCopier.start();
		m_process.waitFor();
		m_outCopier.join();
		m_errCopier.join();
	}

	public int exitValue()
	{
		return m_process.exitValue();
	}
}
