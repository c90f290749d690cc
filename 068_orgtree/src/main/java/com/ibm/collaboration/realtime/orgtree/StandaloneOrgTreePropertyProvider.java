package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.LdapUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandaloneOrgTreePropertyProvider implements OrgTreePropertyProvider {


	public static final String DEF_ORGTREE_PROPS_NAME = "st.orgtree.properties";


	/**
	 * Named by package, so package-level logging configuration controls whether the FINE dumps
	 * below are produced.
	 */
	private static final Logger logger = Logger.getLogger(StandaloneOrgTreePropertyProvider.class.getPackage().getName());

	
	private static Properties orgTreeProps = null;

	/**
	 * Get the orgtree Properties, loading them on first use.
	 * 
	 * @return
	 */
	public static Properties getOrgTreeProperties() {
		// A failed load throws before the assignment, so the field stays null and the next call
		// tries to load again.
		if(null == orgTreeProps) {
			orgTreeProps = loadProperties();
		}
		
		return orgTreeProps;
	}
	
	

	/**
	 * Get a File object referencing the orgtree properties file.
	 * This method will check for the path using the java system property name
	 * of <code>st.orgtree.props</code> If not set, it will check for the default
	 * file name of <code>st.orgtree.properties</code> in the user's home directory
	 * specified by system property <code>user.home</code>. 
	 * If not located in the <code>user.home</code> will check 
	 * the user's current directory as specified by system property <code>user.dir</code>
	 * @return
	 */
	public static File getOrgTreePropertiesFile() {
		File f = null;
		
		String userHome = System.getProperty("user.home");
		String propsPath = System.getProperty("st.orgtree.props");
		if(null == propsPath) {
			propsPath = DEF_ORGTREE_PROPS_NAME;
		}
		
		logger.info(MessageFormat.format(LogMessages.checkingForOrgTreePropsUserHome, propsPath, userHome));
		// The home directory wins; the current directory is checked only when nothing exists here.
		f = new File(propsPath).isAbsolute() ? new File(propsPath) : new File(userHome, propsPath);
		if(!f.exists()) {
			
			String userDir = System.getProperty("user.dir");
			logger.info(MessageFormat.format(LogMessages.checkingForOrgTreePropsUserDir, propsPath, userDir));
			f = new File(userDir, propsPath);
		}
		else {
			// return, we found the props file in the user's home directory
			return f;
		}
		
		// it wasn't in the current dir either
		if(!f.exists()) {
			// There is no empty fallback, so callers get an IllegalStateException rather than a
			// null or empty Properties.
			throw new IllegalStateException(MessageFormat.format(LogMessages.err_couldNotLocateOrgTreeProps, propsPath));
		}
		
		return f;
	}

	
	
	private static synchronized Properties loadProperties() {
		Properties orgTreeProps = null;
		BufferedReader reader = null;
		BufferedInputStream in = null;
		
		File f = getOrgTreePropertiesFile();
		if((null != f) && f.exists()) {
			logger.info("Loading orgtree properties from " + f.getAbsolutePath());
			try {
				
				orgTreeProps = new Properties();
				Method loadMethod = null;
				try {
					// the load (Reader) method will exist in Java 6 or newer
					// Use it to load UTF8
					loadMethod = orgTreeProps.getClass().getMethod("load", Reader.class);
				}
				catch(Exception e) {
					// should only happen on java 5, but log it just in case
					e.printStackTrace();
				}
				
				// When load(Reader) is missing, the fallback load(InputStream) reads the file as
				// ISO 8859-1, so non-Latin characters need unicode escapes there.
				if(null != loadMethod) {
					if(logger.isLoggable(Level.FINE)) {
						logger.fine("Loading properties using UTF8 encoding");
					}
					FileInputStream fis = new FileInputStream(f);
					reader = new BufferedReader(new InputStreamReader(fis, "UTF8"));
					// Invoked reflectively, so a failure inside load arrives wrapped in
					// InvocationTargetException and is reported by the catch below with the file
					// path.
					loadMethod.invoke(orgTreeProps, reader);					
					reader.close();					
				}
				else {
					if(logger.isLoggable(Level.FINE)) {
						logger.fine("Loading properties using ASCII encoding");
					}
					
					in = new BufferedInputStream(new FileInputStream(f));
					orgTreeProps = new Properties();
					orgTreeProps.load(in);
					in.close();
				}

				if(logger.isLoggable(Level.FINE)) {
					StringBuilder sb = new StringBuilder();
					sb.append("Loaded orgtree props:");
					sb.append(LdapUtil.lineSeparator);
					
					for(Iterator iter = orgTreeProps.keySet().iterator(); iter.hasNext();) {
						final String key = (String)iter.next();
						String value = orgTreeProps.getProperty(key);
			
						// log everything except creds (just be safe)
						if("java.naming.security.credentials".equals(key)) {
							if(null != value && value.trim().length()>0) {
								value = "<value omitted>";
							}
						}

						sb.append(key);
						sb.append("=");
						sb.append(value);
						sb.append(LdapUtil.lineSeparator);
					}
					logger.fine(sb.toString());
					
					sb = new StringBuilder();
					sb.append("System properties");
					sb.append(LdapUtil.lineSeparator);
					Properties sysProps = System.getProperties();
					for(Iterator iter = sysProps.keySet().iterator(); iter.hasNext();) {
						String sysKey = (String)iter.next();
						// Its value would break the one-entry-per-line layout of this dump.
						if(sysKey.equals("line.separator")) {
							// skip this, won't affect the debug messages at all
							continue;
						}
						String sysValue = sysProps.getProperty(sysKey);
						sb.append(sysKey);
						sb.append("=");
						sb.append(sysValue);
						sb.append(LdapUtil.lineSeparator);
					}
					logger.fine(sb.toString());
				}
			}
			catch(Exception e) {
				throw new IllegalStateException(
						MessageFormat.format(LogMessages.err_loadingOrgTreeProps, f.getAbsolutePath()), e);
			}						
			finally {
				// These close only the stream or reader opened for the chosen branch; on the
				// success path they were already closed once.
				try {
					if(null != in) in.close();
					if(null != reader) reader.close();
				}
				catch (IOException e) {
					// quietly eat it
				}
			}
			
		}
				
		return orgTreeProps;
	}
	
	/**
	 * Gets a property value from the java.util.Properties loaded from 
	 * the orgtree properties file.
	 * @param propName
	 * @return
	 */
	public String getProperty(final String propName) {
		// This never returns null: a missing or unreadable file throws IllegalStateException from
		// this call instead.
		final Properties props = getOrgTreeProperties();
		return props.getProperty(propName);
	}
	
}
