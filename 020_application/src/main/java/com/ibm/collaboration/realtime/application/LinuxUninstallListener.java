package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

/**
 * Runs a monitor script and closes the client when that script is terminated.
 */
public class LinuxUninstallListener
{
   /**
    * The header line for a script file
    */
   public static final String SCRIPT_HEADER = "#!/bin/bash";
   
   /**
    * The command to set execute permissions into a script.
    */
   public static final String COMMAND_MAKE_EXECUTABLE = "chmod +x";

   /**
    * The common prefix for all file generated.
    */
   public static final String PREFIX = "_sametime_mon";
   
   /**
    * The filename suffix for the monitor script.
    */
   public static final String SUFFIX_SCRIPT = "script"; 

   /**
    * The filename suffix for the monitor result indicator
    * file. 
    */
   public static final String SUFFIX_RESULT = "res";
   
   /*
    * The numerical return code for TERM.
    */
   public static final int RC_TERM = 99;
   
   /**
    * The <code>Logger</code> for this class.
    */
   private static final Logger logger = Logger.getLogger(LinuxUninstallListener.class.getName());
   
   /**
    * Created lazily by getInstance without synchronization, so the first call should come from a
    * single thread.
    */
   private static LinuxUninstallListener _instance;
   
   File _scriptFile = null;
   
   /**
    * The process which is running the script that monitors for this process'
    * pid to go away. Initialized by the constructor and nulled once the
    * watcher thread sees it exit.
    */
   private Process _listenProcess;
   
   private WatcherThread _watcherThread = null;
   
   /**
    * Waits for the monitor process to exit and closes the client if the
    * process exited because it was terminated.
    */
   private class WatcherThread extends Thread
   {
      /**
       * The loop ends when the process exits, when terminate sets m_finished, or when sleep fails
       * with something other than an interruption.
       */
      private final Process m_process;
      private int m_exitValue;
      private volatile boolean m_finished;
      
      public WatcherThread(Process process)
      {
         m_process = process;
         m_finished = false;
         m_exitValue = 0;
      }

      public void setFinished()
      {
         m_finished = true;
      }
      
      public int getExitValue()
      {
         return m_exitValue;
      }

      @Override
      public void run()
      {
         // exitValue throws IllegalThreadStateException while the process is still running. With a
         // 10 s sleep, an exit can be seen up to 10 s late.
         while (m_finished == false)
         {
            try
            {
               m_exitValue = m_process.exitValue();
               m_finished = true;
               
               // The listener has gone away, so assume it was terminated.
               
               _listenProcess = null;
               
               if (_scriptFile != null)
               {
                  try
                  {
                     _scriptFile.delete();
                  }
                  
                  catch (Throwable t)
                  {
                     // not really a problem; this file can linger
                  }
               }
            }
            
            catch (IllegalThreadStateException e)
            {
               // While this process is "alive", wake up and check back.
               try
               {
                  // Check back every 10 seconds to be sure.
                  Thread.sleep(10000);
               }
               
               catch (InterruptedException ie)
               {
               }
               
               catch (Throwable t)
               {
                  m_finished = true;
               }
            }
         }
         
         // Only exit code RC_TERM closes the client. A normal exit of the script (code 0) leaves
         // the client running.
         if (m_exitValue == RC_TERM)
         {
            // The script exited because it received SIGTERM.
            Display.getDefault().asyncExec(new Runnable()
            {
               public void run()
               {
                  RTCMenuManager.disposeTray();
                  WorkbenchAdapter.getInstance().close();
               }
            });
         }
      }
   }
   
   /**
    * Constructor. Register for notification when sametime is going away.
    */
   private LinuxUninstallListener()
   {
      // If the script cannot be created, neither a process nor a watcher exists, and terminate
      // only finds a null script file.
      _scriptFile = createScriptFile();
      if (_scriptFile != null)
      {
         try
         {
            _listenProcess = Runtime.getRuntime().exec(_scriptFile.getAbsolutePath());
            _watcherThread = new WatcherThread(_listenProcess);
            _watcherThread.start();
         }
         
         catch (Throwable t)
         {
            _listenProcess = null;
            if (logger.isLoggable(Level.WARNING) == true)
            {
               logger.log(Level.WARNING, t.getMessage(), t);
            }
         }
      }
   }
   
   public static LinuxUninstallListener getInstance()
   {
      if (_instance == null)
      {
         _instance = new LinuxUninstallListener();         
      } 
      return _instance;
   }
   
   public static void terminate()
   {
      if (_instance != null)
      {
         if (_instance._watcherThread != null)
         {
            // Set before destroy. If the watcher is sleeping, it then stops without reading the
            // exit code, so m_exitValue stays 0 and the client is not closed.
            _instance._watcherThread.m_finished = true;
         }
         
         if (_instance._listenProcess != null)
         {
            try
            {
               _instance._listenProcess.destroy();
            }
            
            catch (Throwable t)
            {
               // might have suffered an abnormal termination. nothing to do.
            }
         }
         
         if (_instance._scriptFile != null)
         {
            try
            {
               _instance._scriptFile.delete();
            }
            
            catch (Throwable t)
            {
               // not really a problem; this file can linger
            }
         }
      }
   }
   
   private File createScriptFile()
   {
      File result = null;
      try
      {
         File scriptFile = File.createTempFile(PREFIX, SUFFIX_SCRIPT);
         BufferedWriter writer = new BufferedWriter(new FileWriter(scriptFile));
                  
         writer.write(SCRIPT_HEADER);
         writer.newLine();
         // On SIGTERM, exit with RC_TERM.
         writer.write("function hsig");
         writer.newLine();
         writer.write("{");
         writer.newLine();
         writer.write("exit " + RC_TERM);
         writer.newLine();
         writer.write("}");
         writer.newLine();
         // The trap makes the script exit with RC_TERM on SIGTERM, which is the code the watcher
         // checks for.
         writer.write("trap hsig SIGTERM");
         writer.newLine();
         // Loop until the parent process has gone away.
         writer.write("mypid=$$");
         writer.newLine();
         writer.write("loopdone=0");
         writer.newLine();
         writer.write("while [ ${loopdone} -eq 0 ];");
         writer.newLine();
         writer.write("do");
         writer.newLine();
         // Checks every 5 s.
         writer.write("sleep 5");
         writer.newLine();
         // Reads the script's parent pid from the second ps line, since the first is the header. A
         // parent of 1 means the launching process is gone and the script has been reparented. The
         // loop then ends with exit code 0.
         writer.write("parpid=`ps -o ppid ${mypid} | awk '{if(NR == 2) print $1;}'`");
         writer.newLine();
         writer.write("if [ ${parpid} -eq 1 ]; then"); 
         writer.newLine();              
         writer.write("loopdone=1");
         writer.newLine();
         writer.write("fi");
         writer.newLine();
         writer.write("done");
         writer.newLine();
         writer.close();
         
         // change execution permissions on the command to be run.
         
         Process p = Runtime.getRuntime().exec(COMMAND_MAKE_EXECUTABLE + " " + scriptFile.getAbsolutePath());
         // chmod must finish before the constructor executes the script.
         p.waitFor();
         result = scriptFile;
      }
      
      catch (Throwable t)
      {
         if (logger.isLoggable(Level.WARNING) == true)
         {
            logger.log(Level.WARNING, t.getMessage(), t);
         }
         // On any failure this returns null, even though the temp file may already exist.
         result = null;
      }
      
      return result;
   }
}
