/*
 * Applies java.util.logging levels from a properties file fetched by URL. loadLoggingConfig reads
 * the file, and getLoggers collects each key ending in ".level" with that suffix stripped.
 * setLogLevels then parses each trimmed value with Level.parse, sets it on the named logger and
 * keeps that logger in a shared static map. One eagerly created instance is handed out by
 * getInstance, and isEnabled reads an on/off preference that defaults to true.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**  
 * Helper class that accepts a URL to a config file which 
 * contains logger log levels.  Reads the file and dynamically sets log levels
 * for any new or existing Loggers.
 */
public class LogLevelConfigPolicyMgr {
	public static final String LOGLEVELS_CONFIG_FILE = "loglevels.properties";
	public static final String DOT_LEVEL = ".level";

	private static final Logger logger = Logger.getLogger(LogLevelConfigPolicyMgr.class.getName());
	/**
	 * Platform line separator used to split the multi-line debug dump.
	 */
	private static final String lineSeparator = System.getProperty("line.separator"); 	
	// Strong references so configured loggers and their levels are kept.
	private static final Map<String, Logger> configuredLoggers = new HashMap<String, Logger>();

	private static LogLevelConfigPolicyMgr helper = new LogLevelConfigPolicyMgr();

	//No public constructor - singleton model
	private LogLevelConfigPolicyMgr() {
	}

	public static LogLevelConfigPolicyMgr getInstance(){
		return helper;
	}

	public static boolean isEnabled() {
		return Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.policy.sametime", 
				"enableLogLevelConfigPolicyMgr", true, null);
	}

	/**
	 * Failures while opening or reading the stream propagate as IOException and leave all levels
	 * unchanged; a failure while closing it is ignored. Example: a line "com.example.level = FINE"
	 * sets the logger "com.example" to FINE.
	 */
	public void loadLoggingConfig(URL baseCfgUrl) throws IOException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.processingAdminLogLevels, baseCfgUrl.toExternalForm()));
		}

		BufferedInputStream bis = null;
		Properties props = null;

		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.loadingLogLevelsFromUrl, baseCfgUrl.toExternalForm()));
			}
			bis = new BufferedInputStream(baseCfgUrl.openStream());
			props = new Properties();
			props.load(bis);			
		}
		finally {
			if (bis != null) {
				try {
					bis.close();					
				}
				catch (Exception ex) {}
			}
		}
		if (props != null) {
			setLogLevels(props);
		}
	}

	/**
	 * An empty result, for instance a file with no ".level" keys, only logs at FINE and returns.
	 * Each logger is handled separately: a value that Level.parse rejects, such as "LOUD", is
	 * caught and logged at FINE, and the remaining loggers are still set. Level.parse accepts
	 * names like "FINE" or numbers like "500".
	 */
	private void setLogLevels(Properties props) {
		ArrayList<String> loggers = getLoggers(props);
		if ((loggers == null) || (loggers.size() <= 0)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.noLogLevelsFound, 
						LOGLEVELS_CONFIG_FILE));
			}
			return;
		}
		if (logger.isLoggable(Level.FINE)) {
			debugLoggerLevels(loggers, props);
		}
		for (String loggerName : loggers) {
			String loggerLevel = getLoggerLevel(loggerName, props);	
			if (loggerLevel != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.settingLoggerToLevel, 
							new Object[] { loggerName, loggerLevel }));
				}
				try {
					java.util.logging.Logger log = java.util.logging.Logger.getLogger(loggerName);
					Level lvl = java.util.logging.Level.parse(loggerLevel);
					log.setLevel(lvl);
					// The map is static and shared by every caller, so writes are synchronized; a
					// later config naming the same logger replaces the earlier entry.
					synchronized (configuredLoggers) {
						configuredLoggers.put(loggerName, log);
					}
				}
				catch(Exception ex) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(NLS.bind(LogMessages.exSettingLoggerToLevel, 
								new Object[] { loggerName, loggerLevel }));
					}
				}
			}
			else {
				//The expected logger level property was not found
				//If this type of logger and level is expected, we should log a 
				//fine tracing to let the customer know
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.skippingLoggerNoLevel, loggerName));					
				}
			}
		}
	}

	/**
	 * Keys are cast to String, which holds for keys read by Properties.load. A key of exactly
	 * ".level" gives the empty name, which Logger.getLogger maps to the root logger.
	 */
	private ArrayList<String> getLoggers(Properties props) {
		ArrayList<String> loggers = new ArrayList<String>(props.size());
		for (Iterator<Object> i = props.keySet().iterator(); i.hasNext();) {
			String key = (String)i.next();
			//key is expected to be in <logger_name>.level format
			if (key.endsWith(DOT_LEVEL)) {
				//logger name should be specified before the .level
				String loggerName = 
					key.substring(0, key.length() - DOT_LEVEL.length());
				loggers.add(loggerName);
			}
		}
		return loggers;		
	}

	/**
	 * Trimming drops trailing blanks that Properties.load keeps, so "FINE  " still parses.
	 */
	private String getLoggerLevel(String loggerName, Properties props) {
		StringBuilder loggerKey = new StringBuilder(loggerName);
		loggerKey.append(DOT_LEVEL);
		String loggerLevel = props.getProperty(loggerKey.toString());
		if (loggerLevel != null) {
			loggerLevel = loggerLevel.trim();
		}
		return loggerLevel;		
	}

	/**
	 * Emits one FINE message made of a heading plus a name.level=value line for each logger.
	 */
	private void debugLoggerLevels(ArrayList<String> loggers, Properties props) {
		if (logger.isLoggable(Level.FINE)) {
			StringBuilder sb = new StringBuilder();
			sb.append(LogMessages.adminLogLevelPropsDebug);
			sb.append(lineSeparator);
			for (String loggerName : loggers) {
				sb.append(loggerName);
				sb.append(DOT_LEVEL);
				String loggerLevel = getLoggerLevel(loggerName, props);	
				sb.append("=");
				sb.append(loggerLevel);
				sb.append(lineSeparator);
			}
			logger.fine(sb.toString());
		}
		else {
			return;
		}
	}	
}
