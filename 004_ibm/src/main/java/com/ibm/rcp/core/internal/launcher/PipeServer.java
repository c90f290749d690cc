package com.ibm.rcp.core.internal.launcher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton that runs the native pipe server on a single-thread executor and hands received
 * commands to qcommand.
 */
public class PipeServer implements Runnable {
	
	public static final String CLAZZ_NAME = PipeServer.class.getName();
	/**
	 * One unbounded queue shared by every use of this class; setQueueReference publishes it in the
	 * system properties under COM_IBM_RCP_CORE_DAEMON_KEY.
	 */
	private static LinkedBlockingQueue<String> qcommand = new LinkedBlockingQueue<String>();
	private static String COM_IBM_RCP_CORE_DAEMON_KEY = "com.ibm.rcp.core.daemon.key";
	private static ExecutorService exec = null;
	private boolean bShutdown = false;
	private final static String PKG = PipeServer.class.getPackage().getName();
	private static Logger _logger = Logging.getLogger(PKG);
	private static PipeServer pipeServerInstance;
	private Thread current_run_thread = null;


	static {
		// The native library must be loaded before initIDs runs. Each failure is rethrown as a
		// RuntimeException, so class initialization fails and the class cannot be used afterwards.
		try {
			System.load( Main.getPipeServerDll() );
		} catch (UnsatisfiedLinkError ule) {
			throw new RuntimeException(ule);
		} catch (SecurityException se) {
			throw new RuntimeException(se);
		} catch (NullPointerException npe) {
			throw new RuntimeException(npe);
		}
		
		/*
		 * Precompute and cache various method and field IDs.
		 */
		try {
			initIDs();		
		} catch (NoSuchMethodError nsme) {
			throw new RuntimeException(nsme);
		} catch (ExceptionInInitializerError eije) {
			throw new RuntimeException(eije);
		} catch (OutOfMemoryError ome) {
			throw new RuntimeException(ome);
		} 
		
		// Native tracing is chosen once, at class load; changing the logger level later does not
		// switch it.
		if (_logger.isLoggable(Level.FINE)) {
			setTraceOn();
		}
	}
	

	private PipeServer() {
		// left intentionally blank to insure singleton behaviour
	}
	
	private static void setQueueReference() {
		// The raw Hashtable view is needed to store a non-String value; because the value is a
		// queue, System.getProperty on this key returns null and callers must use get().
		@SuppressWarnings("rawtypes")
		Hashtable props = System.getProperties();
		props.put(COM_IBM_RCP_CORE_DAEMON_KEY, qcommand);
	}
	
	void publishPipeServer(String pipeServerName) {
		try {
			PrintWriter out = null;
			
		    File mainWs = Main.getMainWorkspace();
			File pipeFile = new File(mainWs, ".pipe");
			// Overwrites the file with autoflush on, so ".pipe" holds only the latest server name.
			out = new PrintWriter(new FileWriter(pipeFile
					.getCanonicalPath(), false), true);

			out.println(pipeServerName);
			out.close();
		} catch (IOException e) {
			Logging
			.logp(_logger, Level.SEVERE, this.getClass().getName(),
					"startDaemon", Messages
					.getString("err.pipe.server.publish.failed"), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	void putCommandOnQueue(String message) {
		try {
			// The queue is unbounded, so put only fails when the thread is interrupted; the
			// command is then dropped and logged.
			qcommand.put(message);
		} catch (InterruptedException e) {
			// we'll hope we don't get here too often!!!
			// this signals that the command and its linked reply will
			// not be completed. No recovery for this, so just report and move on.

			Logging.logp(_logger, Level.SEVERE, this.getClass().getName(), "putCommandOnQueue",//$NON-NLS-1$
				MessageFormat.format(Messages.getString("err.pipe.interrupted.cmd"), message));//$NON-NLS-1$
		}
	}
	
	void putMessageInLog(String message, String severity, String methodname) {
		Level log_level;
		// Level.parse accepts a level name or an integer; anything it rejects, including null, is
		// logged as SEVERE so the entry is kept.
		try {
			// just a little defensive coding in case something
			// doesn't get passed properly
			log_level = Level.parse(severity);
		} catch (Exception ex) {
			// something blew, but we're going to assign
			// a SEVERE level since we don't want to lose
			// the log data
			log_level = Level.SEVERE;
		}
		
		try {

			// The == checks hold for the standard levels that parse returns. Below FINE the text
			// is logged verbatim; otherwise message is used as a resource key.
			if (log_level == Level.FINEST
				|| log_level == Level.FINER
				|| log_level == Level.FINE) {
				// for debug levels, we don't localize our messages because
				// we assume they're probably going to be read by a developer,
				// so pass it to the logger as is.
				Logging
					.logp(_logger, log_level, PipeServer.CLAZZ_NAME, methodname, message);

			} else {

				Logging
					.logp(	_logger,
						log_level,
						PipeServer.CLAZZ_NAME,
						methodname,
						Messages.getString(message));
			}

		} catch (Exception e) {
			// absolutely nothing we can do with these
			// if an Exception happens at this stage
			// we'll just eat it since we don't want to bring
			// down the whole core platform because we can't send logging data.
		}


	}
	
	void putMessageInLog(String message, String param, String severity, String methodname) {
		Level log_level;
		try {
			// just a little defensive coding in case something
			// doesn't get passed properly
			log_level = Level.parse(severity);
		} catch (Exception ex) {
			// something blew, but we're going to assign
			// a SEVERE level since we don't want to lose
			// the log data
			log_level = Level.SEVERE;
		}
		
		try {

			// Debug levels log message and param on two lines; other levels use message as a key
			// formatted with param.
			if (log_level == Level.FINEST
				|| log_level == Level.FINER
				|| log_level == Level.FINE) {
				// for debug levels, we don't localize our messages because
				// we assume they're probably going to be read by a developer,
				// so pass it to the logger as is.
				Logging
					.logp(	_logger,
						log_level,
						PipeServer.CLAZZ_NAME,
						methodname,
						new StringBuilder(String.valueOf(message)).append("\n") //$NON-NLS-1$
							.append(param).toString());

			} else {

				Logging
					.logp(	_logger,
						log_level,
						PipeServer.CLAZZ_NAME,
						methodname,
						Messages.getFormattedMessage(message, param));
			}

		} catch (Exception e) {
			// absolutely nothing we can do with these
			// if an Exception happens at this stage
			// we'll just eat it since we don't want to bring
			// down the whole core platform because we can't send logging data.
		}
	}
	
	// native methods
	native boolean runServer();
	static native void initIDs();
	native void shutdownPipe();
	native void shutdownPipeNow();
	static native void setTraceOn();
	native boolean verifyServerIsUp();
	
	static PipeServer getInstance() {
		// The queue reference is republished on every call, before the instance is created.
		setQueueReference();

		try {			

			if ( pipeServerInstance == null ) {
				pipeServerInstance = new PipeServer();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pipeServerInstance;	
		
	}
	
	static void destroyInstance() {
		if (pipeServerInstance != null) {
			pipeServerInstance.stopPipeServer();
		}
	}
	
	void startPipeServer() throws Exception {
		try {
			// Cleared so a restarted server enters runServer again. Each call creates a new
			// executor and replaces exec; it runs the singleton, so getInstance must have been
			// called first.
			bShutdown = false;
			exec = Executors
			.newSingleThreadScheduledExecutor();
			
			exec.execute(pipeServerInstance);
		} catch (RejectedExecutionException ree) {
			Logging.logp(_logger, Level.SEVERE, this.getClass().getName(),
					"startDaemon", Messages//$NON-NLS-1$
					.getString("err.pipe.server.startup.failed"), ree); //$NON-NLS-1$
			
			throw ree;
		}
	}
	
	
	void stopPipeServer() {	
		boolean temp;		
		bShutdown = true;
		
		// Order: the native pipe is asked to stop, the executor stops taking tasks, then
		// stopPipeServerNow interrupts, waits and forces. Requires startPipeServer to have set
		// exec.
		shutdownPipe();		
		exec.shutdown();         
        temp = stopPipeServerNow();
		Logging.logp(_logger, Level.FINE, this.getClass().getName(),
				"stopPipeServer", //$NON-NLS-1$
				new StringBuilder("TID=").append(Thread.currentThread()).append(" stopDaemon empty task list is ").append(temp).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		
	}
	
	boolean stopPipeServerNow() {
		bShutdown = true;
		
		if(current_run_thread!=null){
			current_run_thread.interrupt();
		}
		
		try {
			// Waits at most 5 seconds; an interrupt here is only printed and shutdown continues.
			exec.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// True when no queued task was left unstarted.
		return exec.shutdownNow().isEmpty();
	}

	public void run() {

		// The native server is skipped if shutdown was already requested.
		if (!bShutdown) {			
			
			Logging.logp(_logger, Level.FINE, this.getClass().getName(),
					"run()", //$NON-NLS-1$
					new StringBuilder("TID=").append(Thread.currentThread()).append(" Entering native runServer ").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			
			try {
					runServer();
				
			} catch (Throwable e) { 
				Logging
					.logp(_logger, Level.SEVERE, this.getClass().getName(),
						"run", Messages.getString("err.pipe.run.failed"), e); //$NON-NLS-1$ //$NON-NLS-2$
				
				bShutdown = true;
			}
		}

		Logging
		.logp(_logger, Level.FINE, this.getClass().getName(),
				"run()", //$NON-NLS-1$
				new StringBuilder("TID=").append(Thread.currentThread()).append(" Left native runServer ").toString());
	}
}
