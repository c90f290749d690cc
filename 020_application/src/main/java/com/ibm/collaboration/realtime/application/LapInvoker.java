package com.ibm.collaboration.realtime.application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances of this class are used to invoke the LAP app using another JVM.
 * Invoke the LAP app in another JVM, so that passing STDIO/STDERR streams is unneeded
 * if invoked using <code>Runtime.getRuntime().exec()</code>.
 * Note that no redirection of STDIO/STDERR for the LAP process is needed. The JVM
 * already creates "default" pipes for the new process, so a dead process does not
 * block Java execution.
 */
public class LapInvoker
{

   /**
    * The header line for a script file
    */
   public static final String SCRIPT_HEADER = "#!/bin/sh";
   
   /**
    * The full path to gnome-terminal
    */
   public static final String GNOME_TERMINAL_PATH = "/usr/bin/gnome-terminal";

   /**
    * The full path to KDE konsole
    */
   public static final String KDE_TERMINAL_PATH = "/usr/bin/konsole";
   
   /**
    * The command to start in a terminal window.
    */
   public static final String COMMAND_TERMINAL = "uxterm -e";
   
   /**
    * The command to start in a gnome terminal window.
    */
   public static final String COMMAND_TERMINAL_GNOME = "gnome-terminal -e";
   
   /**
    * The command to start in a KDE terminal window.
    */
   public static final String COMMAND_TERMINAL_KDE = "konsole -e";
   
   /**
    * The command to set execute permissions into a script.
    */
   public static final String COMMAND_MAKE_EXECUTABLE = "chmod +x";

   /**
    * The executable for Java
    */
   public static final String JAVA_EXECUTABLE = "sametime75";

   /**
    * The standard path and filename for the status file.
    */
   public static final String STATUS_FILE_PATH = "license/status.dat";
   
   /**
    * The Jar file name for LAP
    */
   public static final String LAP_JAR = "LAPApp_051506J9.jar";

   /**
    * The main class name for LAP
    */
   public static final String LAP_CLASS = "com.ibm.lex.lapapp.LAP";

   /**
    * The text-only option for LAP
    */
   public static final String OPTION_TEXT_ONLY = "-text_only";
   
   /**
    * The option flag for the license file location.
    */
   public static final String FLAG_LICENSE_DIR = "-l"; 
   
   /**
    * The option flag for the old/new status file location. 
    */
   public static final String FLAG_STATUS_DIR = "-s";
   
   /**
    * The common prefix for all file generated.
    */
   public static final String PREFIX = "_stlap";

   /**
    * The filename suffix for the invocation script.
    */
   public static final String SUFFIX_INVOKE = "iscript";   
   
   /**
    * The filename suffix for the LAP redirection script.
    */
   public static final String SUFFIX_SCRIPT = "script";   
   
   /**
    * The filename suffix for the LAP result indicator file. 
    */
   public static final String SUFFIX_RESULT = "res";
   
   /**
    * The return code when an error occurs while trying to invoke the app
    */
   public static final int RC_INVOKE_ERROR = 1000;
   
   /**
    * The return code when an error occurs when trying to determine the
    * LAP result.
    */
   public static final int RC_RESULT_ERROR = 1001;
   
   /**
    * The internal LAP status result. No status file (i.e., no value present).
    */
   public static final int LAP_RESULT_NO_STATUS = 1;
   
   /**
    * The internal LAP status result. An approved status result was returned,
    * but it was DECLINED.
    */
   public static final int LAP_RESULT_DECLINED = 3;

   /**
    * The internal LAP status result. An approved status result was returned
    * by LAP, and it was ACCEPTED.
    */
   public static final int LAP_RESULT_ACCEPTED = 9;

   /**
    * The internal LAP status result. An exception occurred while checking
    * for and reading the license object files.
    */
   public static final int LAP_RESULT_EXC_LA_FILES = 11;

   /**
    * The internal LAP status result. An exception occurred while checking
    * for and reading the license InfoComponent files.
    */
   public static final int LAP_RESULT_EXC_LI_FILES = 13;

   /**
    * The internal LAP status result. An exception occurred while checking
    * for and reading the license recording files.
    */
   public static final int LAP_RESULT_EXC_RECORDING_FILES = 15;

   /**
    * The internal LAP status result. No command-line arguments specified.
    */
   public static final int LAP_RESULT_EXC_MISSING_ARGUMENTS = 17;
   
   /**
    * The internal LAP status result. Invalid command-line arguments specified.
    */
   public static final int LAP_RESULT_EXC_INVALID_ARGUMENTS = 18;
   
   /**
    * The internal LAP status result. The path to the license files specified
    * was wrong. 
    */
   public static final int LAP_RESULT_PATH_TO_LICENSE_FILES = 19;

   /**
    * The internal LAP status result. The path to read the status file from
    * was wrong.
    */
   public static final int LAP_RESULT_PATH_TO_READ_STATUS = 20;

   /**
    * The internal LAP status result. The path to write the status file to was
    * wrong.
    */
   public static final int LAP_RESULT_PATH_TO_WRITE_STATUS = 21;

   /**
    * The <code>Logger</code> for this class.
    */
   private static final Logger logger = Logger.getLogger(LapInvoker.class.getName());
   
   /**
    * The path to the license files to pass to LAP.
    */
   private final String m_licenseDir;
   
   /**
    * The path to the status file to pass to LAP (old and new status).
    */
   private final String m_statusDir;
   
   /**
    * Constructor. Initialize this instance with the paths to pass to LAP.
    */
   public LapInvoker(String licenseDir, String statusDir)
   {
      m_licenseDir = licenseDir;
      m_statusDir = statusDir;
   }
   
   /**
    * Invoke LAP in another JVM, passing the paths into it as parameters.
    * The invocation made here runs a shell script [invoke], which opens
    * a terminal running another shell script [script]. That script runs
    * LAP and writes its return code into a result file [result].
    * @return The result of the LAP invocation. If there was an error
    * executing the LapInvoker, the return code is <code>RC_INVOKE_ERROR</code>. 
    */
   public int invoke()
   {
      // Try and pass the default locale to the LAP app.

      Locale dLocale = Locale.getDefault();
      String language = dLocale.getLanguage();
      String country = dLocale.getCountry();

      /*
       * Prefer gnome-terminal if it exists. If not, try the KDE terminal
       * emulator. Otherwise, try XTerm.
       */
      File gt = new File(GNOME_TERMINAL_PATH);
      final boolean gnomeTerminalExists = gt.exists();
      File kt = new File(KDE_TERMINAL_PATH);
      final boolean kdeTerminalExists = kt.exists();
      
      // rc stays RC_INVOKE_ERROR unless a Java binary is found, the invoke script exits 0 and the
      // result file holds a line.
      int rc = RC_INVOKE_ERROR;
      String javaHome = System.getProperty("java.home");         
      String javaPath = javaHome + "/bin/java"; 
      File javaFile = new File(javaPath);
      // Falls back to JAVA_EXECUTABLE under java.home/bin. If neither binary exists, nothing is
      // launched and RC_INVOKE_ERROR is returned.
      if (javaFile.exists() == false)
      {
         javaPath = javaHome + "/bin/" + JAVA_EXECUTABLE;
         javaFile = new File(javaPath);
      }

      if (javaFile.exists() == true)
      {
         String[] cmds = (String[]) null;
         ArrayList cmdList = new ArrayList();
         ArrayList subList = new ArrayList();

         subList.add(javaPath);
         
         // The locale is passed only when it is not blank. For example, language "en" and country
         // "US" add -Duser.language=en -Duser.country=US.
         if ((language != null) && (language.trim().length() > 0))
         {
            subList.add("-Duser.language=" + language);
         }
         
         if ((country != null) && (country.trim().length() > 0))
         {
            subList.add("-Duser.country=" + country);
         }
         
         // These extra VM options, including an explicit java.home, are added only for the
         // JAVA_EXECUTABLE fallback.
         if (javaPath.endsWith(JAVA_EXECUTABLE) == true)
         {
            subList.add("-Djava.home=" + javaHome);
            subList.add("-jcl:max");
            subList.add("-Xint");
            subList.add("-Xtrace:none");
         }
         subList.add("-cp");
         // The classpath is the LAP jar inside the license directory, e.g. "/opt/lic" gives
         // "/opt/lic/LAPApp_051506J9.jar".
         subList.add(m_licenseDir + "/" + LAP_JAR);
         subList.add(LAP_CLASS);
         subList.add(OPTION_TEXT_ONLY);
         subList.add(FLAG_LICENSE_DIR);
         subList.add(m_licenseDir);
         subList.add(FLAG_STATUS_DIR);
         subList.add(m_statusDir);

         // Tokens are later joined with single spaces and no quoting, so both directory paths must
         // be free of spaces to stay one shell word each.
         String[] subCmd = new String[subList.size()];
         subList.toArray(subCmd);

         // The command to generate is the command to execute from another
         // shell script.

         cmdList.add(stringArrayToString(subCmd));

         cmds = new String[cmdList.size()];
         cmdList.toArray(cmds);

         try
         {
            // All three temp files share PREFIX. They are deleted only after a result has been
            // parsed, so every other outcome leaves them in the temp directory.
            File invokeFile = File.createTempFile(PREFIX, SUFFIX_INVOKE);
            File scriptFile = File.createTempFile(PREFIX, SUFFIX_SCRIPT);
            File resultFile = File.createTempFile(PREFIX, SUFFIX_RESULT);

            /*
             * Pick one of the xTerms that the environment provides.
             */
            String term; 
   
            // The order is gnome-terminal, then konsole, then uxterm. It rests only on the
            // fixed-path existence checks made above.
            if (gnomeTerminalExists == true)
            {
               term = COMMAND_TERMINAL_GNOME;
            }
            else if (kdeTerminalExists == true)
            {
               term = COMMAND_TERMINAL_KDE;
            }
            else
            {
               term = COMMAND_TERMINAL;
            }            
            
            // The invoke script sets LANG, opens the terminal on the LAP script, then waits for
            // the shell running that script. It therefore finishes with the script, not with the
            // terminal command.
            BufferedWriter writer = new BufferedWriter(new FileWriter(invokeFile));

            // write the header of the script file to be invoked.

            writer.write(SCRIPT_HEADER);
            writer.newLine();
            
            // Export the LANG envvar as UTF-8.
            writer.write("export LANG=en_US.UTF-8");
            writer.newLine();

            // write the command to activate the script from 
            // within the commanded terminal emulator.

            writer.write(term + " " + scriptFile.getAbsolutePath());
            writer.newLine();
            
            /*
             * Wait until the shell running the script (not the terminal) exits.
             */
            writer.write("pid=`ps -ef | egrep " + scriptFile.getAbsolutePath() + " | grep /bin/sh | awk '{print $2}'`");
            // The pid is found by matching the script's path in ps output, keeping only lines that
            // mention /bin/sh.
            writer.newLine();
            // rc starts at 0 so the loop runs at least once. ps -p exits nonzero once the pid is
            // gone, and that ends the loop.
            writer.write("rc=0");
            writer.newLine();
            writer.write("while [ $rc -eq 0 ]");
            writer.newLine();
            writer.write("do");
            writer.newLine();
            writer.write(" sleep 1");
            writer.newLine();
            // Each poll appends its ps output and errors to files under /tmp.
            writer.write(" ps -p $pid >>/tmp/stpid.out 2>>/tmp/stpid.err");
            writer.newLine();           
            writer.write(" rc=$?");
            writer.newLine();
            writer.write("done");
            writer.newLine();                  
            writer.close();

            writer = new BufferedWriter(new FileWriter(scriptFile));

            // Now write the actual script to run.

            writer.write(SCRIPT_HEADER);
            writer.newLine();

            // command to execute

            writer.write(stringArrayToString(cmds));
            writer.newLine();

            // record the return code.

            writer.write("echo $?>" + resultFile.getAbsolutePath());
            // $? here is the exit code of the LAP java command on the line above. invoke returns
            // that number.
            writer.newLine();

            writer.close();

            // change execution permissions on the command to be run.

            Process p = Runtime.getRuntime().exec(
                  COMMAND_MAKE_EXECUTABLE + " "
                        + invokeFile.getAbsolutePath());
            p.waitFor();

            // change execution permissions on the command to be run.

            p = Runtime.getRuntime().exec(
                  COMMAND_MAKE_EXECUTABLE + " "
                        + scriptFile.getAbsolutePath());
            p.waitFor();
            
            // Both chmod calls have completed first. waitFor blocks until the invoke script's poll
            // loop ends, which lasts as long as the user is working in the terminal.
            p = Runtime.getRuntime().exec(invokeFile.getAbsolutePath());
            p.waitFor();
            int exitVal = p.exitValue();

            if (logger.isLoggable(Level.ALL) == true)
            {
               logger.log(Level.ALL, invokeFile.getAbsolutePath() + " $?="
                     + exitVal);
            }            

            // A fixed three-second pause after the invoke script has returned, before the result
            // file is read.
            try
            {
               // let process finish (manually)
               Thread.sleep(3000);
            }

            catch (Throwable t)
            {
               // won't happen
            }

            // A nonzero exit from the invoke script leaves rc at RC_INVOKE_ERROR and the result
            // file unread.
            if (exitVal == 0)
            {
               // Only if invoke completed okay does it make sense to
               // read the result file.

               BufferedReader reader = new BufferedReader(
                     new FileReader(resultFile));
               String resultLine = reader.readLine();

               reader.close();

               // An empty or blank result file also leaves rc at RC_INVOKE_ERROR. Only a
               // non-numeric line gives RC_RESULT_ERROR.
               if ((resultLine != null)
                     && (resultLine.trim().length() > 0))
               {
                  try
                  {
                     rc = Integer.parseInt(resultLine.trim());
                     
                     // Reading the result file was successful, so delete
                     // the PREFIX.* files.
                     
                     invokeFile.delete();
                     scriptFile.delete();
                     resultFile.delete();
                  }

                  catch (Throwable t)
                  {
                     rc = RC_RESULT_ERROR;
                  }
               }
            }
         }

         catch (Throwable t)
         {
            // Any file or process failure is logged, and the current rc is returned, normally
            // RC_INVOKE_ERROR.
            if (logger.isLoggable(Level.WARNING) == true)
            {
               logger.log(Level.WARNING, t.getMessage(), t);
            }
         }
      }

      return rc;
   }

   /**
    * Is the SSA status file present and has the value been accepted?
    * @return <code>true</code> if the <code>status.dat</code> file was
    * present and has been previously accepted, otherwise returns
    * <code>false</code>.
    */
   public boolean alreadyAccepted()
   {
      boolean result = false;
      String path = m_statusDir;
      
      // Exactly one slash ends up before STATUS_FILE_PATH. Both "/home/u" and "/home/u/" give
      // "/home/u/license/status.dat".
      if (m_statusDir.endsWith("/") == false)
      {
         path = m_statusDir + "/";
      }
      path += STATUS_FILE_PATH;
      
      try
      {
         File statusFile = new File(path);
         
         if ((statusFile.exists() == true) && (statusFile.canRead() == true))
         {
            BufferedReader reader = new BufferedReader(new FileReader(statusFile));
            boolean isCommentLine = true;
            int equalsPos;
            String sVal;
            String statusLine = reader.readLine();
            
            // Skip all comment lines; they start with '#'.

            while ((isCommentLine == true) && (statusLine != null))
            {
               // An empty line before the first non-comment line makes charAt throw. The outer
               // catch then returns false.
               if (statusLine.charAt(0) != '#')
               {
                  isCommentLine = false;
               }
               else
               {
                  statusLine = reader.readLine();
               }
            }

            reader.close();
            
            // Only the first non-comment line is examined. Everything after '=' must be a bare
            // integer: "status=9" is accepted, while "status= 9" fails to parse and gives false.
            if (statusLine != null)
            {
               equalsPos = statusLine.indexOf('=');
               // A line without '=', or one that starts with '=', counts as not accepted.
               if (equalsPos > 0)
               {
                  sVal = statusLine.substring(equalsPos + 1);
                  try
                  {
                     int statusValue = Integer.parseInt(sVal);
                     
                     if (statusValue == LAP_RESULT_ACCEPTED)
                     {
                        result = true;
                     }
                  }

                  catch (NumberFormatException e)
                  {
                     result = false;
                  }
               }
            }
         }
      }
      
      catch (Throwable t)
      {
         result = false;
      }
      
      return result; 
   }
   
   /**
    * Convert a <code>String</code> array into a space separated string.
    * @param cmdArray The array of tokens.
    * @return A space separated <code>String</code>.
    */
   private String stringArrayToString(String[] cmdArray)
   {
      // An empty array gives an empty string.
      StringBuffer resultBuffer = new StringBuffer();
      
      for (int index = 0; index < cmdArray.length; index++)
      {
         if (index > 0)
         {
            resultBuffer.append(' ');
         }
         resultBuffer.append(cmdArray[index]);
      }
      
      return resultBuffer.toString();
   }
   
   /**
    * Main entry point.
    * @param args Comand-line arguments. Must pass the path to the license files,
    * and the path to the master files.
    */
   public static void main(String[] args)
   {
      // Exactly two arguments are required. Otherwise it only logs at INFO and launches nothing.
      if (args.length != 2)
      {
         if (logger.isLoggable(Level.INFO) == true)
         {
            logger.log(Level.INFO, "ERROR: license path and master path required");
         }
      }
      else
      {
         LapInvoker invoker = new LapInvoker(args[0], args[1]);
         int rc = invoker.invoke();
         if (logger.isLoggable(Level.INFO) == true)
         {
            logger.log(Level.INFO, "rc is " + rc);
         }
      }
   }
}
