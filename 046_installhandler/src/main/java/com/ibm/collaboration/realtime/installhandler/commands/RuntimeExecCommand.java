/*
 * Runs an external command line chosen by operating system and architecture when a feature is
 * installed, and a matching one on undo. Each command is looked up under a key built from
 * exec.command or u.exec.command plus a platform suffix, and PropertyUtils resolves it; an empty
 * result skips the run. doExec starts the process, drains its error and output streams on two
 * logging threads, and blocks until the process exits.
 */
package com.ibm.collaboration.realtime.installhandler.commands;

import com.ibm.collaboration.realtime.installhandler.base.PropertyUtils;
import com.ibm.collaboration.realtime.installhandler.strings.LogMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;
import org.eclipse.update.core.IFeature;

public class RuntimeExecCommand extends BaseCommand {
	
	private static final String TYPE_ERR = "err"; //$NON-NLS-1$
	private static final String TYPE_OUT = "out"; //$NON-NLS-1$
	private static final String KEY = "exec.command"; //$NON-NLS-1$
	private static final String U_KEY = "u.exec.command"; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$
	
	public void execute(IFeature feature, Properties commandProps) throws Exception {
		String execCommand = getExecCommand(commandProps);
		// If no command is defined for this platform, nothing runs; undo follows the same rule.
		if (execCommand != null && execCommand.length() > 0){
			this.doExec(execCommand);
		}
	}

	public void undo(IFeature feature, Properties commandProps) throws Exception {
		String undoCommand = getUndoCommand(commandProps);
		if (undoCommand != null && undoCommand.length() > 0){
			this.doExec(undoCommand);
		}
	}
	
	/**
	 * get the execution command for the current OS and architecture
	 * 
	 * @param commandProps the command properties
	 * @return the resolved command
	 */
	private String getExecCommand(Properties commandProps){
		String origExecCommand = null;
		StringBuffer key = new StringBuffer(KEY);
		// OS and arch are joined with no separator: with getOS() returning "win32" and getOSArch()
		// returning "x86", the key is "exec.command.win32x86".
		key.append(DOT).append(Platform.getOS()).append(Platform.getOSArch());
		origExecCommand = key.toString();
		return PropertyUtils.getResolvedProperty(origExecCommand, commandProps, true);
	}

	private String getUndoCommand(Properties commandProps){
		String origUndoCommand = null;
		StringBuffer key = new StringBuffer(U_KEY);
		// The undo key follows the same pattern under the u. prefix, for example
		// "u.exec.command.linuxx86".
		key.append(DOT).append(Platform.getOS()).append(Platform.getOSArch());
		origUndoCommand = key.toString();
		return PropertyUtils.getResolvedProperty(origUndoCommand, commandProps, true);
	}

    public void doExec(String cmd) throws IOException, InterruptedException {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Begin running cmd " + cmd); //$NON-NLS-1$
        }
        // Runtime.exec(String) splits the command on whitespace, so quotes do not keep an argument
        // that contains spaces together.
        Process process = Runtime.getRuntime().exec(cmd);
        InputStreamHandler errorHandler 
        = new InputStreamHandler(process.getErrorStream(), TYPE_ERR);
        InputStreamHandler outputHandler 
        = new InputStreamHandler(process.getInputStream(), TYPE_OUT);
        // Both streams are drained on their own threads before the wait, because a child that
        // fills an unread pipe buffer can block, and waitFor would then never return.
        errorHandler.start();
        outputHandler.start();
        // This returns when the process ends; the exit value is not read and the reader threads
        // are not joined, so their last lines may be logged after doExec returns.
        process.waitFor();
    }


	/*
	 * This class reads a process output stream and logs each line.
	 */
	private class InputStreamHandler extends Thread {
		InputStream is;
		/**
		 * type is "err" or "out" and only serves as a prefix on each logged line.
		 */
		String type;
		InputStreamHandler(InputStream is, String type) {
			this.is = is;
			this.type = type;
		}
		public void run() {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				// The stream is read to its end even when FINER logging is off, so the child's
				// output is always consumed.
				while ((line = reader.readLine()) != null) {
					if(logger.isLoggable(Level.FINER)){
						logger.finer(type +"===>" + line); //$NON-NLS-1$
					}
				}
			} catch (Exception e) {
				// A read failure is logged at INFO and ends only this thread; the process and the
				// wait in doExec carry on.
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.info_exInRunExecInputHandler, e);
				}
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					// Nothing we can do here.
				}
			}
		}
	}


}
