/*
 * Starts the client as a platform application and decides whether this VM should run the
 * workbench, quit, or ask the launcher to start a new VM. run checks the JVM vendor and version,
 * runs the license check on Linux, and on a first launch picks a launch-log directory and tests
 * the single-instance file lock. It also runs migrators and checks the native library path,
 * collecting needed VM options in the static s_vmArgs list. If any of these require a new VM,
 * rebuildCommandLine and updateArgs merge that list into the launcher's command line and run
 * returns EXIT_RELAUNCH. Otherwise it loads properties, sets up logging and the display, and runs
 * the workbench; its finally block tears everything down in a fixed order and releases the lock
 * taken when the object was constructed.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.ProcessOutputWatcher;
import com.ibm.rcp.lifecycle.application.BundleControl;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;

public class RTCApplication implements IPlatformRunnable {

	/**
	 * Holds an exclusive OS file lock on Sametime.lck in the instance area for the life of the
	 * application. The constructor blocks for at most about four seconds while a helper thread
	 * tries to lock. hasLock then reports the outcome, and close releases the lock only if it was
	 * obtained.
	 */
	private static class ApplicationFileLock {
		
		/**
		 * Runs the blocking FileChannel.lock() off the constructing thread, so that a lock held by
		 * another process cannot hang startup; the constructor can interrupt it, which ends the
		 * wait with an exception handled in the catch below.
		 */
		class LockThread extends Thread {
			
			String filePath;
			
			public LockThread(String path) {
				this.filePath = path;
			}
			
			public void run() {
		
				try {
					
					// Cleared first so that any failure before the lock is taken leaves hasLock
					// false.
					m_lockObtained = false;
					
					// Ensure that the directory exists.
					int lastSlash = filePath.lastIndexOf("/");
					if (lastSlash > 0) {
						String dirPath = filePath.substring(0, lastSlash);
						File dir = new File(dirPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
					}
					
					// Attempt to lock the file.
					m_stream = new FileOutputStream(filePath);
					m_fileChannel = m_stream.getChannel();
					// Blocks until no other process holds a lock on the file. The stream and
					// channel must stay open, because closing them would drop the lock.
					m_fileLock = m_fileChannel.lock();
					
					// The lock was obtained.
					m_lockObtained = true;
				}
				catch (Throwable t1) {
					// The failure's stack trace goes to st.err in the temp directory, replacing
					// any earlier copy, and is then logged through the static class logger.
					PrintStream ps = null;
					try {
						String tmpDir = System.getProperty("java.io.tmpdir");
						tmpDir = tmpDir.replace('\\', '/');
						if (tmpDir.endsWith("/")) {
							tmpDir = tmpDir.substring(0, tmpDir.length() - 1);
						}
						ps = new PrintStream(new FileOutputStream(tmpDir + "/st.err"));
					}
					catch (Throwable t2) {
						ps = null;
					}
					if (ps != null) {
						t1.printStackTrace(ps);
						ps.close();
					}
					// The application lock could not be obtained.
					m_lockObtained = false;
					// Closing the stream gives up the partly opened file; m_stream is nulled so
					// later code does not reuse it.
					if (m_stream != null) {
						try {
							m_stream.close();
							m_stream = null;
						}
						catch (Throwable t2) {
							// Ignore.
						}
					}
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, t1.getMessage(), t1);
					}
				}
			}
		}
		
		private static final String LOCK_FILE_NAME = "Sametime.lck";
		
		/**
		 * m_stream, m_fileChannel and m_fileLock are written by LockThread and read later by
		 * close; they stay open while the lock is held.
		 */
		private FileOutputStream m_stream;
		
		private FileChannel m_fileChannel;
		private FileLock m_fileLock;
		
		/**
		 * Set by LockThread; it is true only after lock() has returned.
		 */
		private boolean m_lockObtained;
		
		/**
		 * Derives the lock path from osgi.instance.area, or "." if unset. Example on Windows:
		 * "file:/C:/ws/" gives URL path "/C:/ws/", the leading slash is dropped because index 2 is
		 * ':', and the path becomes "C:/ws/Sametime.lck".
		 */
		ApplicationFileLock() {
			
			String instanceArea = System.getProperty(SYSTEM_PROPERTY_INSTANCE_LOCATION, ".");
			if (instanceArea.startsWith("file:")) {
				try {
					java.net.URL instanceURL = new java.net.URL(instanceArea);
					instanceArea = instanceURL.getPath();
				}
				catch (Throwable t) {
					// If the value does not parse as a URL, only the five-character "file:" prefix
					// is removed.
					instanceArea = instanceArea.substring(5);
				}
			}
			if (System.getProperty(SYSTEM_PROPERTY_OS_NAME).toLowerCase().startsWith("win")) {
				// The length guard ensures that characters 0 and 2 exist before they are read.
				if (instanceArea.length() > 3) {
					char char1 = instanceArea.charAt(0);
					if (char1 == '\\' || char1 == '/') {
						char char3 = instanceArea.charAt(2);
						if (char3 == ':') {
							instanceArea = instanceArea.substring(1);
						}
					}
				}
			}
			instanceArea = instanceArea.replace('\\', '/');

			String filePath;
			if (instanceArea.endsWith("/")) {
				filePath = instanceArea + LOCK_FILE_NAME;
			}
			else {
				filePath = instanceArea + "/" + LOCK_FILE_NAME;
			}
			
			// Perform the lock attempt on a separate thread.
			LockThread lockThread = new LockThread(filePath);
			
			// Start the thread.
			lockThread.start();
			
			// Wait a few seconds for the thread to complete.
			int loopCount = 30;
			// 30 rounds of 100 ms give the lock thread about three seconds.
			while (lockThread.isAlive() && loopCount > 0) {
				--loopCount;
				try {
					Thread.sleep(100);
				}
				catch (Throwable t) {
					// Ignore.
				}
			}
			// Ensure that by now the thread has finished.
			if (lockThread.isAlive()) {
				// After the interrupt, up to 10 more rounds of 100 ms let the thread reach its
				// catch block and reset the flag.
				lockThread.interrupt();

				// Wait for the thread to complete.
				loopCount = 10;
				while (lockThread.isAlive() && loopCount > 0) {
					--loopCount;
					try {
						Thread.sleep(100);
					}
					catch (Throwable t) {
						// Ignore.
					}
				}
			}
		}
		
		public boolean hasLock() {
			return m_lockObtained;
		}
		
		/**
		 * Releases the lock before closing the channel; nothing is done when the lock was never
		 * obtained.
		 */
		void close() {
			if (m_lockObtained) {
				if (m_fileLock != null) {
					try {
						m_fileLock.release();
					}
					catch (Throwable t) {
						// Ignore.
					}
				}
				if (m_fileChannel != null) {
					try {
						m_fileChannel.close();
					}
					catch (Throwable t) {
						// Ignore.
					}
				}
			}
		}
	}
	
	/**
	 * One VM option to merge into the relaunch command. For -D and -X options, name holds the
	 * whole prefix up to and including '=' or ':' and value follows it directly; see updateArgs.
	 */
	private static class NameValuePair {
		String name;
		String value;
		public NameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}
	
	/**
	 * Accepts files whose name begins with the given prefix; getLatestPluginName uses it to match
	 * plugin directories by base name.
	 */
	private static class Filter implements FileFilter {
		private final String m_prefix;

		public Filter(String prefix) {
			m_prefix = prefix;
		}

		public boolean accept(File aFile) {
			boolean result = false;
			if (aFile.getName().startsWith(m_prefix)) {
				result = true;
			}
			return result;
		}
	}

	/**
	 * Platform line separator; commandDisplayForm puts it in place of the '\n' separators of a
	 * rebuilt command line.
	 */
	public static final String s_nl = System.getProperty("line.separator");

    private static final String LEFT_TO_RIGHT = "ltr";
    private static final String RIGHT_TO_LEFT = "rtl";
    /**
     * Launcher argument whose next argument, "ltr" or "rtl", selects the UI direction.
     */
    private static final String ORIENTATION_COMMAND_LINE = "-dir";
    private static final String ORIENTATION_PROPERTY = "eclipse.orientation";
    private static final String NL_USER_PROPERTY = "osgi.nl.user";
	
	/**
	 * Names of the launch switches read by run and checkLibraryPath; each is compared against
	 * "true".
	 */
	public static final String SYSTEM_PROPERTY_SLEAK = "ICT.sleak";
	public static final String SYSTEM_PROPERTY_RELAUNCHED = "ICT.relaunched";
	public static final String SYSTEM_PROPERTY_LAUNCH_DEBUG = "ICT.launchDebug";
	public static final String SYSTEM_PROPERTY_LAUNCH_LOG_DIR = "ICT.launchLogDir";
	public static final String SYSTEM_PROPERTY_CAPTURE_MESSAGE_STATS = "ICT.msgStats";
	public static final String SYSTEM_PROPERTY_SEARCH_NOTES = "ICT.searchNotes";
	public static final String SYSTEM_PROPERTY_LINUX_WATCH_UNINSTALL = "ICT.linuxWatchUninstall";
	public static final String SYSTEM_PROPERTY_INSTALL_LOCATION = "osgi.install.area";
	public static final String SYSTEM_PROPERTY_INSTANCE_LOCATION = "osgi.instance.area";
	public static final String SYSTEM_PROPERTY_VM = "eclipse.vm";
	public static final String SYSTEM_PROPERTY_VM_ARGS = "eclipse.vmargs";
	public static final String SYSTEM_PROPERTY_COMMANDS = "eclipse.commands";
	public static final String SYSTEM_PROPERTY_EXIT_CODE = "eclipse.exitcode";
	public static final String SYSTEM_PROPERTY_EXIT_DATA = "eclipse.exitdata";
    public static final String SYSTEM_PROPERTY_JAVA_LIBRARY_PATH = "java.library.path";
    
    public static final String SYSTEM_PROPERTY_OS_NAME                = "os.name";
	public static final String SYSTEM_PROPERTY_USER_HOME              = "user.home";
	public static final String SYSTEM_PROPERTY_TEMP_DIR               = "java.io.tmpdir";
	
	/**
	 * Option prefix used as a NameValuePair name; the value is appended right after the colon.
	 */
	public static final String OPTION_BOOTCLASSPATH_APPEND = "-Xbootclasspath/a:";
	/**
	 * Marker in eclipse.commands; getSametimeLaunchCommand takes the next non-blank line as the
	 * launcher path.
	 */
	public static final String OPTION_LAUNCHER             = "-launcher";

	public static final String DIR_PLUGINS                 = "plugins";
	public static final String DLL_NOTES                   = "nlsxbe.dll";
	

    public static final String VALUE_TRUE              = "true";
	public static final String VALUE_FALSE             = "false";
    
	public static final String VENDOR_IBM_START = "IBM";
	/**
	 * Compared with startsWith against java.vm.vendor on Mac, including the quotation marks.
	 */
	public static final String VENDOR_APPLE_START = "\"Apple Computer, Inc.\"";
	
	public static final String PROP_IS_REDIRECTING_OUTPUT = "com.ibm.collaboration.realtime.redirectingOutput";

	/**
	 * Filled during the first launch by checkLibraryPath, checkBootClasspath and run, and read by
	 * rebuildCommandLine; entries are applied in insertion order.
	 */
	private static ArrayList s_vmArgs  = new ArrayList();
	private static ArrayList s_cmdArgs = new ArrayList();

	/**
	 * Written by run to both web container port properties before the workbench starts.
	 */
	public static final int DEFAULT_SERVER_PORT = 59449;

	/**
	 * Class logger used where m_logger may not exist yet: the JVM check and the lock thread.
	 */
	private static final Logger logger = Logger.getLogger(RTCApplication.class.getName());

	
	/**
	 * Stays null until run creates the launch log; every use is null-checked, so messages logged
	 * earlier are dropped.
	 */
	private Logger m_logger = null;
	private FileHandler m_loggerHandler = null;
	
	/**
	 * Set when the VM must be restarted with changed options; checked by run once the first-launch
	 * checks are done.
	 */
	private boolean m_needRestart = false;
	private boolean m_isWindows = false;
	private boolean m_isLinux = false;
	private boolean m_isMac = false;
	
	/**
	 * Exit value of the last executeExternalCommand, or -999 when starting or watching the process
	 * threw.
	 */
	private int m_externalCommandRc;
	
	/**
	 * Set through setNeedRelaunch and read only when the workbench returns RETURN_RESTART.
	 */
	private boolean m_NeedRelaunch = false;
	
	private static RTCApplication rtcApp;

	/**
	 * Initialized during construction, so creating an RTCApplication can block for up to about
	 * four seconds while the lock is tried.
	 */
	private final ApplicationFileLock m_fileLock = new ApplicationFileLock();
	
	/**
	 * Created by initializeLogging when output redirection succeeds, and terminated in run's
	 * finally block.
	 */
	private StdOutErrRedirector stdouterrRedirector = null;

	public RTCApplication() {
		// getInstance returns the most recently constructed instance.
		rtcApp = this;
	}
	
	public static RTCApplication getInstance(){
		return rtcApp;
	}

	/**
	 * Returns Integer -1 for an unsupported JVM, EXIT_OK to quit, EXIT_RELAUNCH with
	 * eclipse.exitcode and eclipse.exitdata set when the launcher must start a new VM, or
	 * EXIT_RESTART after a workbench restart.
	 */
	public Object run(Object args) throws Exception {

		m_needRestart = false;

		/*
		 * Before anything else, confirm that we have a valid Java vendor and
		 * version.
		 */
		boolean validVendorAndVersion = false;
		String javaVmVendor = System.getProperty("java.vm.vendor", "unknown");
		int[] vmVersion = parseJavaVmVersion();
		// validJavaVendor reads m_isMac, so the platform flags must be set before the vendor is
		// checked.
		determinePlatform(); // We need to know this early on.
		// Accepts any major version above 1, and 1.5 or later; for 1.4 it requires micro 2 or
		// more. So "1.4.1" is rejected and "1.4.2" and "2.0" pass.
		if (validJavaVendor(javaVmVendor)) {
			/*
			 * At this point we have a supported JVM vendor.
			 */
			if (vmVersion[0] > 1) {
				validVendorAndVersion = true;
			}
			else if (vmVersion[0] == 1) {
				if (vmVersion[1] > 4) {
					validVendorAndVersion = true;
				}
				else if (vmVersion[1] == 4) {
					if (vmVersion[2] >= 2) {
						validVendorAndVersion = true;
					}
				}
			}
		}
		
		// Setting skip.vm.check=true bypasses the rejection.
		if (!validVendorAndVersion && !VALUE_TRUE.equals(System.getProperty("skip.vm.check"))) {
			String fmt = Messages.bad_java;
			String msg = MessageFormat.format(fmt, 
					System.getProperty("java.vm.vendor", "(null)"),
					System.getProperty("java.vm.version", "(null)") );
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, msg);
			}
			// Returned before any launch log exists, so the message reaches only the static
			// logger.
			return new Integer(-1);
		}

		/*
		 * Now that we know we have a valid Java vendor and version, check first
		 * to see if the user has accepted the license yet. If not, we need to
		 * start up the LAP license accept plugin, obtain the result and decide
		 * if we will continue or quit. If the user has already accepted, we
		 * will bypass this step.
		 */
		if (m_isLinux && System.getProperty(SYSTEM_PROPERTY_VM) != null) {
			// Runs only when a launcher supplied eclipse.vm. Example: "file:/opt/st/" becomes
			// "/opt/st/" and the license directory becomes "/opt/st/lap".
			String installPath = System.getProperty(
					SYSTEM_PROPERTY_INSTALL_LOCATION, ".");
			if (installPath.startsWith("file:")) {
				installPath = installPath.substring(5);
			}
			if (!installPath.endsWith("/")) {
				installPath = installPath + "/";
			}
			String licensePath = installPath + "lap";
			
			/*
			 * LAP is also given the instance area directory.
			 */
			String userDir = System.getProperty("osgi.instance.area", ".");
			// The user directory is passed without its "file:" prefix or trailing slash.
			if (userDir.startsWith("file:")) {
				userDir = userDir.substring(5);
			}
			if (userDir.endsWith("/")) {
				userDir = userDir.substring(0, userDir.length()-1);
			}

			LapInvoker lapInvoker = new LapInvoker(licensePath, userDir);
			// 9 is the only value that lets startup continue. The 1000 sentinel stays if invoke
			// throws, which makes the application exit.
			int lapResult = 1000;
			if (lapInvoker.alreadyAccepted()) {
				lapResult = 9;
			}
			else {
				try {
					lapResult = lapInvoker.invoke();
				} catch (Throwable t) {
					// On the first call of run, m_logger is still null here, so this warning and
					// the one below are not recorded.
					if (m_logger != null) {
						if (m_logger.isLoggable(Level.WARNING)) {
							m_logger.log(Level.WARNING, t.getMessage(),t);
						}
					}
				}
			}
			
			if (lapResult != 9) {
				if (m_logger != null) {
					if (m_logger.isLoggable(Level.WARNING) ) {
							m_logger.log(Level.WARNING, "Failed to validate license acceptance; exiting");
					}
				}
				// Quits normally rather than with an error code.
				return IPlatformRunnable.EXIT_OK;
			}			
		}

		// ICT.relaunched=true is added to the new VM's options whenever a relaunch is requested,
		// so the relaunched VM skips the first-launch checks, including the lock test.
		String propRelaunched = System.getProperty(SYSTEM_PROPERTY_RELAUNCHED, VALUE_FALSE);
		
		if (!propRelaunched.equals(VALUE_TRUE)) {
				
			/*
			 * Obtain the parent directory to write log files to.
			 */
			String basePath = null;
			// The log directory is chosen in this order: ICT.launchLogDir if it exists and is
			// writable, then the workspace when it is a file URL, then user.home, then the temp
			// dir, then ".". Each fallback runs only while basePath is still null.
			String propLogDir = System.getProperty(SYSTEM_PROPERTY_LAUNCH_LOG_DIR);
			if (propLogDir != null) {
				File logDir = new File(propLogDir);
				if (!logDir.exists() || !logDir.canWrite()) {
					String msg = MessageFormat.format(
							Messages.log_directory_not_valid, propLogDir);
					if (m_logger != null) {
						if (m_logger.isLoggable(Level.WARNING)) {
							m_logger.log(Level.WARNING, msg);
						}
					}
				}
				else {
					basePath = propLogDir;
				}
			}
			if (basePath == null) {
				/*
				 * Use the workspace directory for logging purposes.
				 */
				Location wsLocation = Platform.getInstanceLocation();
				URL wsURL = wsLocation.getURL();
				// A workspace URL that is not a file URL leaves basePath null, and the next
				// fallback is tried.
				if (wsURL.getProtocol().equals("file")) {
					/*
					 * Grab the URL location. On Windows, the URL will be in
					 * the form: file:/x:/xxx; on Linux, file:/var/.../
					 */
					basePath = wsURL.getPath();
					/*
					 * There may be a trailing separator. Drop it.
					 */
					if (basePath.endsWith(File.separator)) {
						basePath = basePath.substring(0, basePath.length() - 1);
					}
					/*
					 * On the Windows platform there can be an extra front
					 * slash, so chop this off.
					 */
					if (m_isWindows && basePath.length() > 3) {
						// Example: "/C:/ws" becomes "C:/ws".
						char char3 = basePath.charAt(2);
						if (char3 == ':') {
							char char1 = basePath.charAt(0);
							if (char1 == '/' || char1 == '\\') {
								basePath = basePath.substring(1);
							}
						}
					}
					File baseFile = new File(basePath);
					if (!baseFile.exists()) {
						/*
						 * Ensure that the directories to the workspace are all
						 * created. Don't bother to handle the return result.
						 */
						baseFile.mkdirs();
					}
					
				}
			}
			if (basePath == null) {
				basePath = System.getProperty(SYSTEM_PROPERTY_USER_HOME);
				if (basePath != null) {
					File logDir = new File(basePath);
					if (!logDir.exists() || !logDir.canWrite()) {
						basePath = null;
					}
				}
			}
			if (basePath == null) {
				basePath = System.getProperty(SYSTEM_PROPERTY_TEMP_DIR);
				if (basePath != null) {
					File logDir = new File(basePath);
					if (!logDir.exists() || !logDir.canWrite()) {
						basePath = null;
					}
				}
			}
			if (basePath == null) {
				basePath = ".";
				File logDir = new File(basePath);
				if (!logDir.exists() || !logDir.canWrite()) {
					basePath = null;
				}
			}
			
			if (basePath != null) {
				m_logger = Logger.getLogger(getClass().getPackage().getName());
				m_loggerHandler = 
					new FileHandler(basePath + File.separator + "sametimeLaunch.log", 5000, 3);
				m_loggerHandler.setFormatter(new SimpleFormatter());
				m_logger.addHandler(m_loggerHandler);
				// ICT.launchDebug=true lowers the level to FINE; otherwise only INFO and above are
				// written.
				String propLaunchLog = System.getProperty(SYSTEM_PROPERTY_LAUNCH_DEBUG, VALUE_FALSE);
				if (propLaunchLog.equalsIgnoreCase(VALUE_TRUE)) {
					m_logger.setLevel(Level.FINE);
				}
				else {
					m_logger.setLevel(Level.INFO);
				}
			}
			else {
				// m_logger is only created in the branch above, so on a first call this warning is
				// not recorded.
				if (m_logger != null) {
					if (m_logger.isLoggable(Level.WARNING)) {
						m_logger.log(Level.WARNING, Messages.no_log_directory);
					}
				}
			}

			// Another running instance holds the lock, so this one exits quietly.
			if (!m_fileLock.hasLock()) {
				if (m_logger != null) {
					if (m_logger.isLoggable(Level.WARNING)) {
						m_logger.log(Level.WARNING, LogMessages.RTCApplication_55);
					}
				}
				return IPlatformRunnable.EXIT_OK;
			}
			
	    	/*
	         * Check for any migrator
	         */
			// set flag true to run the migration
			boolean checkMigrators = true;
			if (checkMigrators) {
		        MigrationManager migrationManager = new MigrationManager();
	            if(migrationManager.shouldInvokeMigrators()){
	            	migrationManager.invokeMigrators();
	            	 // A relaunch after migration is requested only when a launcher can perform
	            	 // it.
	            	 if (System.getProperty(SYSTEM_PROPERTY_VM) != null) { 
	 					m_needRestart = true; // relaunch required            		 
	            	 }
	            }
			}

			String vm = System.getProperty(SYSTEM_PROPERTY_VM);
			if (vm == null) {
				if (m_logger != null) {
					if (m_logger.isLoggable(Level.WARNING)) {
						m_logger.log(Level.WARNING, Messages.no_vm_executable);
					}
				}
			}
			else {
				// checkLibraryPath may add -Djava.library.path to s_vmArgs and set m_needRestart;
				// checkBootClasspath currently adds nothing.
				checkLibraryPath();
				checkBootClasspath();
				if (m_needRestart) {
					// The marker is added only when a restart is already pending, so a new VM that
					// needs no relaunch never sees it.
					s_vmArgs.add(new NameValuePair("-D" + SYSTEM_PROPERTY_RELAUNCHED + "=", VALUE_TRUE));
				}
			}
			
		}
		
		if (m_needRestart) {
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.INFO)) {
					m_logger.log(Level.INFO, Messages.will_restart);
				}
			}

			// Never null here, because m_needRestart becomes true only on paths where eclipse.vm
			// is set.
			String newCmdLine = rebuildCommandLine();
			// Exit code 24 goes together with EXIT_RELAUNCH, and the newline-separated command
			// line in eclipse.exitdata tells the launcher how to start the next VM.
			System.setProperty(SYSTEM_PROPERTY_EXIT_CODE, Integer.toString(24));
			System.setProperty(SYSTEM_PROPERTY_EXIT_DATA, newCmdLine);
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.INFO)) {
					m_logger.log(Level.INFO, Messages.restarting_with_command,
							new Object[] {s_nl, s_nl, commandDisplayForm(newCmdLine), s_nl });
					m_loggerHandler.flush();
					m_loggerHandler.close();
				}
			}
			
			return IPlatformRunnable.EXIT_RELAUNCH;
		}
		
		/*
		 * Load the application properties.
		 */
		RTCPropertyManager propMgr = new RTCPropertyManager();
		// Loaded before initializeLogging and loadWorkbenchAdvisor, both of which read
		// RTCPropertyManager.
		propMgr.loadProperties();
		
		initializeLogging();
		
		RTCMainPlugin.getDefault().logBuildInfo();
		
		/*
		 * Remap the Java Virtual Machine timezone IDs.
		 */
		remapJvmTimezones();

		/*
		 * Identify whether the user wants to sleak (adds very large amount of
		 * memory overhead!) and to capture message statistics.
		 */
		Display display;
		boolean runningSleak = false;
		boolean captureStats = false;
		// ICT.msgStats=true enables statistics, which the finally block dumps after two garbage
		// collections.
		String propCaptureStats = System.getProperty(SYSTEM_PROPERTY_CAPTURE_MESSAGE_STATS, VALUE_FALSE);
		if (propCaptureStats.equalsIgnoreCase(VALUE_TRUE)) {
			captureStats = true;
			com.ibm.collaboration.realtime.magiccarpet.MessageEvent.setCaptureStatistics(true);
		}
		/*
		 * Set the HTTP port for the web container.
		 */
		System.setProperty("com.ibm.osg.webcontainer.port", String
				.valueOf(DEFAULT_SERVER_PORT));
		System.setProperty("com.ibm.pvc.webcontainer.port", String
				.valueOf(DEFAULT_SERVER_PORT));
		
		String propRunSleak = System.getProperty(SYSTEM_PROPERTY_SLEAK, VALUE_FALSE);
		// With ICT.sleak=true, a tracking DeviceData makes SWT record each allocated graphics
		// object and its creation stack; dumpObjects reports the leftovers in the finally block.
		if (propRunSleak.equalsIgnoreCase(VALUE_TRUE)) {
			// Create the Sametime Display for use with Sleak.
			DeviceData data = new DeviceData();
			data.tracking = true;
			display = new Display(data);
			Sleak sleak = new Sleak();
			sleak.open();
			runningSleak = true;
		}
		else {
			display = PlatformUI.createDisplay();
		}

		// Close the launch log before entering the workbench.
		if (m_loggerHandler != null) {
			// The launch log is closed here. Later m_logger calls, such as those in
			// loadWorkbenchAdvisor, no longer reach this handler.
			m_loggerHandler.flush();
			m_loggerHandler.close();
		}

		/*
		 * To figure out the orientation of the UI, look at the command line
		 * arguments, then look if orientation of application was already set
		 * by calling code, then look at the default locale.
		 */
		Window.setDefaultOrientation(getDefaultOrientation());
		
		/*
		 * Prepare to start up the Sametime workbench.
		 */
		BundleControl bundleControl = null;
		try {
			
			// The uninstall watcher is on by default on Linux; ICT.linuxWatchUninstall set to any
			// value other than "true" disables it.
			if (m_isLinux) {
				String propWatchUninstall = 
					System.getProperty(SYSTEM_PROPERTY_LINUX_WATCH_UNINSTALL, VALUE_TRUE);
				if (propWatchUninstall.equals(VALUE_TRUE)) {
					// Start the listener that watches for the application being uninstalled.
					LinuxUninstallListener.getInstance();
				}
			}

			// Background jobs wait until the workbench advisor's postStartup resumes them.
			Job.getJobManager().suspend();

			// This application is the client on its own, not inside another host program.
			PlatformUtil.setIsStandalone(true);

			// Start the Service Hub before the workbench.
			ServiceHub.init();

			// Started before the workbench runs and stopped first in the finally block.
			bundleControl = new BundleControl(RTCApplication.class.getName());
			bundleControl.start();

			WorkbenchAdvisor workbenchAdvisor = loadWorkbenchAdvisor();
			
			int returnCode = WorkbenchAdapter.getInstance().run(
					display, workbenchAdvisor);

			// At this point the workbench has ended. Determine what the user has
			// specified to do next.
			if (returnCode == PlatformUI.RETURN_RESTART) {
				/*
				 * If the application had restarted on us, then check if we're
				 * supposed to re-launch.
				 */
				if (m_NeedRelaunch) {
					
					// Relaunches using only the path that follows -launcher in eclipse.commands;
					// without one, a plain restart is returned instead.
					String relaunchCommand = getSametimeLaunchCommand();
					if (relaunchCommand != null) {
						if (m_logger != null) {
							if (m_logger.isLoggable(Level.INFO)) {
								m_logger.log(Level.INFO, LogMessages.RTCApplication_60 + relaunchCommand);
							}
						}
						System.setProperty(SYSTEM_PROPERTY_EXIT_CODE, Integer.toString(24));
						System.setProperty(SYSTEM_PROPERTY_EXIT_DATA, relaunchCommand);
						return IPlatformRunnable.EXIT_RELAUNCH;
					}
					else {
						return IPlatformRunnable.EXIT_RESTART;
					}
				}
				
				// Normal restart condition
				return IPlatformRunnable.EXIT_RESTART;
			}

			return IPlatformRunnable.EXIT_OK;

		} finally {
			// Runs on every return and exception from the try block. The file lock is released
			// last, after the display and the output redirector.
			if (bundleControl != null) {
				bundleControl.stop();
			}

			if (captureStats) {
				// Two collections are run before the statistics are dumped.
				System.gc();
				System.gc();
				MessageEvent.dumpStatistics();
			}
			if (runningSleak) {
				// Only a display created with tracking has object records to dump.
				DeviceData info = display.getDeviceData();
				dumpObjects(info);
			}
			// The display loop ends before the framework stops: the workbench's contexts, disposed
			// as the framework stops, would otherwise wait for this thread, which waits for them.
			display.dispose();
			
			if (stdouterrRedirector != null) {
				stdouterrRedirector.terminate();
			}
			
			if (m_isLinux) {
				LinuxUninstallListener.terminate();
			}
			
			m_fileLock.close();
		}
	}
	
	/**
	 * Scans adjacent argument pairs, stopping one short of the end, so a trailing "-dir" with no
	 * value is ignored. "-dir" matches in any case, but the value must be exactly "rtl" or "ltr".
	 * Example: ["-dir","rtl"] sets eclipse.orientation=rtl and returns RIGHT_TO_LEFT.
	 */
	private int getCommandLineOrientation(String [] commandLineArgs) {
	    // check the command line for "-dir left-or-right"
	    for (int i = 0; i < commandLineArgs.length-1; i++) {
	        if (commandLineArgs[i].equalsIgnoreCase(ORIENTATION_COMMAND_LINE)) {
	            String orientation = commandLineArgs[i + 1];
	            if (orientation.equals(RIGHT_TO_LEFT)) {
	                System.setProperty(ORIENTATION_PROPERTY, RIGHT_TO_LEFT);
	                return SWT.RIGHT_TO_LEFT;
	            }
	            if (orientation.equals(LEFT_TO_RIGHT)) {
	            	System.setProperty(ORIENTATION_PROPERTY, LEFT_TO_RIGHT);
	                return SWT.LEFT_TO_RIGHT;
	            }
	        }
	    }

	    // 0 means no directive was found, so the caller falls through to the next source.
	    return 0;
	}

	private int getSystemPropertyOrientation() {
	    String orientation = System.getProperty(ORIENTATION_PROPERTY);
	    if (RIGHT_TO_LEFT.equals(orientation))
	        return SWT.RIGHT_TO_LEFT;
	    if (LEFT_TO_RIGHT.equals(orientation))
	        return SWT.LEFT_TO_RIGHT;
	    return 0;
	}

	/**
	 * Order of precedence: the command line, then an existing eclipse.orientation property, then
	 * the default locale's language.
	 */
	private int getDefaultOrientation() {
	    String [] commandLineArgs = Platform.getCommandLineArgs();
	    // check for a command line directive
	    int orientation = getCommandLineOrientation(commandLineArgs);
	    if (orientation != 0)
	        return orientation;
	    // check if one was already set as a system property
	    orientation = getSystemPropertyOrientation();
	    if (orientation != 0)
	        return orientation;
	    // now use the default locale
	    return checkCommandLineLocale();
	}

	/**
	 * Returns right-to-left for the default locale's language codes iw, he, ar, fa and ur, and 0
	 * (no direction chosen) for any other language.
	 */
	private int checkCommandLineLocale() {
	    Locale locale = Locale.getDefault();
	    String lang = locale.getLanguage();
	    if ("iw".equals(lang) || "he".equals(lang) || "ar".equals(lang) || "fa".equals(lang) || "ur".equals(lang))
	        return SWT.RIGHT_TO_LEFT;
	    return 0;
	}

	/**
	 * Loads the workbench advisor class named in the application properties
	 * from the plugin named there.
	 *
	 * @return A valid workbench advisor, or null if it could not be loaded.
	 */
	private WorkbenchAdvisor loadWorkbenchAdvisor() {

		WorkbenchAdvisor workbenchAdvisor = null;

		// "unknown" placeholders keep the failure log meaningful if the property lookup itself
		// throws.
		String workbenchAdvisorClass = "unknown";
		String pluginName = "unknown";
		
		try {
			workbenchAdvisorClass = RTCPropertyManager.getProperty("workbenchAdvisor");
			pluginName = RTCPropertyManager.getProperty("workbenchAdvisorPlugin");
			
			String missingProp = null;
			// When both properties are missing, only workbenchAdvisor is reported.
			if (workbenchAdvisorClass == null) {
				missingProp = "workbenchAdvisor";
			}
			else if (pluginName == null) {
				missingProp = "workbenchAdvisorPlugin";
			}
			if (missingProp != null) {
				throw new IllegalStateException("Property " + missingProp + " must be specified in " + 
						"sametime.properties" + ".");
			}
			
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.INFO)) {
					m_logger.log(Level.INFO, NLS.bind(LogMessages.RTCApplication_65,
							workbenchAdvisorClass));
					m_logger.log(Level.INFO, NLS.bind(LogMessages.RTCApplication_67,
							pluginName));
				}
			}
			
			// An uninstalled plugin or an unknown class throws, which the catch below turns into a
			// null return.
			Bundle bundle = Platform.getBundle(pluginName);
			Class clazz = bundle.loadClass(workbenchAdvisorClass);
			// Needs a public no-argument constructor; a class that is not a WorkbenchAdvisor fails
			// the cast and is also caught.
			Object o = clazz.newInstance();
			workbenchAdvisor = (WorkbenchAdvisor) o;

			if (m_logger != null) {
				if (m_logger.isLoggable(Level.INFO)) {
					m_logger.log(Level.INFO, NLS.bind(LogMessages.RTCApplication_69,
							workbenchAdvisor));
				}
			}
			
		} catch (Throwable t) {
			// At SEVERE level the class name and stack trace are logged together; when only
			// WARNING is enabled, a generic line and the exception are logged instead.
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.SEVERE)) {
					m_logger.log(Level.SEVERE, 
							LogMessages.RTCApplication_56 + workbenchAdvisorClass,  
							t);
				}
				else if (m_logger.isLoggable(Level.WARNING)) {
					m_logger.log(Level.WARNING, "Failed to load workbench advisor");
					m_logger.log(Level.WARNING, t.getMessage(), t);
				}
			}
		}

		return workbenchAdvisor;
	}
	
	private void initializeLogging() {
		
		/*
		 * Redirect standard output and error to the log file if configured.
		 */
		boolean isRedirectingOutput = false;
		// Redirection is on unless redirectSystemOutput is false. Output goes to logger.filename
		// (default sametime.log) in the workspace directory.
		boolean redirect = RTCPropertyManager.getPropertyAsBoolean(
				"redirectSystemOutput", true);
		if (redirect) {
			try {
				String logFileName = RTCPropertyManager.getProperty(
						"logger.filename", "sametime.log");
				String configPath = RTCAppUtils.getWorkspaceDir().getAbsolutePath();
				stdouterrRedirector = new StdOutErrRedirector(configPath, logFileName);
				stdouterrRedirector.start();
				// Set only after start() returns; any exception leaves it false and is logged at
				// INFO.
				isRedirectingOutput = true;
			} catch (Exception e) {
				if (m_logger != null) {
					if (m_logger.isLoggable(Level.INFO)) {
						m_logger.log(Level.INFO, LogMessages.RTCApplication_73, e);
					}
				}
			}
		}
		
		/*
		 * This defines the java.util.logging LogManager to use.
		 */
		try {
			// With java.util.logging.config.class set, readConfiguration instantiates
			// RTCLogManager and lets it supply the configuration instead of reading a properties
			// file. The redirect flag is published beforehand as a system property.
			System.setProperty("java.util.logging.config.class", RTCLogManager.class.getName());
			System.setProperty("java.util.logging.manager.altclassloader", "true");
			System.setProperty(PROP_IS_REDIRECTING_OUTPUT, String.valueOf(isRedirectingOutput));
			LogManager logMgr = LogManager.getLogManager();
			logMgr.readConfiguration();
			RTCLogManager rtcLogMgr = RTCLogManager.getInstance();
			// A null instance after configuration is reported at SEVERE.
			if (rtcLogMgr == null) {
				if (m_logger != null) {
					if (m_logger.isLoggable(Level.SEVERE)) {
						m_logger.severe(LogMessages.RTCApplication_77);
					}
				}
			}			
		}
		catch (Exception e) {
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.INFO)) {
					m_logger.log(Level.INFO, LogMessages.RTCApplication_78, e);
				}
			}
		}		
	}

	private void determinePlatform() {
		// Sets at most one flag. Other systems leave all three false, in which case
		// validJavaVendor requires an IBM vendor.
		String osName = System.getProperty(SYSTEM_PROPERTY_OS_NAME).toLowerCase(); 
		if (osName.startsWith("win")) {
		    m_isWindows = true;
		}
		else if (osName.startsWith("linux")) {
			 m_isLinux = true;
		}
		else if (osName.startsWith("mac")) {
			 m_isMac = true;
		}
	}
	
	/**
	 * Windows only. Example: install area "file:/C:/ST/" becomes "C:/ST". If the library path
	 * contains neither "c:/st/native" (compared lowercase with forward slashes) nor "./native",
	 * then "C:/ST/native;" is prepended to the lowercased old path and a relaunch is requested.
	 */
	private void checkLibraryPath() {
		String installPath;
		String libPath = null;

		boolean updateLibPath = false;
		if (m_isWindows) {

			/*
			 * On Windows, ensure that the java.library.path actually
			 * points to the native subdirectory on the installation
			 * path.
			 */
			installPath = System.getProperty(SYSTEM_PROPERTY_INSTALL_LOCATION);
			if (installPath.startsWith("file:")) {
				installPath = installPath.substring(5);
			}
			/*
			 * On the Windows platform there can be an extra front
			 * slash, so chop this off.
			 */
			if (installPath.length() >= 3) {
				char char3 = installPath.charAt(2);
				if (char3 == ':') {
					char char1 = installPath.charAt(0);
					if (char1 == '/' || char1 == '\\') {
						installPath = installPath.substring(1);
					}
				}
			}
			if (installPath.endsWith(File.separator)
					|| installPath.endsWith("/")) {
				installPath = installPath.substring(0,
						installPath.length() - 1);
			}

			if (installPath != null) {
				libPath = System.getProperty(SYSTEM_PROPERTY_JAVA_LIBRARY_PATH);
				if (libPath != null) {
					libPath = libPath.toLowerCase();
					String installPathLower = installPath.toLowerCase();
					String checkPath = libPath.replace('\\', '/');
					int foundIndex = checkPath.indexOf(installPathLower + "/native");
					
					if (foundIndex < 0) {
						// A relative native directory also counts as already present.
						foundIndex = checkPath.indexOf("./native");
					}
					if (foundIndex < 0) {
						updateLibPath = true;
						libPath = installPath + "/native" + File.pathSeparator
								+ libPath;
					}
					else {
						if (m_logger != null) {
							if (m_logger.isLoggable(Level.INFO)) {
								m_logger.log(Level.INFO, Messages.starting_parameters_ok);
							}
						}
					}
				}
				else {
					// With no library path at all, the native directory alone is used.
					updateLibPath = true;
					libPath = installPath + "/native";
				}
				
				/*
				 * If search for notes was requested from the system, then
				 * search the two common Lotus Notes installation
				 * locations for the Notes DLL.
				 */
				String propSearchNotes = System.getProperty(SYSTEM_PROPERTY_SEARCH_NOTES, VALUE_FALSE);
				if (propSearchNotes.equalsIgnoreCase(VALUE_TRUE)) {
					// A Notes directory, when found, goes at the very front of the path. Note that
					// this alone does not set updateLibPath.
					String notesPath = findNotesPath();
					if (notesPath != null) {
						libPath = notesPath + File.pathSeparator + libPath;
						if (m_logger != null) {
							if (m_logger.isLoggable(Level.INFO)) {
								m_logger.log(Level.INFO, LogMessages.RTCApplication_59 + notesPath);
							}
						}
					}
					else {
						if (m_logger != null) {
							if (m_logger.isLoggable(Level.WARNING)) {
								m_logger.log(Level.WARNING, Messages.no_notes_directory);
							}
						}
					}
				}
				
				if (updateLibPath) {
					libPath = libPath.replace('\\', '/');
				}
			}
		}
		
		if (updateLibPath) {
			// Also get rid of any quotation marks inserted previously.
			// These would show up as duplicates when relaunching. 
			int qPos = libPath.indexOf('\"');
			if (qPos >= 0) {
				StringBuffer pathBuffer = new StringBuffer(libPath);
				while (qPos >= 0) {
					pathBuffer.deleteCharAt(qPos);
					qPos = pathBuffer.indexOf("\"", qPos);
				}
				libPath = pathBuffer.toString();
			}
			m_needRestart = true;
			s_vmArgs.add(new NameValuePair("-Djava.library.path=", libPath));
		}
	}

	private void checkBootClasspath() {
	
		/*
		 * No boot classpath additions are currently made.
		 */
		String bootClasspath = null;
		
		// A non-null value would append a -Xbootclasspath/a: option and request a relaunch.
		if (bootClasspath != null) { 
			m_needRestart = true;
			s_vmArgs.add(new NameValuePair(OPTION_BOOTCLASSPATH_APPEND, bootClasspath));
		}
	}

	/**
	 * Locates the name of a plugin with the specified base name within the
	 * plugins directory.
	 * 
	 * @param name
	 *            The plugin to look for. If more than one version of the
	 *            plugin exists, then the last one in sorted order is returned.
	 * @return The actual plugin file name, or null if it wasn't found.
	 */
	private String getLatestPluginName(String name) {

		// "plugins" is resolved against the current working directory. Matches are ordered by
		// File.compareTo, which compares path strings, and the last one is returned.
		String pluginName = null;

		File pluginsDir = new File(DIR_PLUGINS);
		if (pluginsDir.exists() && pluginsDir.isDirectory()) {

			Filter filter = new Filter(name);
			File[] matchingFiles = pluginsDir.listFiles(filter);
			if (matchingFiles.length > 0) {
				sort(matchingFiles);
				pluginName = matchingFiles[matchingFiles.length - 1].getName();
			}

		} else {
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.SEVERE)) {
					m_logger.log(Level.SEVERE, Messages.no_plugins_directory);
				}
			}
		}

		return pluginName;
	}

	/**
	 * Builds a newline-separated command: the VM path, then eclipse.vmargs with s_vmArgs merged
	 * in, then eclipse.commands with s_cmdArgs merged in. Returns null when eclipse.vm is unset.
	 */
	private String rebuildCommandLine() {
		String result = null;
		String vm = System.getProperty(SYSTEM_PROPERTY_VM);
		if (vm != null) {
			StringBuffer resultBuffer = new StringBuffer(500);
			resultBuffer.append(vm);
			resultBuffer.append('\n');
	
			String vmArgs = System.getProperty(SYSTEM_PROPERTY_VM_ARGS);
			if (vmArgs != null) {
				vmArgs = updateArgs(vmArgs, s_vmArgs);
				resultBuffer.append(vmArgs);
			}
	
			String cmds = System.getProperty(SYSTEM_PROPERTY_COMMANDS);
			if (cmds != null) {
				// The leading newline lets updateArgs find the first command token with its '\n' +
				// name pattern.
				cmds = '\n' + cmds;
				cmds = updateArgs(cmds, s_cmdArgs);
				resultBuffer.append(cmds);
			}
			result = resultBuffer.toString();
		}
		return result;
	}

	/**
	 * args holds one token per line. A -D or -X pair is one token (name plus value); other pairs
	 * are a name line followed by a value line. Example: in "\n-Djava.library.path=C:/old\n", pair
	 * ("-Djava.library.path=", "C:/new") moves past the '=' and replaces up to the next '\n',
	 * giving "\n-Djava.library.path=C:/new\n".
	 */
	private String updateArgs(String args, ArrayList newArgs) {
	
		for (int index = 0; index < newArgs.size(); index++) {
			NameValuePair pair = (NameValuePair)newArgs.get(index);
			String arg = pair.name;
			String value = pair.value;
			
			// First see if the arg is already in the string. If not, add it
			// else replace it with the new value.
			int startIndex;
			if (arg.startsWith("-D") || arg.startsWith("-X")) {
				startIndex = args.indexOf('\n' + arg);
			}
			else {
				startIndex = args.indexOf('\n' + arg + '\n');
			}
			// Options not found are put at the front, so in vmargs they land right after the VM
			// path line.
			if (startIndex == -1) {
				if (arg.startsWith("-D") || arg.startsWith("-X")) {
					args = arg + value + '\n' + args;
				}
				else {
					args = arg + '\n' + value + '\n' + args;
				}
			} 
			else {
				if (arg.startsWith("-D") || arg.startsWith("-X")) {
					startIndex += arg.length() + 1;
				}
				else {
					startIndex += arg.length() + 2;
				}
				String beforeValue = args.substring(0, startIndex);
				// The value being replaced must be followed by a newline.
				int endIndex = args.indexOf('\n', startIndex);
				String afterValue = args.substring(endIndex);
				
				args = beforeValue + value + afterValue;
			}
		}
	
		return args;
	}

	/**
	 * Checks each readable root, for example "C:\", for Lotus\Notes and then Program
	 * Files\Lotus\Notes, and returns the first directory that contains nlsxbe.dll. Returns null
	 * when none is found or when not on Windows.
	 */
	private String findNotesPath() {

		String result = null;
		if (m_isWindows) {

			File[] roots = File.listRoots();
			File root;
			File aDir;
			File search;
			for (int index=0; result == null && index < roots.length; index++) {
				root = roots[index];
				if (root.canRead()) {
					aDir = new File(root.toString() + "Lotus\\Notes");
					if (aDir.exists() && aDir.isDirectory()) {
						search = new File(aDir.getPath() + File.separator + DLL_NOTES);
						if (search.exists()) {
							result = aDir.getPath();
						}
					}
					if (result == null) {
						aDir = new File(root.toString() + "Program Files\\Lotus\\Notes");
						if (aDir.exists() && aDir.isDirectory()) {
							search = new File(aDir.getPath() + File.separator + DLL_NOTES);
							if (search.exists()) {
								result = aDir.getPath();
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * objects and errors are parallel arrays filled by a tracking display: errors[i] holds the
	 * allocation stack of objects[i]. Only images are reported, and their stacks go to System.out.
	 */
	private void dumpObjects(DeviceData info) {
		Object[] objects = info.objects;
		if (objects == null) {
			return;
		}

		Error[] errors = info.errors;
		if (objects.length > 0) {
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.WARNING)) {
					m_logger.log(Level.WARNING, "--- Begin dump of remaining SWT objects ---");
				}
			}
			for (int index = 0; index < objects.length; index++) {
				Object anObject = objects[index];
				if (anObject instanceof Image) {
					if (m_logger != null) {
						if (m_logger.isLoggable(Level.WARNING)) {
							m_logger.log(Level.WARNING, objects[index].toString());
						}
					}
					errors[index].printStackTrace(System.out);
				}
			}
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.WARNING)) {
					m_logger.log(Level.WARNING, "--- End dump of remaining SWT objects ---");
				}
			}
		}
	}


	/**
	 * A simple sorting routine to order the array of files.
	 * @param files The files to sort.
	 */
	private static void sort(File[] files) {
		// Bubble sort into ascending File.compareTo order. Each pass moves the largest remaining
		// file to position i, and a pass with no swaps ends the sort early.
		boolean swapped = true;
		int j = 0;
		File tmp;

		for (int i = files.length; swapped && (--i >= 0); ) {
			swapped = false;
			for (j = 0; j < i; j++) {
				if (files[j].compareTo(files[j+1]) > 0) {
					tmp = files[j];
					files[j] = files[j+1];
					files[j+1] = tmp;
					swapped = true;
				}
			}
		}
	}

	/**
	 * Replaces each '\n' with the platform separator for logging. Example with "\r\n": "a\nb"
	 * becomes "a\r\nb". The search restarts after the inserted separator, so its own '\n' is not
	 * matched again.
	 */
	private String commandDisplayForm(String command) {
		
		String result = command;
		/* 
		 * Generate a printable form of the command line, if required.
		 */
		if (!s_nl.equals("\n")) {
			int nlLen = s_nl.length();
			int start = 0;
			int pos = result.indexOf("\n", start);
			while (pos >= 0) {
				result = result.substring(0, pos) + s_nl + 
					result.substring(pos+1);
				start = pos + nlLen;
				pos = result.indexOf("\n", start);
			}
			return result;
		}
		else {
			// No change required.
			return result;
		}
	}
	
	/**
	 * Reads up to three dot-separated numbers from java.vm.version, cutting each at its first '-';
	 * "1.4.2-b28" gives [1,4,2] and an unset property gives [0,0,0]. A non-numeric token stops
	 * parsing, and if the minor number is then 0 the major is zeroed too. Example: "5.x" gives
	 * [0,0,0] and is rejected.
	 */
	private int[] parseJavaVmVersion() {

		int[] vm = new int[3];
		
		String javaVmVersion = System.getProperty("java.vm.version", "0.0.0");

		StringTokenizer tokenizer = new StringTokenizer(javaVmVersion, ".");
		boolean failed = false;
		for (int index=0; !failed && tokenizer.hasMoreTokens() && index<3; index++) {
			String aToken = tokenizer.nextToken();
			try {
				String[] parts = aToken.split("-");
				vm[index] = Integer.parseInt(parts[0]);
			}
			catch (NumberFormatException e) {
				failed = true;
				vm[index] = 0;
			}
		}

		if (failed && vm[1] == 0) {
			vm[0] = 0;
		}
		
		return vm;
	}
	
	/**
	 * On Mac the vendor must begin with the quoted Apple string; on every other platform it must
	 * begin with "IBM".
	 */
	private boolean validJavaVendor(String vendor) {
		boolean validVendor = false;
		if (m_isMac) {
			if (vendor.startsWith(VENDOR_APPLE_START)) {
				validVendor = true;
			}
		}
		else {
			if (vendor.startsWith(VENDOR_IBM_START)) {
				validVendor = true;
			}
		}
		
		return validVendor;
	}

	/**
	 * Runs command with args as separate argv entries. It returns the captured standard output
	 * when the exit value is 0 and the error output otherwise, or null with rc -999 when anything
	 * throws.
	 */
	private String executeExternalCommand(String command, String[] args) {
		
		String result = null;

		try {
			String[] cmdAndArgs = new String[args.length + 1];
			cmdAndArgs[0] = command;
			for (int index=0; index<args.length; index++) {
				cmdAndArgs[index+1] = args[index];
			}
			
			StringWriter outStringWriter = new StringWriter(200);
			PrintWriter outWriter = new PrintWriter(outStringWriter);
			StringWriter errStringWriter = new StringWriter();
			PrintWriter errWriter = new PrintWriter(errStringWriter);

			Process proc = Runtime.getRuntime().exec(cmdAndArgs);
		
			ProcessOutputWatcher watcher = new ProcessOutputWatcher(proc, outWriter, errWriter);
			watcher.watch();
			
			m_externalCommandRc = watcher.exitValue();
			
			if (m_externalCommandRc == 0) {
				result = outStringWriter.toString();
			}
			else {
				result = errStringWriter.toString();
			}

		}
		catch (Throwable t) {
			m_externalCommandRc = -999;
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.WARNING)) {
					m_logger.log(Level.WARNING, t.getMessage(),t);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Creates a temporary Display to test the embedded browser and disposes it before returning.
	 * When the check fails with an SWTError, it shows a platform-specific error dialog on Linux or
	 * Windows. An exception thrown during the check is only logged, and result keeps its previous
	 * value.
	 */
	private boolean checkBrowserWidget() {
		boolean result = true;
		Shell shell = null;
		Display display = null;
		Throwable t = null;
		
		try {
			display = new Display();
			if (display != null) {
				// Check that the embedded browser can be created.
				result = Browser.checkBrowserWidget(display);
				if (result == false) {
					t = Browser.getCheckBrowserWidgetException();
				}
				else if (m_logger != null) {
					if (m_logger.isLoggable(Level.FINE)) {
						m_logger.log(Level.FINE, LogMessages.RTCApplication_58 +
								Browser.getRealBrowserClass().getName());
					}
				}
			}
			else {
				result = false;
			}
		}
		catch (Throwable t2) {
			if (m_logger != null) {
				if (m_logger.isLoggable(Level.WARNING)) {
					m_logger.log(Level.WARNING, t2.getMessage(),t2);
				}
			}
		}
		if (!result && t != null) {
			if (t instanceof SWTError) {
				if (display != null) {
					shell = new Shell(display);
				}
				if (shell != null) {
					String msg = null;
					if (m_isLinux) {
						msg = Messages.no_embedded_browser_linux;
					}
					else if (m_isWindows) {
						msg = Messages.no_embedded_browser_windows;
					}
					if (msg != null) {
					
						if (m_logger != null) {
							if (m_logger.isLoggable(Level.SEVERE)) {
								m_logger.log(Level.SEVERE, msg.replace('\n', ' '));
							}
							else if (m_logger.isLoggable(Level.WARNING)) {
								m_logger.log(Level.WARNING, msg);
							}
						}

						MessageDialog.openError(shell, null, msg);
					}
				}
			}
			else {
				if (m_logger != null) {
					if (m_logger.isLoggable(Level.WARNING)) {
						m_logger.log(Level.WARNING, t.getMessage(),t);
					}
				}
			}
		}
		if (shell != null) {
			shell.dispose();
			shell = null;
		}
		if (display != null) {
			display.dispose();
			display = null;
		}
		
		return result;
	}
	
	/**
	 * Read by run only when the workbench ends with RETURN_RESTART, to choose between a relaunch
	 * through the launcher and a plain restart.
	 */
	public void setNeedRelaunch(boolean needRelaunch) {
		m_NeedRelaunch = needRelaunch;
	}
	
	/**
	 * Splits eclipse.commands on newlines and carriage returns, trims each token and skips blank
	 * ones, then returns the first token after "-launcher". Example:
	 * "-os\nwin32\n-launcher\nC:\\st\\st.exe" gives "C:\\st\\st.exe". Returns null when there is
	 * no such token.
	 */
	private String getSametimeLaunchCommand() {
		String launchCommand = null;
		String eclipseCommands = System.getProperty(SYSTEM_PROPERTY_COMMANDS);
		if (eclipseCommands != null) {
			boolean foundLauncherOption = false;
			StringTokenizer tokenizer = new StringTokenizer(eclipseCommands, "\n\r");
			while (launchCommand == null && tokenizer.hasMoreTokens()) {
				String aToken = tokenizer.nextToken().trim();
				if (aToken.length() > 0) {
					if (foundLauncherOption) {
						launchCommand = aToken;
					}
					else if (aToken.equals(OPTION_LAUNCHER)) {
						foundLauncherOption = true;
					}
				}
			}
		}
		return launchCommand;
	}

	private void remapJvmTimezones() {
		
		RTCAppUtils.remapJvmTimezones();
	}
}
