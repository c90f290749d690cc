package com.ibm.rcp.core.internal.launcher;

import com.ibm.rcp.core.internal.sid.LaunchInfo;
import com.ibm.rcp.core.internal.sid.SidStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hook in PlatformProvider to do cleanup work when jvm is shutting down.
 * Removes the pipe or sid file of the platform and restarts the platform when requested.
 */
public class ShutDownHook extends Thread {
	private final static boolean debug = Main.getDebug();
	private final static String RCP_DIR = "rcp";//$NON-NLS-1$
	private static final String MAC_RESTARTCOMMAND_HEAD="macrestart.sh";//$NON-NLS-1$
	private static final String OPEN_COMMAND="open";//$NON-NLS-1$
	private static final String OPEN_COMMAND_APP_OPTION="-a";//$NON-NLS-1$
	private static final String OPEN_COMMAND_ARG_OPTION="--args";//$NON-NLS-1$
	private static final String PID_ENVNAME="PID";//$NON-NLS-1$
	
	LaunchInfo info = null;
	File ws = null;
	PrintWriter logWriter = null;
	List args;
	String os;

	/**
	 * constructor for shutdown hook thread
	 * @param threadName
	 *            name of hook thread
	 * @param info
	 *            LaunchInfo object with lots of details about the
	 *            currently running platform
	 */
	public ShutDownHook(String threadName, LaunchInfo info, List args, String os) {
		super(threadName);
		this.info = info;
		// info must be non-null; the workspace is read once here.
		this.ws = info.getWorkspace();
		this.args=args;
		this.os=os;
	}

	/**
	 * Does the actual work. Deletes the pipe or sid file and restarts the platform if a restart was requested.
	 */
	@Override
	public void run() {
		log(new Date() + " : running ShutDownHook ...");//$NON-NLS-1$
		try {
			// Cleanup failures are swallowed so a requested restart still runs.
			try {
				// delete the shadow pipe file if win32.
				if (os.equals("win32")) {//$NON-NLS-1$
					File pipeFile = new File(ws, ".pipe");//$NON-NLS-1$
					pipeFile.delete();
					log(new Date() + " : ShutDownHook : deleted .pipe file.");//$NON-NLS-1$
				} else {
					// otherwise, delete the sid file
					SidStore sidStore = SidStore.createStore(info);
					sidStore.deleteSid();
					log(new Date() + " : ShutDownHook : deleted sid file.");//$NON-NLS-1$
				}
				
				// closeStream forces this line to be written even when debug is off.
				log("Stopped cleanly " + new Date(), false, true);//$NON-NLS-1$
				
				
			} catch (Exception e) {
				//do nothing.
			}
			
			//check if we need to restart this platform
			String restartRequested = System.getProperty("rcp.restart"); //$NON-NLS-1$
			// Restarts only when "rcp.restart" equals "true", ignoring case, and a command line
			// was given.
			if(restartRequested != null && restartRequested.equalsIgnoreCase("true")) { //$NON-NLS-1$
				if(args.size()>0){
					try{
						log(new Date() + " : ShutDownHook : exec()'ing restart of platform..."); //$NON-NLS-1$
						
						String pid=InternalUtils.getRcpPid();
						// The Mac 10.6 path also needs a pid from the lock file. The child process
						// gets only PID in its environment.
						if(InternalUtils.isMac106() && pid!=null){//Mac platform
							Runtime.getRuntime().exec(getMac106RestartCommand(), new String[]{PID_ENVNAME+"="+pid});//$NON-NLS-1$
						}else{
							//restart platform
							Runtime.getRuntime().exec((String[])args.toArray(new String[0]));
					}
					}
					catch(IOException ioe){
						log(new Date() + " : ShutDownHook : exception while attempting platform restart: " + ioe, true); //$NON-NLS-1$
					}
				}
			} 
		} finally {
			// The log writer stays open across log calls and is closed only here.
			if (logWriter != null) {
				logWriter.close();
			}
		}

	}

	private void log(String msg) {
		log(msg, false);
	}

	private void log(String msg, boolean force) {
		log(msg, force, false);
	}

	private void log(String msg, boolean force, boolean closeStream) {
		// closeStream only forces the write; closing happens at the end of run.
		if (debug || force || closeStream) {
			if (logWriter == null) {
				// try to open a log file
				try {
					File logDir = new File(ws, "logs");//$NON-NLS-1$
					File logFile = new File(logDir, "shutdown.log");//$NON-NLS-1$
					// Appends with autoflush. If opening fails, logWriter stays null and the next
					// log call tries again.
					logWriter = new PrintWriter(new FileWriter(logFile
							.getCanonicalPath(), true), true);
				} catch (IOException e) {
					System.err.println(this.getClass().getName()
							+ ".log():exception while creating log stream: "//$NON-NLS-1$
							+ e);
				}
			}
			if (logWriter != null) {
				logWriter.println(msg);
			}
		}
	}
	
	/**
	 * Builds e.g. [<home>/rcp/macrestart.sh, open, -a, <path>.app, --args, arg1, ...]; args[0] is
	 * never passed on.
	 */
	private String[] getMac106RestartCommand() throws IOException{
		List command=new ArrayList();
		
		//rcp/macrestart.sh
		command.add(InternalUtils.getRCPHome().getCanonicalPath().concat(File.separator)+RCP_DIR+File.separator+MAC_RESTARTCOMMAND_HEAD);
			
		//open command					
		command.add(OPEN_COMMAND);
			
		//rcp.app
		command.add(OPEN_COMMAND_APP_OPTION);				
		command.add(InternalUtils.getMacApp());
		
		//command line args
		if(args.size()>1){
			command.add(OPEN_COMMAND_ARG_OPTION);
				
			for(int i=1;i<args.size();i++){
				String arg=(String)args.get(i);
				// Arguments with spaces are wrapped in quotes; exec passes array elements without
				// a shell, so the quotes reach the script as part of the argument.
				if(arg.indexOf(" ")!=-1)
					arg="\""+arg+"\"";
				command.add(arg);
			}
		}				
			
		log(new Date()+"ShutDownHook : restart platform in mac 10.6 by command:"+command, false, true);
			
		return (String[])command.toArray(new String[0]);
	}
}
