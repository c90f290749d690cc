/*
 * Starts the Eclipse/Equinox platform from command-line arguments and the launcher's properties
 * files. main parses flags in two passes, preProcessArgs before any logger exists and processArgs
 * after, and stores the results in static fields that every helper shares; a missing -data or
 * -configuration ends the VM. On win32 it first starts and verifies a PipeServer. On other systems
 * with -useDaemon it forwards the arguments over a socket to an already running platform and
 * exits. Otherwise it reads the main process id, removes the workspace lock, redirects
 * System.out/err, registers a ShutDownHook built from args.properties and runs
 * org.eclipse.equinox.launcher.Main, whose exit code decides between exiting and the restart path.
 */
package com.ibm.rcp.core.internal.launcher;

import com.ibm.rcp.core.internal.connect.ConnectFactory;
import com.ibm.rcp.core.internal.connect.DaemonConnect;
import com.ibm.rcp.core.internal.launcher.logging.LogFile;
import com.ibm.rcp.core.internal.launcher.logging.Tstream;
import com.ibm.rcp.core.internal.launcher.logging.Tstreams;
import com.ibm.rcp.core.internal.sid.LaunchInfo;
import com.ibm.rcp.core.internal.sid.SidModel;
import com.ibm.rcp.core.internal.sid.SidStore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main method for RCPLauncher to execute.  <br>Main functions include:
 * <ol>
 *           <li>processing RCPLauncher specific arguments
 *           <li>determining if the platform is already running
 *           <li>setting up pipeserver for platform to accept arg parameters
 *           <li>setting up logging for the RCPLauncher
 *           <li>calling the org.eclipse.equinox.launcher.Main method to launch the platform
 *           <li>setting up shutdowm and restart hooks
 *           <li>providing information about the java VM, i.e. arguments and system properties
 *       </ol>
 */
public class Main {
 
 
    /**
     * Platform separator and line break, used when building log paths and in the FINE-level
     * argument dump in startLaunch.
     */
    private static final String FS  = System.getProperty("file.separator");
    private static final String LS  = System.getProperty("line.separator"); 
    
    /** install id */
    private static final String RCP_INSTALL_ID = "rcp.install.id";
    

    /**
     * Relative paths only: unlockWorkspace joins LOCKFILE_PATH's path, .metadata/.lock, onto the
     * workspace it is given.
     */
    private static final File METADATA  = new File(".metadata");
    private static final File LOCKFILE_PATH = new File(METADATA, ".lock");

    /**
     * Keys read from rcpinstall.properties that supply -nl and -dir when those are not on the
     * command line.
     */
    private static final String LOCALE_ID = "com.ibm.rcp.core.locale";
    private static final String BIDI_ID = "com.ibm.rcp.core.bidi";

    /**
     * Cached on first use and resolved against the configuration directory, so it must not be
     * requested before -configuration has been parsed.
     */
    private static File installPropFile = null;
    private static final String INSTALL_PROPERTIES = "rcpinstall.properties";
    /**
     * Set only from -os and -arch in processArgs; getOS returns null until then, and the native
     * helper paths are built as <base>/<os>/<arch>.
     */
    private static String os = null;
    private static String arch = null;
    /**
     * Filled lazily from the install properties unless -nl or -dir set them first.
     */
    private static String locale = null;
    private static String bidi = null;

    /**
     * Launch state shared by all static helpers; each is set once while parsing arguments or on
     * first lookup and then reused.
     */
    private static File workspace = null;
    private static File configuration = null;
    private static File launcherPropFile = null;
    private static final String LAUNCHER_PROPERTIES = "rcplauncher.properties";
    private static File rcpHome = null;
    /**
     * Caches for the three properties files; getProperties ends the VM rather than leave one of
     * them unset on error.
     */
    private static Properties rcpProps = null;
    private static Properties argProps = null;
    private static Properties  rcpLauncherProps = null;
    
    /**
     * info is built once by getLaunchInfo; sidModel is overwritten by every getSidModel call.
     */
    private static SidModel sidModel = null;
    private static LaunchInfo info = null;
    
    /** process args */
    private static boolean separateSysLogFiles = false;
    /**
     * Launch flags set by preProcessArgs and processArgs and read later by main, setLogFiles,
     * pauseBeforeLaunch and startLaunch.
     */
    private static boolean noSysOutRedirect = false;
    private static boolean isRestart = false;
    private static boolean pauseBeforeLaunch = false;
    private static boolean console = false;
    private static boolean bUseDaemon = false;
    private static boolean bNoExit = false;
    private static boolean bUserProvLaunch = false;
  
    private static final String CLAZZ_NAME  = Main.class.getName();
    private static final String PKG         = Main.class.getPackage().getName();
    
    /**
     * Stays null through preProcessArgs; main obtains it right after that call returns.
     */
    private static Logger _logger = null;
    
    /**
     * Set by -debug; together with -console and -pb4l it enables the interactive pause in
     * pauseBeforeLaunch.
     */
    private static boolean mainDebug = false;  

    private static void setDebug(boolean debug) {
        mainDebug = debug;
    }

    static boolean getDebug () {
        return mainDebug;
    }
    
    /**
     * Loop bound for sendParamsToDaemon: the counter starts at 1 and is post-incremented, so at
     * most 14 checkPID-and-connect rounds run.
     */
    private static final int connectionAttempts = 15;
   
    /**
     * Registered in startLaunch before the platform runs; it receives the restart argument list
     * from getRestartArgs.
     */
    private static ShutDownHook cleanupAndRestartHook;

    /**
     * Read from .rcp.main by main and appended as the -rcp_old_pid value in restart arguments, or
     * the literal NULL when unknown.
     */
    private static String PID = null;

    /**
     * The token that follows -useDaemon; sendParamsToDaemon hands it to checkPID and gives up when
     * it is null.
     */
    private static String daemonPID = null;
    
    /**
     * Handles the launcher flags that must be known before logging is set up
     * and blanks out the ones that are not passed on to the platform.
     * @param args
     */
    private static String[] preProcessArgs(String[] args) {
        
        // Works on a copy so the caller's array stays intact; main passes that untouched array to
        // pauseBeforeLaunch for its args dump.
        String[] params = new String[args.length];
        System.arraycopy(args, 0, params, 0, params.length);
       
        StringBuffer sb = new StringBuffer();
        sb.append(Main.class.getName()).append(".preProcessArgs(): ");

        // Flags blanked to a single space are dropped later by prependParams because they trim to
        // empty; -debug, -console, -data, -rcp.home and -install.admin stay in place and reach the
        // platform.
        for (int i = 0; i < params.length; i++) {
            if (params[i].equalsIgnoreCase("-debug")) {
                sb.append(" ").append("-debug");
                setDebug(true);
            }
            if (params[i].equalsIgnoreCase("-isrestart")) {
                sb.append(" ").append("-isrestart");
                setIsRestart(true);
                params[i] = " ";
            }
            if (params[i].equalsIgnoreCase("-pb4l") ||
                params[i].equalsIgnoreCase("-pausebeforelaunch")) {
                sb.append(" ").append("-pausebeforelaunch");
                setPauseBeforeLaunch(true);
                params[i] = " ";
            }
            // The next token is taken as the daemon's process id and blanked too, so it never
            // reaches the platform; when -useDaemon is the last argument, daemonPID stays null.
            // The flag is also published as the system property -useDaemon=true.
            if (params[i].equalsIgnoreCase("-useDaemon")) {
                bUseDaemon = true;
                System.setProperty("-useDaemon", "true");
                params[i] = " ";
                if (i < params.length-1) {
                    daemonPID = params[i+1];
                    params[i + 1] = " ";
                }
            }
            // -console is published as a system property named -console as well as recorded in the
            // field.
            if (params[i].equalsIgnoreCase("-console")) {
                sb.append(" ").append("-console");
                System.setProperty("-console", "true");
                setConsole(true);
            }
            // Only the token after -data is examined; a trailing -data with no value leaves
            // workspace null and triggers the exit below.
            if (params[i].equalsIgnoreCase("-data")) {
                if (i < params.length - 1) {
                    setMainWorkspace(new File(params[i + 1]));
                }
            }
            // This sets the home held by InternalUtils, which isRcpHomeWriteable later tests;
            // getRCPHome reads the rcp.home system property instead.
            if (params[i].equalsIgnoreCase("-rcp.home")) {
                sb.append(" ").append("-rcp.home");
                if (i < params.length - 1) {
                    InternalUtils.setRCPHome(new File(params[i + 1]));
                }
            }
            if (params[i].equalsIgnoreCase("-install.admin")) {
                // Only recorded as a system property here; processArgs may later rewrite the
                // argument itself.
                System.setProperty("-install.admin", "true");            	
            }
        }
        
        // the -data param must be present
        if (workspace==null) {
            // The exit status is 0 even for this error; _logger is still null here because main
            // fetches it only after preProcessArgs returns.
            String errmsg = Messages.getFormattedMessage("err.missing.requirement", "-data");
            Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, "preProcessArgs", errmsg);
            System.exit(0);
        }
        
        
        
        sb.append("\n");
        Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "preProcessArgs", sb.toString());
        
        return params;
    }
    
    private static boolean getIsRestart() {
        return isRestart;
    }
    
    private static void setIsRestart(boolean rs) {
        isRestart = rs;
    }
 
    private static boolean getConsole() {
        return console;
    }
    
    private static void setConsole(boolean cons) {
        console = cons;
    }

    private static boolean getPauseBeforeLaunch() {
        return pauseBeforeLaunch;
    }
    
    private static void setPauseBeforeLaunch(boolean yes) {
        pauseBeforeLaunch = yes;
    }

    private static LaunchInfo getLaunchInfo() {
        // Built once; the install id and workspace are captured at the first call, so later
        // changes to either field are not seen.
        if (info==null) {
            info = new LaunchInfo();
            info.setRCPInstallId(getRCPInstallId());
            info.setWorkspace(getMainWorkspace());
        }
        return info;
    }
    
    private static SidModel getSidModel() throws IOException {
        // Reads the sid data afresh on every call through a store created from getLaunchInfo, so
        // workspace and configuration must already be known.
        sidModel = SidStore.createStore(getLaunchInfo()).readSid();
        return sidModel;
    }
    
    private static Properties getRCPInstallProperties() {
        // Loaded once from <configuration>/rcpinstall.properties; a missing or unreadable file
        // ends the process inside getProperties.
        if (rcpProps==null) {
            rcpProps = getProperties(getRCPInstallPropFile());
        }
        return rcpProps;
    }
    
    private static Properties getLaunchArgsProperties() {
        if (argProps==null) {
            // Resolved against the -configuration directory; getRestartArgs reads argc and argN
            // from this file.
            File cf = getMainConfiguration();
            File argsFile = new File(cf, "args.properties");
            argProps = getProperties(argsFile);
        }
        return argProps;
    }

    private static Properties getRcpLauncherProperties() {
        if (rcpLauncherProps==null) {
            // Loaded once from <rcp.home>/rcp/rcplauncher.properties.
            rcpLauncherProps = getProperties(getRCPLauncherPropFile());
        }
        return rcpLauncherProps;
    }

    private static File getRcpBaseLocation() {
    	File rcpBaseLoc = null;
        Properties props = getRCPInstallProperties();
        String loc = props.getProperty("rcp.base.location");
        // The placeholder is replaced by the rcp.home directory, and the tail starts 12 characters
        // after the match, past the 11-character placeholder and one more character:
        // "${rcp.home}/base/rcp" gives start 0, tail "base/rcp" and the result
        // <rcp.home>/base/rcp. Without the placeholder the value is used as a path unchanged.
        int start = loc.indexOf("${rcp.home}");
        if (start!=-1) {
        	String tail = loc.substring(start+12);
        	File rcpHomeLoc = getRCPHome();
        	rcpBaseLoc = new File(rcpHomeLoc, tail);
        } else {
            rcpBaseLoc = new File(loc);
        }
        return rcpBaseLoc;
    }
    
    static String getPipeServerDll() {
    	// Only win32 has a pipe server library; other systems fail at once with a logged
    	// RuntimeException.
    	if (!os.equals("win32")) {
    		String errmsg = Messages.getString("err.application.serverpipe");
    		Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME,"getPipeServerDll", errmsg);
    		throw new RuntimeException(errmsg);
    	}
    	File rcpBaseLoc = getRcpBaseLocation();
    	File osLoc = new File(rcpBaseLoc, os);
    	File archLoc = new File(osLoc, arch);
        
        // The path is <base>/<os>/<arch>/pipeserver.dll, so -os and -arch must have been parsed; a
        // missing file is logged and thrown as RuntimeException.
        File psLoc = new File(archLoc, "pipeserver.dll");
        if (psLoc.exists()) {
        	return psLoc.getPath();
        }
        String errmsg = Messages.getFormattedMessage("err.missing.serverpipe", psLoc.toString());
		Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME,"getPipeServerDll", errmsg);
		throw new RuntimeException(errmsg);
    }
    
    private static String getCheckPidExe() {
    	File rcpBaseLoc = getRcpBaseLocation();
    	File osLoc = new File(rcpBaseLoc, os);
    	File archLoc = new File(osLoc, arch);    	
        File cpLoc = null;
        // Same <base>/<os>/<arch> layout as the pipe server library, with .exe added only on
        // win32.
        if (os.equals("win32")) {
            cpLoc = new File(archLoc, "checkPID.exe");
        } else {
            cpLoc = new File(archLoc, "checkPID");            
        }

        // A SecurityException from exists() is treated like a missing file: the error is logged
        // and null is returned, and sendParamsToDaemon then gives up.
        try {
            if (cpLoc.exists()) return cpLoc.toString();
        } catch (SecurityException se) {}
        String errmsg = Messages.getFormattedMessage("err.missing.checkpid", cpLoc.toString());
        Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME,"getCheckPidExe", errmsg);
        return null;
    }
    
    private static String getEclipseExeName() {
        Properties props = getRcpLauncherProperties();
        // An absent or empty eclipse.name falls back to eclipse.exe on win32 and eclipse
        // elsewhere; the name becomes the third argument passed to checkPID.
        String name = props.getProperty("eclipse.name");
        if (name==null || name.equals("")) {
            if (os.equals("win32")) {
                name = "eclipse.exe";                
            } else {
                name = "eclipse";                
            }
        }
        return name;
    }

    private static String getMainProcessPID() {
        String methodName = "getMainProcessPID";
        
        // try to read the value from .rcp.main in the workspace
        int attempt = 0;
        String val = null;
        // Up to five reads 200 ms apart, about one second at most, since .rcp.main may not be
        // written yet; the sleep also follows the fifth failed read.
        while (attempt++ < 5) {
            val = getMainPidFilePid();
            if (val!=null) {
                break;
            }
            try {
                // wait a bit before trying to read pid file again.
                Thread.sleep(200);
            }catch( InterruptedException iex ){}
        }
        // Null is logged but still returned; main stores it in PID, and getRestartArgs then writes
        // NULL in its place.
        if (val==null) {
            String m = Messages.getString("err.process.pid");
            Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, methodName, m);
        }
        
        return val;
    }
    
    private static String getMainPidFilePid() {
        String methodName = "getMainPidFilePid";
        File wrkspace = getMainWorkspace();
        // Only the first line of <workspace>/.rcp.main is used, trimmed; an empty file or any read
        // error yields null, so the caller retries.
        File pidFile = new File(wrkspace, ".rcp.main");
        BufferedReader in = null;
        String line = null;
        try {
            in = new BufferedReader(new FileReader(pidFile));
            line = in.readLine();
            if (line==null) {
                Logging.exiting(_logger, CLAZZ_NAME, methodName, "pid is null");
                return null;
            }
            line = line.trim();
            in.close();
        } catch (FileNotFoundException e) {
            Logging.exiting(_logger, CLAZZ_NAME, methodName, e);
            return null;
        } catch (IOException e) {
            Logging.exiting(_logger, CLAZZ_NAME, methodName, e);
            return null;
        } finally {
            if (in!=null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
        return line;    	
    }

    
    private static Properties getProperties(File propfile) {
        boolean error = false;
        Properties p = new Properties();
        // Every failure path below, whether a missing or unreadable file, a load error or a close
        // error, sets error and ends the VM with status 0, so callers only ever get a loaded
        // object back; an existing empty file gives an empty Properties.
        if (propfile.exists() && propfile.canRead()) {
            InputStream is = null;
            try {
                is = new FileInputStream(propfile);
                p.load(is);
            } catch (IOException ioe) {
                String errmsg = Messages.getFormattedMessage("err.no.rcpinstall.prop", propfile.getAbsolutePath());
                Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME,"getProperties", errmsg, ioe);
                error = true;
            } catch (SecurityException se) {
                String errmsg = Messages.getFormattedMessage("err.no.rcpinstall.prop", propfile.getAbsolutePath());
                Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME,"getProperties", errmsg, se);
                error = true;
            } finally {
                if (is!=null){
                    try {
                        is.close();
                    } catch (Exception e) {
                        String errmsg = Messages.getFormattedMessage("err.no.rcpinstall.prop.close", propfile.getAbsolutePath());
                        Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME,"getProperties", errmsg, e);
                        error = true;
                    }
                }
            }
        } else {
            String errmsg = Messages.getFormattedMessage("err.no.rcpinstall.prop.notavail", propfile.getAbsolutePath());
            Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME,"getProperties", errmsg);
            error = true;
        }
        if (error) {
            System.exit(0);
        }
        return p;
    }

    
    private static String getRCPInstallId() {
        Properties props = getRCPInstallProperties();
        // Falls back to an empty string when rcp.install.id is absent, and that value goes into
        // the launch info.
        return props.getProperty(RCP_INSTALL_ID, "");
    }
    
    static File getMainWorkspace() {
        return workspace;
    }

    private static void setMainWorkspace(File ws) {
        try {
            if (ws!=null) {
                // The canonical form is also published as the rcp.data system property; if
                // canonicalisation fails, the raw path is kept and rcp.data is not set.
                workspace = ws.getCanonicalFile();
                System.getProperties().setProperty("rcp.data", workspace.toString());
            }
        } catch (IOException e) {
            workspace = ws;
        }
    }

    private static void setMainConfiguration(String cf) {
        try{
            // On an exception the message is logged at INFO and configuration keeps its earlier
            // value, possibly null, which processArgs then rejects.
            configuration = new File(cf);
        } catch (Exception e) {
            String errmsg = Messages.getFormattedMessage("warn.setting.configuration", cf);
            Logging.logp(_logger, Level.INFO, CLAZZ_NAME, "setMainConfiguration", errmsg, e);
        }
    }
    
    private static File getMainConfiguration() {
        return configuration;
    }
  
    public final static File getRCPLauncherPropFile(){
        // Computed once as <rcp.home>/rcp/rcplauncher.properties.
        if ( launcherPropFile == null ){
            launcherPropFile = new File(getRCPHome(), "rcp");
            launcherPropFile = new File(launcherPropFile, LAUNCHER_PROPERTIES);
        }
        return launcherPropFile;
    }
    
    private final static File getRCPHome(){
        if ( rcpHome == null ){
            // Read from the rcp.home system property; an unset or empty value leaves rcpHome null,
            // and the lookup runs again on the next call.
            String hl = System.getProperty("rcp.home");
            if (hl!=null && !hl.equals("")) {
                rcpHome = new File(hl);
            }
        }
        return rcpHome;
    }
    
    /**
     * Forwards the launch arguments to the already running platform.
     * @param params the arguments to forward
     * @return true if successful is sending to daemon, false otherwise
     */
    private static boolean sendParamsToDaemon(String[] params) {
        OutputStream outputStream = null;
        Socket socket = null;
        final String methodName = "sendParamsToDaemon";
        
        Logging.entering(_logger, CLAZZ_NAME, methodName);
       
        int attempt = 0;
        int maxAttempts = 10;
        // try to wait unitl there os a sid file
        while(attempt++ < maxAttempts) {
        	// Polls once a second for <workspace>/.sid, at most 10 times. The counter ends at 11
        	// only when every check failed; a file found on the tenth try leaves it at 10, so the
        	// test below still lets the method go on.
        	File wrkspaceLoc = getMainWorkspace();
        	File sidFile = new File(wrkspaceLoc, ".sid");
        	if (sidFile.exists()) {
        		break;
        	}
        	// wait 1 sec for the sid file to appear
        	try {
        		Thread.sleep( 1000 );
        	}catch( InterruptedException iex ){}
        } 
        
        if (attempt > maxAttempts) {
            Logging.exiting(_logger, CLAZZ_NAME, methodName, "no sid file");
        	return false;  
        }
        
        SidModel sid = null;
		try {
			// Host, port and connection details come from the sid data; a null model or a read
			// error aborts without contacting the daemon.
			sid = getSidModel();
	        if (sid == null) {
	            Logging.exiting(_logger, CLAZZ_NAME, methodName, "sid is null");
	            return false;
	        }
		} catch (IOException e) {
            Logging.exiting(_logger, CLAZZ_NAME, methodName, "no sid model");
            return false;
		}
        
        Logging.entering(_logger, CLAZZ_NAME, methodName, sid);
        
        boolean result = false;
        
        String pid = daemonPID;
        if (pid==null) {
            Logging.exiting(_logger, CLAZZ_NAME, methodName, "no pid file");
            return false;        	
        }
        // invoke the helper exe checkPID to check whether the platform is running
        // offer advice if it isn't
        String exe = getCheckPidExe();
        // Without the helper the daemon process cannot be confirmed, so forwarding is abandoned.
        if (exe==null) {
        	Logging.exiting(_logger, CLAZZ_NAME, methodName, "no exe");
        	return false;
        }
        
        // checkPID is run as: <exe> <daemon pid> <eclipse executable name>.
        String[] cmd = new String[3];
        cmd[0] = exe;
        cmd[1] = pid;
        cmd[2] = getEclipseExeName();
        
        int exitValue = -1;
        int i = 1;
        try {
            // Each round first confirms the daemon process with checkPID and then tries the
            // socket; a failed connection waits 2 seconds before the next round.
            while ( i++ < connectionAttempts ) {
                try {
                    Process process = Runtime.getRuntime().exec(cmd);
                    int x = 0;
                    // Polls checkPID up to ten times, 250 ms apart; exitValue throws
                    // IllegalThreadStateException while the process is still running, which
                    // continues the poll, while a finished process or an interrupted sleep ends
                    // it.
                    while (x++ < 10) {
                        try {
                            Thread.sleep( 250 );
                            //test the exit value of the process we just created
                            exitValue = process.exitValue();
                        } catch ( IllegalThreadStateException itse ){
                            // checkPID has not finished yet, poll again
                            continue;
                        } catch ( InterruptedException ie ) {
                        }
                        break;
                    }
                    // Only exit code 1 lets forwarding go on; any other code ends the method with
                    // false, including the initial -1 that remains when checkPID is still running
                    // after about 2.5 seconds.
                    if ( exitValue != 1){
                        Logging.logp(_logger, Level.WARNING, CLAZZ_NAME, methodName, "platform has exited with code " + exitValue);
                        return false;
                    }
                } catch ( IOException ioe ){
                    ioe.printStackTrace();
                    Logging.logp(_logger, Level.INFO, CLAZZ_NAME, methodName, "checkPID failed", ioe);
                    return false;
                }
                
                try {
                    // Each parameter is written on its own line through the stream of the daemon
                    // connection; the params here come from processArgs, so -nl/-dir defaults are
                    // already prepended and blanked flags removed.
                    socket = new Socket( sid.getHost(), sid.getPort() );
                    DaemonConnect connect = ConnectFactory.createDaemonConnect( socket, sid );
                    outputStream = new BufferedOutputStream(connect.getOutputStream());
                    if (Logging.isLoggable(_logger, Level.FINEST)){
                        Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, methodName, "writing param data to daemon stream ...");
                        for (int p = 0; p < params.length; p++) {
                            Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, methodName, "params[" + p + "]= " + params[p]);
                        }
                    }
                    PrintWriter out = new PrintWriter(outputStream);
                    if (params!=null) {
                        for (int p = 0; p < params.length; p++) {
                            out.println(params[p]);
                        }
                    }
                    out.flush();
                    out.close();
                    result = true;
                } catch (ConnectException ce  ) {
                    Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, methodName, Messages.getString("warn.deamon.conn.exception"), ce);
                    result = false;
                } catch (IOException e) {
                    Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, methodName, Messages.getString("warn.deamon.io.exception"), e);
                    result = false;
                } finally {
                    // Both are closed after every round, so the next round opens a fresh socket.
                    if (outputStream!=null) {
                        try {
                            outputStream.close();
                        } catch (IOException ioe) {}
                    }
                    if (socket!=null) {
                        try {
                            socket.close();
                        } catch (IOException ioe) {}
                    }
                }
                if (result) {
                    break;
                }
                try {
                    Thread.sleep( 2000 );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }            
            }
            if (i >= connectionAttempts) {
                Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, methodName, Messages.getString("err.daemon.conn.failed"));
            }
        } catch (Exception exce) {
            // Any other exception raised during the rounds is logged as a warning and reported as
            // false.
            Logging.logp(_logger, Level.WARNING, CLAZZ_NAME, methodName, Messages.getString("warn.daemon.failed"), exce);
            result = false;
        }

        Logging.exiting(_logger, CLAZZ_NAME, methodName, Boolean.valueOf(result));
        return result;
    }

    /** deletes the .lock file in the meta data location
     * of the given workspace, if there is one.
     * @param workspace
     * @return true - if the lock file was deleted or does not exist
     *         false - if the lock file could not be deleted
     */
    private static boolean unlockWorkspace(File workspace) {
        String methodName = "unlockWorkspace";
        Logging.entering(_logger, CLAZZ_NAME, methodName, workspace);
        // A null workspace is logged and rejected with IllegalArgumentException; main passes the
        // -data workspace, which preProcessArgs requires to be set.
        if (workspace==null) {
        	String errmsg = Messages.getString("warn.workspace.arg.is.null");
            Logging.logp(_logger, Level.WARNING, CLAZZ_NAME, methodName, errmsg);
            throw new IllegalArgumentException("parameter: workspace  must not be null!");
        }
        boolean deleted=false;
        // Resolves to <workspace>/.metadata/.lock.
        File lockFile = new File(workspace, LOCKFILE_PATH.getPath());
        // determine if the lock file exists        
        if (lockFile.exists()) {
            try {                
                // A SecurityException counts as not deleted; main then refuses to launch.
                deleted = lockFile.delete();
            } catch (SecurityException se) {
                deleted = false;
            }
            if (!deleted) {
                String errmsg = Messages.getFormattedMessage("warn.unable.to.unlock.workspace", workspace.getAbsolutePath());
                Logging.logp(_logger, Level.WARNING, CLAZZ_NAME, methodName, errmsg);
            }
        } else {
            // No lock file means there is nothing to remove, which counts as success.
            deleted = true;
        }
        Logging.exiting(_logger, CLAZZ_NAME, methodName, Boolean.valueOf(deleted));
        return deleted;
    }


    
    private static final String getOS() { return os; }
    private static final void setOS(String osName) { os = osName; }
    private static final void setArch(String archName) { arch = archName; }

    private static String getLocale() { 
        // The install properties are consulted only while no -nl value has been set; an empty
        // value is normalised to null either way, so callers see null or a non-empty locale.
        if (locale==null) {
            Properties p = getRCPInstallProperties();
            locale = p.getProperty(LOCALE_ID);
        }
        if (locale!=null && locale.equals("")) {
            locale = null;
        }
        return locale;
    }
    private static final void setLocale(String lc) { locale = lc; }

    private static boolean isUseDaemon() {
        return bUseDaemon;
    }

    private static String getBidi() {
        if (bidi==null) {
            Properties p = getRCPInstallProperties();
            bidi = p.getProperty(BIDI_ID);
        }
        // Anything other than rtl or ltr, in any letter case, is discarded, so -dir is prepended
        // only with one of those two values.
        if (bidi==null || (bidi.compareToIgnoreCase("rtl")!=0 && bidi.compareToIgnoreCase("ltr")!=0)) {
            bidi = null;
        }
        return bidi;
    }
    
    private static final void setBidi(String dir) {
        // Same rule as getBidi: an invalid -dir value leaves bidi null, yet processArgs still
        // marks -dir as found and keeps the user's own -dir argument.
        if (dir!=null && (dir.compareToIgnoreCase("rtl")==0 || dir.compareToIgnoreCase("ltr")==0)) {
            bidi = dir;
        } else {
            bidi = null;
        }
    }
    
   /**
     * Initiates launch processing by create an
     * org.eclipse.equinox.launcher.Main instance 
     * and invoking its run method passing the updated arg array.
     * 
     * @param args
     */
    private static synchronized void startLaunch(String[] args) {
    	// Log messages only; the FINE dump lists the exact array handed to the platform.
    	if (Logging.isLoggable(_logger, Level.INFO)) {
    		String startmsg = Messages.getFormattedMessage("info.startup.msg", new Date().toString());
    		Logging.logp(_logger, Level.INFO, CLAZZ_NAME,"startLaunch", startmsg);	
    	}
    	
        if (Logging.isLoggable(_logger, Level.FINE)) {
            StringBuffer mesg = new StringBuffer();
            mesg.append("\n passing to org.eclipse.core.launcher.Main: args = ");
            for (int i = 0; i < args.length; i++){
                mesg.append("params[" + i + "]= " + args[i]).append(LS);
            }
            mesg.append(LS);
            Logging.logp(_logger, Level.FINE, CLAZZ_NAME,"startLaunch", mesg.toString());
        }
        
        //check for user requested platform restart
        Logging.logp(_logger, Level.FINEST, CLAZZ_NAME,"startLaunch", "Main.startLaunch(): creating ShutDownHook ...");
        // The hook is registered before the platform runs, so it is in place for any System.exit
        // below; its restart command comes from args.properties via getRestartArgs.
        cleanupAndRestartHook = new ShutDownHook( "hook_1", getLaunchInfo(), getRestartArgs(args), getOS());
        Runtime.getRuntime().addShutdownHook(cleanupAndRestartHook);
        
        int result = 0;
        Logging.logp(_logger, Level.FINE, CLAZZ_NAME,"startLaunch", "Launching Eclipse....");
        org.eclipse.equinox.launcher.Main main = new org.eclipse.equinox.launcher.Main();
        // Blocks until the platform returns its exit code.
        result = main.run(args);        
        Logging.logp(_logger, Level.CONFIG, CLAZZ_NAME,"startLaunch", "org.eclipse.equinox.launcher.Main().run(params) result code = " + result);
        
        // The pipe server started in main is torn down once the platform returns.
        if (getOS().equals("win32")) {
            PipeServer.destroyInstance();
        }
        
        // 23 is the platform's restart exit code
        if ( result == 23 || (bUserProvLaunch && result == 0) ){
            // Reached for result 23, or for 0 when -userProvLaunch was given; with -noExit the
            // restart path is skipped and the method returns with the VM still running.
            if (bNoExit) {
            	String msg = Messages.getFormattedMessage("warn.console.noexit.restart", "-noExit");
                Logging.logp(_logger, Level.WARNING, CLAZZ_NAME, "startLaunch", msg);
                return;
            }
            // no need to do anything here, the ShutdownHook takes care of restarting the platform
            if (Logging.isLoggable(_logger, Level.INFO)) {
            	String imsg = Messages.getString("info.platform.restart");
            	Logging.logp(_logger, Level.INFO, CLAZZ_NAME, "startLaunch", imsg);
            }
            // rcp.restart=true is set before exit, so it is already present while the shutdown
            // hooks run during System.exit.
            System.runFinalization();
            System.setProperty("rcp.restart", "true");
            System.exit(0);
        }
        
        if (bNoExit) {
            Logging.exiting(_logger, CLAZZ_NAME, "startLaunch", Integer.valueOf(result));
            return;
        }
        
        // -99 is mapped to status 0; any other code, for example 13, becomes the VM's exit status.
        if (result == -99) {
            Logging.exiting(_logger, CLAZZ_NAME, "startLaunch", Integer.valueOf(result));
            System.exit(0);
        } else {
            Logging.exiting(_logger, CLAZZ_NAME, "startLaunch", Integer.valueOf(result));
            System.exit(result);
        }
    }
    
    /**
     * reads information from the args.properties file
     * and uses it to create array of strings that
     * can be used by java to restart the platform
     *
     */
    private static final List getRestartArgs(String[] newargs) {
        Logging.entering(_logger, CLAZZ_NAME, "getRestartArgs");
        File cf = getMainConfiguration();
        File argsFile = new File(cf, "args.properties");
        Properties p = getLaunchArgsProperties();
        // argc is required; a missing or non-numeric value makes parseInt throw
        // NumberFormatException, which main logs around its startLaunch call.
        int argc = Integer.parseInt( p.getProperty("argc") );
        List args = new ArrayList();
        // The restart flags go right after arg0. Example: argc=3 with arg0=java, arg1=-jar and
        // arg2=launcher.jar gives [java, -restart, -rcp_old_pid, <PID or NULL>, -jar,
        // launcher.jar].
        for (int i = 0; i < argc; i++) {
            String val = p.getProperty("arg" + i);
            args.add(val);
            if (i==0) {
                args.add("-restart");
                args.add("-rcp_old_pid");
                args.add(PID!=null ? PID : "NULL");
            }
        }
        Logging.exiting(_logger, CLAZZ_NAME, "getRestartArgs");
        return args;
    }

    /**
     * Gathers command line arguments and prepends the locale (-nl) and
     * bidi (-dir) arguments from the install properties when they
     * were not given on the command line.
     *      
     * @param args
     * @return the arguments to pass to the platform
     */
    private static String[] processArgs(String[] args) {
        Logging.entering(_logger, CLAZZ_NAME, "processArgs");
         
        List full = new LinkedList();
        
        // Set to 1 only when -nl or -dir has a following value; they decide whether the
        // install-property defaults are prepended.
        int nlFound = 0, dirFound = 0;
        
        Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "parsing arguments");
        // Value flags read the next token without consuming it, so both the flag and its value
        // stay in args and reach the platform.
        for (int i=0; i<args.length; i++) {
            if (args[i].equalsIgnoreCase("-userProvLaunch")) {
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "-userProvLaunch");
                bUserProvLaunch = true;
            }
            if (args[i].equalsIgnoreCase("-os")) {
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "-os");
                if (i<args.length-1) {
                    setOS(args[i+1]);
                }
            }
            if (args[i].equalsIgnoreCase("-arch")) {
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "-arch");
                if (i<args.length-1) {
                    setArch(args[i+1]);
                }
            }
            if (args[i].equalsIgnoreCase("-noExit")) {
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "-noExit");
                bNoExit = true;
            }
            if (args[i].equalsIgnoreCase("-nl")) {
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "-nl");
                if (i<args.length-1) {
                    setLocale(args[i+1]);
                    nlFound = 1;
                }
            }
            if (args[i].equalsIgnoreCase("-dir")) {
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "-dir");
                if (i<args.length-1) {
                    setBidi(args[i+1]);
                    dirFound = 1;
                }
            }
            if (args[i].equalsIgnoreCase("-configuration")) {
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "-configuration");
                if (i<args.length-1) {
                    setMainConfiguration(args[i+1]);
                }
            }
            if (args[i].equalsIgnoreCase("-separateSysLogFiles")) {
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "-separateSysLogFiles");
                separateSysLogFiles = true;
            }
            if (args[i].equalsIgnoreCase("-noSysOutRedirect")) {
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, "processArgs", "-noSysOutRedirect");
                noSysOutRedirect = true;
            }
            if (args[i].equalsIgnoreCase("-install.admin")) {
                // fall back to -install.user when the rcp home is not writeable
                if (!isRcpHomeWriteable()) {
                    // The only change made to args in place; the platform then receives
                    // -install.user.
                    args[i] = "-install.user";
                }             	
            }
        }
        // Checked before getLocale and getBidi run, because those read rcpinstall.properties from
        // the configuration directory.
        if (configuration==null) {
            String errmsg = Messages.getFormattedMessage("err.missing.requirement", "-configuration");
            Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, "processArgs", errmsg);
            System.exit(0);
        }
        // only pass the locale from LOCALE_ID to the platform if -nl
        // was not supplied as param
        if (nlFound==0){
            String lc = getLocale();
            if (lc!=null && !lc.equals("") ) {
                full.add("-nl");
                full.add(lc);            	
            }
        }
        if (dirFound==0){
            String d = getBidi();
            if (d!=null && !d.equals("")) {
                full.add("-dir");
                full.add(d);
            }
        }
        // The defaults go before the user's arguments.
        String[] params = prependParams(args, full);
        Logging.exiting(_logger, CLAZZ_NAME, "processArgs");
        return params;
    }

    /**
     * Test if RCP Home is writeable.
     * @return True if RCP Home is writeable; false otherwise.
     */
    private static boolean isRcpHomeWriteable() {
    	Logging.entering(_logger, CLAZZ_NAME, "isRcpHomeWriteable");
    	
    	// The write test targets the rcp home held by InternalUtils, not the cached field of
    	// getRCPHome.
    	File vmLocation = InternalUtils.getRCPHome();
    	boolean isWriteable = performWriteTest( vmLocation );
    	Logging.exiting(_logger, CLAZZ_NAME, "isRcpHomeWriteable", Boolean.valueOf(isWriteable));
    	
    	return isWriteable;
	}

	/**
     * @param args
     * @param full
     */
    private static String[] prependParams(String[] args, List full) {
        // Example: args [-data, ws, " ", -os, linux] with full [-nl, fr] yield [-nl, fr, -data,
        // ws, -os, linux]; null entries and the blanks preProcessArgs left for removed flags are
        // skipped.
        List all = new LinkedList();
        all.addAll(full);
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null ) continue;
            if (args[i].trim().equals("")) continue;
            all.add(args[i]);
        }
        Iterator it = all.iterator();
        String[] params = new String[all.size()];
        int i=0;
        while(it.hasNext()) {
            params[i++] = (String)it.next();
        }
        return params;
    }

    private static void setLogFiles() {
        Logging.entering(_logger, CLAZZ_NAME, "setLogFIles");
        
        // -noSysOutRedirect leaves System.out and System.err untouched.
        if (noSysOutRedirect) {
            Logging.exiting(_logger, CLAZZ_NAME, "setLogFIles");
            return;
        }

        Tstream systemOut = null;
        Tstream systemErr = null;
              
        try{
            // Both Tstream wrappers are created even without separate files; they replace
            // System.out and System.err at the end.
            systemOut = new Tstream(System.out, "SystemOut");
            systemErr = new Tstream(System.err, "SystemErr");
        
            if ( separateSysLogFiles ){ 
                File wrkspace = null;
                File systemOutFile = null,
                     systemErrFile = null;
                
                FileOutputStream systemOutOfs = null,
                                 systemErrOfs = null;

            
                wrkspace = getMainWorkspace();
                // Files go to <workspace>/logs/SystemOut.log and SystemErr.log; the directory is
                // created if needed, and the files are attached only when it is writable.
                File logDir = new File (wrkspace + FS + "logs");
                systemOutFile = new File (logDir, FS + "SystemOut.log");
                systemErrFile = new File (logDir, FS + "SystemErr.log");
                
                LogFile systemOutLog = new LogFile (systemOutFile);
                LogFile systemErrLog = new LogFile (systemErrFile);
            
                if ( ! (logDir.exists()) ) {
                    logDir.mkdirs();
                }
                
                if ( logDir.canWrite() ){
                    // manageLog runs on the existing files before new output streams are opened on
                    // them.
                    systemOutLog.manageLog();
                    systemErrLog.manageLog();
                    
                    Tstreams tstreams = new Tstreams();
                    
                    try {
                        // If opening a file throws, the warning is logged, and that stream and any
                        // after it stay null when passed to setPrintFileStream.
                        systemOutOfs = tstreams.setOutputFile(systemOutFile);
                        systemErrOfs = tstreams.setOutputFile(systemErrFile);
                    }catch ( IOException e ){
                        Logging.logp(_logger, Level.WARNING, CLAZZ_NAME, "setLogFIles", Messages.getString("warn.setup.logfile"), e);
                    }
                
                    systemOut.setPrintFileStream(systemOutOfs);    
                    systemErr.setPrintFileStream(systemErrOfs);  
                }
            }     
            
            System.err.println(); /* This line is to test for broken pipe    */
            if (! System.err.checkError()) { /* If an error occurs on System.err */
                systemOut.setSystemStream(System.out); /* reassigning the stream to  */
                systemErr.setSystemStream(System.err); /* null will cause an exception*/
            }                                          /* in the PrintWriter.        */
            else{
                systemOut.setSystemStream(null); 
                systemErr.setSystemStream(null); 
            }
            
            System.setOut(systemOut);       
            System.setErr(systemErr);       

        } catch ( UnsupportedEncodingException e ) {
            Logging.logp(_logger, Level.WARNING, CLAZZ_NAME, "setLogFIles", Messages.getString("warn.setup.logfile"), e);
        }
        
        Logging.exiting(_logger, CLAZZ_NAME, "setLogFIles");
    }

    /**
     * pause the launcher as long as the specified pause arg is 
     * present and the debug flag is set; also the user can dump
     * the system properties and/or the command-line arguments
     * to the console  
     * @param args
     */
    private static final void pauseBeforeLaunch(String[] args) {
        // All four must hold: not a restart, and -debug, -console and -pb4l/-pausebeforelaunch
        // were all given.
        if ( !getIsRestart() && getDebug() && getConsole() && getPauseBeforeLaunch() ) {
            try {
                System.err.println(Main.class.getName() + ".main(): hit <return> to continue launching ...");
                String s = null;
                LineNumberReader lineReader = null;
                // A line starting with q exits with status 0; env and args print to System.err and
                // prompt again; end of input or any other line, an empty one included, continues
                // the launch.
                do {
                    // A new reader wraps System.in on each pass.
                    lineReader = new LineNumberReader(new InputStreamReader(System.in));
                    s = lineReader.readLine();
                    if (s==null) {
                        break;
                    }
                    if (s!=null && s.toLowerCase().startsWith("q")) {
                        System.exit(0);
                    }
                    if (s!=null && s.toLowerCase().equals("env")) {
                        System.err.println("\n--------System Properties--------");
                        dumpSysProps();
                        System.err.println();
                        s = null;
                    }
                    if (s!=null && s.toLowerCase().equals("args")) {
                        System.err.println("\n--------Command-line Arguments--------");
                        for ( int i = 0; i < args.length; i++) {
                            System.err.println("args[" + i + "] = " + args[i]);
                        }
                        s = null;
                    }
                } while (s==null);
            } catch (IOException e) {
                // throw it away
            }
        }
    }

    /**
     * execution entry point for this launcher
     * @param args
     * @return always 0
     */
    public int run(String[] args) {
        // main usually ends the VM through System.exit, so this returns 0 only when main returns,
        // for example with -noExit or after a caught failure.
        main(args);
        return 0;
    }
    
    /**
     * execution entry point for this launcher
     */
    public static void main( String[] args ) {        
        final String methodName = "main";
        try {
            // preProcessArgs must run first: it sets the workspace and debug flags and exits when
            // -data is missing, before any logger exists.
            String[] params = preProcessArgs(args);
            _logger = Logging.getLogger(PKG);
            
            // reset default locale to no_NO if the system has set the default country to Norway
            if (Locale.getDefault().getCountry().equalsIgnoreCase("NO")) {
                // Any default locale whose country is NO is replaced by language no with country
                // NO.
                Locale.setDefault(new Locale("no", "NO"));
            }

            // Sets os, arch, configuration, locale and bidi; the getOS calls below depend on -os
            // having been parsed here.
            params = processArgs(params);
            
            // Receives the original args, so the args dump still shows the flags that
            // preProcessArgs blanked.
            pauseBeforeLaunch(args);

            Logging.entering(_logger, CLAZZ_NAME, methodName, args);

            // Runs before startLaunch hands control to the Equinox launcher, so osgi.install.area
            // is already set by then.
            fixOsgiInstallArea();
            
            if ( getOS().equals("win32") ) {
                // On win32 the pipe server must be verified as running before anything else
                // happens; failure ends the VM with status 0.
                pserver = PipeServer.getInstance();
                pserver.startPipeServer();

                if (!Boolean.valueOf(pserver.verifyServerIsUp())) {
                    Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, methodName, Messages.getString("err.pipe.server.verify"));
                    System.exit( 0 );
                }
            }
            
            // Daemon mode ends the VM in the finally block whether forwarding succeeded, failed or
            // threw, so no local platform is started.
            if (isUseDaemon() && !getOS().equals("win32")) {
                try {
                    if( sendParamsToDaemon( params ) ) {
                        Logging.logp(_logger, Level.FINE, CLAZZ_NAME, methodName, "sent args to running platform, now exiting");
                    }
                } catch (Exception e) {
                    Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, methodName, Messages.getString("warn.send.args.to.platform"), e);
                } finally{
                    System.exit( 0 );
                }
            }
            
            // Stored for getRestartArgs, which passes it as -rcp_old_pid.
            PID = getMainProcessPID(); 
            
            boolean launch;
            // A lock that cannot be deleted ends the VM with status 0, and nothing is launched.
            if (unlockWorkspace(getMainWorkspace())) {
                launch = true;
                Logging.logp(_logger, Level.FINEST, CLAZZ_NAME, methodName, "the workspace is unlocked, start a new process");
            } else {
                launch = false;
                Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, methodName, Messages.getString("err.process.locked"));
                System.exit( 0 );
            } 
            
            if ( launch ) 
            {
                //setup log files for system out and system err
                setLogFiles();
                
                try {
                    // Throwables from the platform run are logged here rather than reaching the
                    // outer handler.
                    startLaunch(params);
                } catch( Throwable t ) {
                    Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, methodName, Messages.getString("err.from.start.launch"), t);   
                }
            }
        } catch (Throwable t1) {
            // If logging itself fails, the error falls back to rcplauncher_log.
            try {
                Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, methodName, Messages.getString("err.from.main.launch"), t1);   
            } catch (Exception e) {
                e.printStackTrace();
                String mesg = PKG + ".main(): ";
                rcplauncher_log(mesg + t1.toString() + "\n", t1);
            }             
        } 
    }

    private static void rcplauncher_log(String mesg, Throwable t) {
        PrintWriter logStream = null;
        File wrkspace = getMainWorkspace();
        try {
            // Without a workspace the original throwable is rethrown into the catch below, so the
            // message still reaches System.err.
            if ( wrkspace == null ){
                throw t;
            }
            File logDir = new File(wrkspace, "logs");
            File logFile = new File(logDir, "rcplauncher.log");
            // Appends to <workspace>/logs/rcplauncher.log with auto-flush; the logs directory is
            // not created here, and any failure, including a missing directory, falls back to
            // System.err.
            logStream = new PrintWriter (new FileWriter(logFile.getCanonicalPath(), true), true);
            logStream.println(mesg);
            t.printStackTrace(logStream);
        } catch ( Throwable t2){
            System.err.println(PKG + ".rcplauncher_log():" + "exception while creating log stream: " + t2);
            System.err.println(mesg);
            t.printStackTrace();
        }
    }
    
    private static void fixOsgiInstallArea() {
    	//fix install area path so to be compatible with what equinox is expecting
    	String rootdir = System.getProperty("rcp.osgi.install.area");
    	// Nothing changes when rcp.osgi.install.area is unset.
    	if (rootdir==null) {
    		return;
    	}
    	File f = new File(rootdir);
    	URL url = null;
    	String h = null;
    	try {
			// The canonical path removes . and .. parts before conversion, and File.toURL adds a
			// trailing slash for an existing directory, so /opt/app/../rcp becomes file:/opt/rcp/.
			h = f.getCanonicalPath();
			File hf = new File(h);
			url = hf.toURL();
		} catch (IOException e) {
			// On failure osgi.install.area is left as it was.
			Logging.logp(_logger, Level.SEVERE, CLAZZ_NAME, "fixOsgiInstallArea", Messages.getString("err.from.process.args"), e);
			return;
		}
        System.setProperty("osgi.install.area", url.toString());
    }
    
    /**
     * prints system properties to the console
     */
    private static void dumpSysProps() {
        // Prints each key and value to System.err; the casts assume every key and value is a
        // String.
        Properties p = System.getProperties();
        Iterator it = p.keySet().iterator();
        while( it.hasNext() ){
            String key = (String)it.next();
            String val = (String)p.get(key);
            System.err.println(key + " = " + val);
        }
    }
  
    private static boolean performWriteTest(File file){
        File f = null;
        FileOutputStream fos = null;
        boolean canWrite = true;
        try {
		    // Opening the stream creates or truncates tmp.txt in the directory, and any exception
		    // means not writable; the file is deleted afterwards whatever the outcome.
		    f = new File(file, "tmp.txt");
		    fos = new FileOutputStream(f);
		} catch (Exception e) {
		    canWrite = false;
		}finally {
		    if (fos!=null) {
		        try {
		            fos.close();
		        } catch (IOException e) {}
		    }
		}
        try {
		    if (f!=null) {
		        f.delete();
		    }
		} catch (Exception e) {}
        return canWrite;
        
    }
    
    private static final File getRCPInstallPropFile() {
        if (installPropFile == null) {
            // Cached on the first call; a null configuration at that time makes the path relative
            // to the working directory.
            installPropFile = new File(getMainConfiguration(), INSTALL_PROPERTIES);
        }
        return installPropFile;
    }
   
    /**
     * Set by main on win32 only; startLaunch calls PipeServer.destroyInstance after the platform
     * returns.
     */
    private static PipeServer pserver = null;
}
