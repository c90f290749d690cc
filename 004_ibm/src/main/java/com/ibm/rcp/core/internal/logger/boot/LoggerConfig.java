package com.ibm.rcp.core.internal.logger.boot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.LogManager;

/**
 * Builds the java.util.logging configuration from rcpinstall.properties or built-in defaults and
 * pushes it into the LogManager. All state is static, so the last constructed instance wins.
 */
public class LoggerConfig {
	private static boolean rcpDaemonLaunch;

	/**
	 * Configuration set up.
	 */
	public LoggerConfig() {
		if(DEBUG) {
			ERR.println("Enter LoggerConfig"); //debug
		}
		// check to see if we launched with -console	
		consoleEnabled = Boolean.getBoolean("-console");
		
		if(!consoleEnabled) {		
			String commands = System.getProperty("eclipse.commands", null);
			if(commands != null && commands.indexOf("-console")>=0) {
				consoleEnabled = true;
			}
		}
		
		if(DEBUG && consoleEnabled) {
			ERR.println("Launched with -console");
		}
		
		// Check to see if we are using rcpDaemon
		rcpDaemonLaunch = Boolean.getBoolean("-useDaemon");
		if (DEBUG) if (rcpDaemonLaunch) ERR.println("This is an rcpDaemon Launch");

		// clean out properties
		initProps.clear();
		
		//load overrides from rcpinstall.properties in location
		if(!loadOverrides()) {
			// If there is no rcpinstall.properties, use the defaults. 
			loadHandlerDefaults();
			// Defaults are applied only when no override file was loaded. A loaded file therefore
			// replaces them wholesale, and any key it lacks falls back to the getter defaults
			// below.
			loadLoggerDefaults();
		}

		// Must run after the properties are filled, because it rewrites the handlers and then
		// resets the LogManager with them.
		initLoggerProperties();
		if(DEBUG) {
			ERR.println("Exiting LoggerConfig<init>"); //debug
		}
	}
	
	/**
	 * Load overrides from the RCP Install Properties file.
	 * 
	 * If the rcp install properties are loaded, return true, 
	 * otherwise return false.
	 * 
	 * @return true if the file was loaded, false if otherwise.
	 */
	private boolean loadOverrides() {
		boolean result = true;

		// Lookup order is the system property file, then rcp.data/.config, then the OSGi instance
		// area/.config, then the Logger plug-in folder.
		String osgiInstance = null;
		File systemFile = null;
		
		if(DEBUG) {
			ERR.println(rcpData + " = RCP Data"); /* debug */
		}
		
		// See if we have a system property override
		String systemConfig = System.getProperty("com.ibm.rcp.core.logger.boot.config.file");
		if (systemConfig != null) {
			systemFile = new File(systemConfig);
			if(DEBUG) {
				ERR.println("Override Config File = " + systemFile); /* debug */
			}
		}
		
		// Look for the default in the RCP DATA area. 
		if (systemFile == null && rcpData != null) {
			systemFile = new File(rcpData + File.separator + ".config" + File.separator + SYSTEM_CONFIG_FILE);
			if(DEBUG) {
				ERR.println("Default Config File = " + systemFile); /* debug */
			}
		}
		
		// Without rcpData, look in the OSGi instance area
       if(systemFile == null) {
    	    try {
    	    	osgiInstance = new URL(System.getProperty("osgi.instance.area")).getFile();
    	    	if(osgiInstance!=null) {
    				systemFile = new File(osgiInstance + File.separator + ".config" + File.separator + SYSTEM_CONFIG_FILE);
    				if(DEBUG) {
    					ERR.println("Default Config File = " + systemFile); /* debug */
    				}	    			
    	    	}
    	    } catch(MalformedURLException ignored) {
    	    	// ignored. 
    	    }
        }
		
		// If it STILL wasn't found, look in the Logger plug-in folder.
		if (systemFile == null || !systemFile.exists()) {
			// A candidate that does not exist, including one named by the system property, falls
			// through to the plug-in folder.
			systemFile = new File(getLoggerPluginPath() + File.separator + SYSTEM_CONFIG_FILE);
			if(DEBUG) {
				ERR.println("Override Config File = " + systemFile); /* debug */
			}
		}

		FileInputStream fileStream = null; //this is the input stream from which we will load the properties
		try{
			if(systemFile.exists()) {
				try {
					fileStream = new FileInputStream(systemFile);
					initProps.load(fileStream);
				} catch(Exception ignored) {
					if(DEBUG) {
						ERR.println("Override file " + systemFile + " not loaded");
					}
					// If loading fails, the constructor then puts the defaults over whatever keys
					// were read before the failure.
					result = false;
				}
			} else {
				// no file
				if(DEBUG) {
					ERR.println("No Override file. Using defaults"); /* debug */
				}
				result = false;
			}
		}
		finally {
			if(fileStream != null) {
				try{fileStream.close();}catch(IOException ignored) {}
			}
		}
			
		return result;			
	}
	
	/**
	 * Get the log file name.
	 * 
	 * @return the log file.
	 */
	protected static String getLogFilePath() {
		if(DEBUG) {
			ERR.println("Entering getTraceFilePath"); /* debug */
		}
		
		String logName = initProps.getProperty(LOG_PATTERN, LOG_PATTERN_DEFAULT);
		File result = getLogDir();
		String addon = ".html";
		// logCBE is only set inside getLogDir, so getLogDir must be called before this test.
		if(logCBE) {
			addon = ".xml";
		}
		
		result = new File(result, logName + addon);	
		
		if(DEBUG) {
			ERR.println("Exiting getLogFile - returning " + result); /* debug */
		}
		return result.getAbsolutePath();
	}
	
	/**
	 * Get the trace file name.
	 * 
	 * @return the trace file.
	 */
	protected static String getTraceFilePath() {
		if(DEBUG) {
			ERR.println("Entering getTraceFilePath"); //debug
		}
	
		File result;
		String traceName;
		
		// if this is an rcpDaemon Launch, default pattern is different; 
		// otherwise, use what is in the properties file
		if(rcpDaemonLaunch) {
			// A daemon launch always uses the rcpd pattern and ignores the configured trace
			// pattern.
			traceName = RCPD_PATTERN_DEFAULT;
		} else {
			traceName = initProps.getProperty(TRACE_PATTERN, TRACE_PATTERN_DEFAULT);
		}
		
		result = getLogDir();

		String addon = ".html";
		if(traceCBE) {
			addon = ".xml";
		}
		result = new File(result, traceName + addon);
		
		if(DEBUG) {
			ERR.println("Exiting getTraceFile - returning " + result); //debug
		}	
		return result.getAbsolutePath();
	}
	
	private static File getLogDir() {
		// The directory is computed once and cached. The CBE flags and viewer file copies below
		// also happen only on that first call.
		if(logDir != null) {
			return logDir;
		}
		
		String directory;
		if(DEBUG) {
			ERR.println(rcpData + " = rcpData"); /* debug */
		}
		// The base directory is rcp.data, else the OSGi instance area file part, else user.home if
		// that URL is malformed. "logs" is appended to it.
		if(rcpData != null) {
			directory = rcpData;
		} else {
			try {
				directory = new URL(System.getProperty("osgi.instance.area")).getFile();
			} catch(MalformedURLException usehome) {
				directory  = System.getProperty("user.home");
			}
		}
		
		// logDir is assigned before copyXSLFile runs, so copyXSLFile's own call to getLogDir
		// cannot recurse.
		logDir = new File(directory + File.separator + DEFAULT_LOG_DIR);
		if(DEBUG) {
			ERR.println("Inside getLogDir: logDir = " + logDir); /* debug */
		}
		
		// Create the log directory if it is missing
		if(!logDir.exists()) {
			if(DEBUG) {
				ERR.println("Inside getLogDir: logDir doesn't exist"); /* debug */
			}
			logDir.mkdirs();
		}

		
		String format = (String)initProps.get(LOG_FILE_FORMATTER_KEY);
		if(format!= null && format.equalsIgnoreCase(CBE_FORMATTER)) {
			logCBE = true;
			
			// Copy failures are ignored; logging proceeds without the viewer files.
			try {
				copyXSLFile(LOG_VIEWER_XSL_FILE);
			} catch(IOException ignored){}
		}
		
		
		format = (String)initProps.get(TRACE_FILE_FORMATTER_KEY);
		if(format != null && format.equalsIgnoreCase(CBE_FORMATTER)) {
			traceCBE = true;
			try {
				copyXSLFile(TRACE_VIEWER_XSL_FILE);
			} catch(IOException ignored){}
		}
		
		if(traceCBE || logCBE) {

			try{
				copyXSLFile(LOCALE_STRING_FILE);
			} catch(IOException ignored) {}
		}
		
		return logDir;
	}
	
	/**
	 * Trys to retrieve the Logger plug-in location.
	 * 
	 * @return The Logger plug-in path.
	 */
	private static String getLoggerPluginPath() {
		if(DEBUG) {
			ERR.println("Inside getLoggerPluginPath"); // debug
		}
		String logger = null;
		
		// The result is cached once found. On no match or an IOException it stays null, and the
		// next call searches again.
		if(loggerPluginPath == null) {
			// First, try to see if the sun.boot.class.path is set.
			String [] result = null;

			String classPath = System.getProperty("sun.boot.class.path");
			// Otherwise, try looking for com.ibm.oti.system.class.path
			if(classPath == null || classPath.equals("")) {
				classPath = System.getProperty("com.ibm.oti.system.class.path");
			}
			
			// The first boot class path entry containing com.ibm.rcp.base decides the result: its
			// canonical path with the last segment removed.
			result = (classPath == null) ? new String[0] : classPath.split(File.pathSeparator);
			
			if(DEBUG) {
				ERR.println("result.length = " + result.length); // debug
			}

			File currentItem;
			for(int i = 0; i < result.length; i++) {
				if(DEBUG) {
					ERR.println(result[i]); // debug
				}
				if(result[i].indexOf(BASE_PLUGIN) != -1) {
					currentItem = new File(result[i]);					
					try{
						logger = currentItem.getCanonicalPath();
						loggerPluginPath = logger.substring(0,logger.lastIndexOf(File.separator));
						if(DEBUG) {
							ERR.println("loggerPluginPath = " + loggerPluginPath); // debug
						}
						break;
					} catch(IOException e) {
						if(DEBUG) {
							ERR.println("IOException when trying getCanonicalPath on " + result[i]); // debug
						}
						break;
					}
				}
			}
		} 
		return loggerPluginPath;
	}

	/**
	 * Get log max file size.
	 * 
	 * @return the size of the log file.
	 */
	protected static int getLogSize() {
		// Values below MINIMUM_SIZE are raised to it, for example "50000" becomes 100000. A
		// non-numeric value throws NumberFormatException.
		int size = new Integer(initProps.getProperty(LOG_SIZE_KEY, LoggerConfig.SIZE_DEFAULT)).intValue();
		if(size < MINIMUM_SIZE) {
			size = MINIMUM_SIZE;
		}
		return size;
	}
	/**
	 * Get trace max file size.
	 * 
	 * @return the size of the trace file.
	 */
	protected static int getTraceSize() {
		int size = new Integer(initProps.getProperty(TRACE_SIZE_KEY, LoggerConfig.SIZE_DEFAULT)).intValue();
		if(size < MINIMUM_SIZE) {
			size = MINIMUM_SIZE;
		}
		return size;
	}

	/**
	 * Get log file count
	 * 
	 * @return the number of log files to utilize.
	 */
	protected static int getLogGenerations() {
		return new Integer(initProps.getProperty(LOG_GENERATIONS_KEY, GENERATIONS_DEFAULT)).intValue();
	}

	/**
	 * Get trace log count
	 * 
	 * @return the number of trace files to utilize.
	 */
	protected static int getTraceGenerations() {
		int result;
		
		// A daemon launch always keeps two trace generations, whatever the configuration says.
		if(rcpDaemonLaunch) {
			result = 2;
		} else {
			result = new Integer(initProps.getProperty(TRACE_GENERATIONS_KEY, GENERATIONS_DEFAULT)).intValue();
		}
		
		return result;
	}
	
	/**
	 * Get the log append state.  By default, it's false.
	 * 
	 * @return whether the log file should be appended or SHOULD BE NEW.
	 */
	protected static boolean getLogAppend() {
		// Any value other than a case-insensitive "true" means false.
		return new Boolean(initProps.getProperty(LOG_APPEND_KEY, APPEND_DEFAULT)).booleanValue();
	}

	/**
	 * Get the trace log append state.  By default, it's false.
	 * 
	 * @return whether the log file should be appended or SHOULD BE NEW.
	 */
	protected static boolean getTraceAppend() {
		return new Boolean(initProps.getProperty(TRACE_APPEND_KEY, APPEND_DEFAULT)).booleanValue();
	}
	
	private static Formatter getFormatter(String formatterName) {
		Formatter f = null;
		if (DEBUG) {
			ERR.println("Formatter name is " + formatterName);
		}
		try {
			// If the named class cannot be loaded or instantiated, RCPFormatter is used instead.
			// If that also fails, null is returned.
			Class formatterClass = Class.forName(formatterName);
			f = (Formatter) formatterClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (f == null) {
			try {
				Class c = Class.forName("com.ibm.rcp.core.internal.logger.boot.RCPFormatter");
				Object inst = c.newInstance();
				return (Formatter)inst;
			} catch (InstantiationException  e) {
			} catch (IllegalAccessException e) {
			} catch (ClassNotFoundException e) {
			}
		}
		return f;
	}
	
	/**
	 * Returns the formatter configured for the log file.
	 * 
	 * @return a java.util.logging.Formatter.
	 */
	protected static Formatter getLogFileFormatter() {
		return (getFormatter(initProps.getProperty(LOG_FILE_FORMATTER_KEY, FILE_FORMATTER_DEFAULT)));	
	}
	/**
	 * Returns the formatter configured for the trace file.
	 * 
	 * @return a java.util.logging.Formatter.
	 */
	protected static Formatter getTraceFileFormatter() {
		return (getFormatter(initProps.getProperty(TRACE_FILE_FORMATTER_KEY, FILE_FORMATTER_DEFAULT)));	
	}
	
	/**
	 * Creates a path from a logging pattern by replacing the
	 * generation placeholder with the first generation.
	 *
	 * @param pattern
	 * @return The path which most likely represents what the logging pattern will generate.
	 */
	protected static String generateValidPath(String pattern) {
		
		// Remove template variable and we're good
		return pattern.replaceAll("%g","0");
	}	
	
	private void loadHandlerDefaults() {
			if(DEBUG) {
				ERR.println("Entering loadDefaults"); //debug
			}
			initProps.put(HANDLERS_KEY, DEFAULT_HANDLERS);
			initProps.put(LOG_FILE_FORMATTER_KEY, FILE_FORMATTER_DEFAULT);
			initProps.put(LOG_SIZE_KEY, LoggerConfig.SIZE_DEFAULT);
			initProps.put(LOG_GENERATIONS_KEY, LoggerConfig.GENERATIONS_DEFAULT);
			initProps.put(LOG_APPEND_KEY, LoggerConfig.APPEND_DEFAULT);
			initProps.put(LOG_PATTERN, LoggerConfig.LOG_PATTERN_DEFAULT);
			initProps.put(TRACE_FILE_FORMATTER_KEY, FILE_FORMATTER_DEFAULT);
			initProps.put(TRACE_SIZE_KEY, LoggerConfig.SIZE_DEFAULT);
			initProps.put(TRACE_GENERATIONS_KEY, LoggerConfig.GENERATIONS_DEFAULT);
			initProps.put(TRACE_APPEND_KEY, LoggerConfig.APPEND_DEFAULT);
			initProps.put(TRACE_PATTERN, LoggerConfig.TRACE_PATTERN_DEFAULT);
			if(DEBUG) {
				ERR.println("Exiting loadDefaults"); //debug
			}
	}

	private void loadLoggerDefaults() {
		initProps.put(ROOT_LOGGER_LEVEL_KEY, STRING_LEVEL_WARNING);
		initProps.put("com.ibm.rcp.core.logger.level", STRING_LEVEL_WARNING);
		initProps.put("SystemStreamLogger.Debug.level",STRING_LEVEL_SEVERE);
	}

	
	private void initLoggerProperties() {
		if(DEBUG) {
			ERR.println("Entering initLoggerProperties");
		}
		// With nothing configured, the LogManager is left untouched.
		if(initProps == null || initProps.isEmpty()) {
			//fail safe in case there is some weird unexpected failure
			return;
		}
		
		// if it's this kind of launch, trace handler is all we want. 
		if(rcpDaemonLaunch) {
			// A daemon launch keeps only the trace handler, replacing any configured list.
			initProps.put(HANDLERS_KEY, RCPD_HANDLER);
		}
		
		// If we're not launched with -console, the ConsoleHandler and Handlers Property 
		// need to be rebuilt to remove the ConsoleHandler. 
		if(!consoleEnabled) {
			String handlers = initProps.getProperty(HANDLERS_KEY); 
		
			if(handlers!=null) {
				StringBuilder builder = new StringBuilder(handlers);
				
				int index = builder.indexOf(CONSOLE_HANDLER);
				
				if(index>=0) {
					if(DEBUG) {
						ERR.println("Replacing the handlers to remove the ConsoleHandler");
					}
					// Only the first occurrence of the name is removed. The spaces around it
					// remain, which is harmless in a whitespace-separated list.
					builder.delete(index,index + CONSOLE_HANDLER.length());
					initProps.put(HANDLERS_KEY,builder.toString());
				}
			}
		}
		
		LogManager lm = LogManager.getLogManager();

 		ByteArrayOutputStream os = new ByteArrayOutputStream();
 		
 		try {
 			// The properties are serialized to bytes because readConfiguration only takes a
 			// stream. reset first closes and removes the existing handlers.
 			initProps.store(os, null);
 			ByteArrayInputStream bais = new ByteArrayInputStream(os.toByteArray());
 			lm.reset();
 			lm.readConfiguration(bais);
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
		
		if(DEBUG) {
			ERR.println("Exiting initLoggerProperties");
		}
	}
	
	/* Utility method to move CBE viewer xsl files to the log directory */
	private static void copyXSLFile(String file) throws IOException {
		
		if(loggerPluginPath==null) {
			getLoggerPluginPath();
		}

		if(logDir==null) {
			getLogDir();
		}
		
		File output = new File(logDir, file);
		File input = new File(loggerPluginPath, file);
		// An existing file in the log directory is never overwritten.
		if(output.exists()){
			return;
		}
		byte[] buf = new byte[1024];
	    int len;
	    	InputStream inputStream = null;
	    	OutputStream outputStream = null;
	    
	    	try {
	    		inputStream = new FileInputStream(input);
	    		output.createNewFile();
	    		outputStream = new FileOutputStream(output);
	        
	    		while ((len = inputStream.read(buf)) > 0){
	    			outputStream.write(buf, 0, len);
	    		}
	        
	    		outputStream.flush();
	    	} finally {
	    		if (inputStream != null){
	    			inputStream.close();
	    		}
	    		if (outputStream != null){
	    			outputStream.close();
	    		}
	    	}
	}
	
	private static String loggerPluginPath = null;
	private static File logDir = null;
	private static boolean logCBE = false;
	private static boolean traceCBE = false;
	private static final String LOG_SIZE_KEY = "com.ibm.rcp.core.internal.logger.boot.RCPLogHandler.size";
	private static final String TRACE_SIZE_KEY = "com.ibm.rcp.core.internal.logger.boot.RCPTraceHandler.size";
	private static final String SIZE_DEFAULT = "2485760"; //bytes
	private static final int MINIMUM_SIZE = 100000; //bytes
	private static final String LOG_GENERATIONS_KEY = "com.ibm.rcp.core.internal.logger.boot.RCPLogHandler.count";
	private static final String TRACE_GENERATIONS_KEY = "com.ibm.rcp.core.internal.logger.boot.RCPTraceHandler.count";
	private static final String GENERATIONS_DEFAULT = "12"; 
	private static final String LOG_APPEND_KEY = "com.ibm.rcp.core.internal.logger.boot.RCPLogHandler.append";
	private static final String TRACE_APPEND_KEY = "com.ibm.rcp.core.internal.logger.boot.RCPTraceHandler.append";
	private static final String APPEND_DEFAULT = "false";
	private static final String LOG_PATTERN = "com.ibm.rcp.core.internal.logger.boot.RCPLogHandler.pattern";
	private static final String LOG_PATTERN_DEFAULT = "error-log-%g"; 
	private static final String TRACE_PATTERN = "com.ibm.rcp.core.internal.logger.boot.RCPTraceHandler.pattern";
	private static final String TRACE_PATTERN_DEFAULT = "trace-log-%g";
	private static final String RCPD_PATTERN_DEFAULT = "rcpd-trace-%g";
	private static final String RCPD_HANDLER = "com.ibm.rcp.core.internal.logger.boot.RCPTraceHandler";
	private static final String LOG_FILE_FORMATTER_KEY = "com.ibm.rcp.core.internal.logger.boot.RCPLogHandler.formatter";
	private static final String FILE_FORMATTER_DEFAULT = "com.ibm.rcp.core.internal.logger.boot.RCPFormatter";
	private static final String TRACE_FILE_FORMATTER_KEY = "com.ibm.rcp.core.internal.logger.boot.RCPTraceHandler.formatter";
	private static final String CBE_FORMATTER = "com.ibm.rcp.core.internal.logger.cbe.CBE101Formatter";
	private static final String HANDLERS_KEY = "handlers";
	private static final String DEFAULT_HANDLERS = "java.util.logging.ConsoleHandler " + 
													"com.ibm.rcp.core.internal.logger.boot.RCPLogHandler " + 
													"com.ibm.rcp.core.internal.logger.boot.RCPTraceHandler";
	private static final String CONSOLE_HANDLER = "java.util.logging.ConsoleHandler";
	private final static String ROOT_LOGGER_LEVEL_KEY = ".level";
	private final static String STRING_LEVEL_WARNING = "WARNING";
	private final static String STRING_LEVEL_SEVERE = "SEVERE";
	private static final String SYSTEM_CONFIG_FILE = "rcpinstall.properties";
	private static final String rcpData = System.getProperty("rcp.data");
	private final static String userHome = System.getProperty("user.home");
	private final static File DEBUG_FLAG = new File(userHome, "loggerDebug.flag");
	/**
	 * Debug output is on only when loggerDebug.flag exists in the user's home directory. It is
	 * evaluated once, when the class loads.
	 */
	protected final static boolean DEBUG = DEBUG_FLAG.exists(); 
	private static Properties initProps = new Properties();
	private static final String BASE_PLUGIN = "com.ibm.rcp.base";
	private static final String DEFAULT_LOG_DIR = "logs";
	private static final String LOG_VIEWER_XSL_FILE = "Log_Viewer.xml";
	private static final String TRACE_VIEWER_XSL_FILE = "Trace_Viewer.xml";
	private static final String LOCALE_STRING_FILE = "Viewer_Translations.js";
	private static boolean consoleEnabled = false;
	protected static PrintStream ERR = null;
	 
	static {
		// ERR is only created when DEBUG is set, so every use of it sits behind a DEBUG check.
		// Each JVM run writes to a new file suffixed with the current time in milliseconds.
		if(DEBUG) {
				try {
					ERR = new PrintStream(new FileOutputStream(userHome + File.separator + "logger.log" + System.currentTimeMillis()));//debug
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		} 
	}
}
