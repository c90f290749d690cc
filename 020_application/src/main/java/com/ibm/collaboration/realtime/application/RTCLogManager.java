/*
 * Configures java.util.logging for the application from property streams, then attaches a rotating
 * file handler, a System.out handler, or both, to the root logger. The constructor records the
 * instance in a static field and runs setup at once. The logging configuration is read first, then
 * handlers are added, all sharing one formatter built from logger.* properties. Any exception
 * during setup is caught and logged as a warning, and handlers already attached stay in place. The
 * absolute log file path is kept for callers once the file handler is created.
 */
package com.ibm.collaboration.realtime.application;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class RTCLogManager {

	/**
	 * Set by the constructor, so getInstance returns null until an RTCLogManager has been created,
	 * and the most recently constructed instance after that.
	 */
	static private RTCLogManager rtcLogMgr;
	
	private String logFilePath;
	/**
	 * Date pattern passed to every formatter this class builds; the file and console handlers
	 * share this one instance.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss]");
	
	private static final Logger logger = Logger.getLogger(RTCLogManager.class.getName());
	
	/**
	 * Constructor 
	 * A single instance is available from the application
	 */
	public RTCLogManager(){
		rtcLogMgr = this;
		setupConfig();
	}
	
	/**
	 * Returns the single instance.
	 * @return rtcLogMgr
	 */
	static RTCLogManager getInstance(){	
		 return rtcLogMgr ;
	}
	
	/**
	 * Null until addRtcFileHandler runs, which happens only when output is not being redirected
	 * and setup got that far without an exception.
	 */
	String getLogFilePath(){
		return logFilePath;
	}
	
	private void setupConfig() {
		try {
			InputStream in = RTCPropertyManager.getInstance().getDefaultPropertiesStream();
			BufferedInputStream bin =  new BufferedInputStream(in);
			LogManager logMgr = LogManager.getLogManager();
			// readConfiguration resets the LogManager, dropping existing handlers and levels, so
			// the override stream replaces the defaults rather than layering on them, and handlers
			// must be attached afterwards.
			logMgr.readConfiguration(bin);
			
			in = RTCPropertyManager.getInstance().getDefaultPropertiesOverideStream();
			if(in != null){
				bin =  new BufferedInputStream(in);
				logMgr.readConfiguration(bin);
			}
			// Must run after both reads, since a later readConfiguration would remove the handlers
			// added here.
			setupRtcLogging();
		} catch (Exception e) {
			if(logger.isLoggable(Level.WARNING)){	
				logger.log(Level.WARNING, "Could not setup config");
				logger.log(Level.WARNING, "Reason");
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	private void setupRtcLogging() throws IOException {
		String logFileName = null;

		//When output is redirected, no log file is written; only the
		//System.out handler is attached.
		boolean isRedirectingSystemOut = isRedirectingSystemOut();
		boolean logToConsole = false;
		if(!isRedirectingSystemOut){
			logFileName = RTCPropertyManager.getProperty("logger.filename", "sametime.log");
			logToConsole = logToConsole();
		}
		
		//Attach our handlers to the root logger if any output is wanted
		if((logFileName != null) || logToConsole || isRedirectingSystemOut){
			LogManager logMgr = LogManager.getLogManager();
			Logger rootLogger = logMgr.getLogger("");

			RTCLogFormatter rtcFormatter = getRtcFormatter();
			if(logFileName != null){
				addRtcFileHandler(rootLogger, logFileName, rtcFormatter);
			}
			if(logToConsole || isRedirectingSystemOut ){
				addSystemOutHandler(rootLogger, rtcFormatter);
			}
		}
	}

	private boolean isRedirectingSystemOut() {
		String val = System.getProperty("com.ibm.collaboration.realtime.redirectingOutput");
		// Boolean.valueOf yields true only for "true" in any letter case; an unset property (null)
		// gives false.
		return Boolean.valueOf(val);
	}

	private Level getLoggerLevel(){
		Level level = null;
		String loggerLevel = RTCPropertyManager.getProperty("logger.level");
		// An unparsable value is ignored and null is returned, which makes setupHandler fall back
		// to the root logger's level; a value such as " FINE " still parses after trimming.
		if(loggerLevel != null){
			try {
				Level newLevel = Level.parse(loggerLevel.trim());
				level = newLevel;
			} catch (Exception e) {
			}
		}
		return level;
	}

	private boolean logToConsole(){
		boolean toConsole = false;
		String val = RTCPropertyManager.getProperty("logger.toConsole", "false");
		if(val != null){
			toConsole = Boolean.valueOf(val);
		}

		return toConsole;	
	}

	private RTCLogFormatter getRtcFormatter(){
		// The initial true is overwritten by the property, whose default is "false", so class info
		// is off unless configured.
		boolean includeClassInfo = true;
		String includeClassInfoVal = RTCPropertyManager.getProperty("logger.includeClassInfo", "false");
		if(includeClassInfoVal != null){
			includeClassInfo = Boolean.valueOf(includeClassInfoVal);
		}
		
		boolean includeThreadName = false;
		String includeThreadNameVal = RTCPropertyManager.getProperty("logger.includeThreadName", "false");
		if(includeThreadNameVal != null){
			includeThreadName = Boolean.valueOf(includeThreadNameVal);
		}

		return new RTCLogFormatter(includeClassInfo, includeThreadName, sdf);
	}


	private int getLogFileLimit(){
		int limit = 200000;
		String val = RTCPropertyManager.getProperty("logger.limit", "200000");
		if(val != null){
			// A non-numeric value makes Integer.valueOf throw NumberFormatException, which escapes
			// to setupConfig's catch before the file handler is built, so neither handler is
			// added.
			limit = Integer.valueOf(val);
		}

		return limit;
	}

	private int getLogFileCount(){
		int count = 3;
		String val = RTCPropertyManager.getProperty("logger.count", "3");
		if(val != null){
			count = Integer.valueOf(val);
		}

		return count;
	}

	private boolean appendExistingLogFiles(){
		boolean append = false;
		String val = RTCPropertyManager.getProperty("logger.append", "false");
		if(val != null){
			append = Boolean.valueOf(val);
		}

		return append;
	}

	private void addSystemOutHandler(Logger rootLogger,
			RTCLogFormatter rtcFormatter) throws IOException {
		
		SystemOutHandler handler = new SystemOutHandler();

		setupHandler(handler, rootLogger, rtcFormatter);
	}

	private void addRtcFileHandler(Logger rootLogger, String logFileName,
			RTCLogFormatter rtcFormatter) throws IOException {
		//Create the workspace directories if necessary
		URL workspace = RTCAppUtils.getWorkspaceUrl();
		File wkspcFile = new File(workspace.getFile());
		// Creates the whole workspace directory chain; the boolean result is not checked, so an
		// existing directory causes no error.
		wkspcFile.mkdirs();

		//Create file if necessary
		File logFile = new File(wkspcFile, logFileName );
		if(!logFile.exists()){
			logFile.createNewFile();
		}

		logFilePath = logFile.getAbsolutePath();
		int limit = getLogFileLimit();
		int count = getLogFileCount();
		boolean append = appendExistingLogFiles(); 
		// FileHandler rotates across count files of about limit bytes each; when count exceeds one
		// and the path holds no %g, it appends a generation number, e.g. sametime.log.0 through
		// sametime.log.2 for count 3.
		FileHandler rtcLogFileHandler = new FileHandler(logFilePath, limit, count, append);

		setupHandler(rtcLogFileHandler, rootLogger, rtcFormatter);
	}

	private void setupHandler(Handler handler, Logger rootLogger,
			RTCLogFormatter rtcFormatter) {
		handler.setFormatter(rtcFormatter);
		
		Level loggerLevel = getLoggerLevel();
		// A level from logger.level takes priority; otherwise the handler mirrors the root
		// logger's level as read from the configuration.
		if(loggerLevel != null){
			handler.setLevel(loggerLevel);
		}
		else{
			handler.setLevel(rootLogger.getLevel());
		}
		rootLogger.addHandler(handler);
	}
}
