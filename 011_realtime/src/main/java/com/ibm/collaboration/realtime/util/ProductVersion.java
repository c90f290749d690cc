package com.ibm.collaboration.realtime.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides interfaces to locate and load the build information found
 * in the product properties file. The file is looked up in the install path
 * returned by <code>OSUtils.getInstallPath()</code>.
 * This class also provides convenience methods for accessing the various
 * requested properties from the loaded build properties.
 */
public class ProductVersion {
	/** A Logger instance for displaying log messages */
	private static final Logger logger = Logger.getLogger(ProductVersion.class.getPackage().getName());

	/** name of our build properties */
	private static final String BUILD_PROPS = "build_identification.properties";

	/**
	 * The build property information is static so only needs to be loaded a
	 * single time. This variable holds our build properties.
	 */
	private static Properties buildProps = null;

	/**
	 * @return A String object containing the product name.
	 */
	public static String getProductName() {
		return getProperty("build.product");
	}

	/**
	 * @return A String object containing the product release.
	 */
	public static String getRelease() {
		return getProperty("build.release");
	}

	/**
	 * @return A String object containing the build tag of the client's core.
	 */
	public static String getCoreBuildTag() {
		return getProperty("build.tag");
	}

	/**
	 * @return A String object containing the product build date.
	 */
	public static String getBuild() {
		return getProperty("build.date");
	}

	/**
	 * Returns the Properties object with the key/value pairs in the
	 * build_identification.properties file.
	 * 
	 * @return a Properties object containing the keys and values in the
	 *         build_identification.properties file
	 */
	public static Properties getBuildProperties() {
		// The first result is kept even when empty. A missing or unreadable file is therefore not
		// retried, and every property then reads "unknown".
		if (buildProps == null) {
			// if this fails we will have an empty set of props and
			// return 'unknown' for property requests
			buildProps = loadBuildProps();
		}

		return buildProps;
	}

	/**
	 * Returns the value for the key passed in and returns 'unknown' if the key
	 * is not found.
	 * 
	 * @param key
	 *            the property name to be looked up.
	 */
	private static String getProperty(String key) {
		String value = getBuildProperties().getProperty(key);
		if (value == null) {
			value = "unknown";
		}

		return value;
	}

	/**
	 * Loads the build_identification.properties file and returns the contents as a new Properties object.
	 * 
	 * @return a Properties object containing the loaded build_identification.properties file
	 */
	static Properties loadBuildProps() {
		Properties props = new Properties();

		// go get the input stream to the file
		InputStream inputStream = getBuildPropsInputStream();
		if( inputStream != null ) {
			try {				
				// A load failure is logged at INFO, and the props object is returned either way.
				props.load(inputStream);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO))
					// not worrying about translation since this is a message ultimately for support.
					logger.log(Level.INFO, "Exception loading " + BUILD_PROPS, e);
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					// nothing more to do if the stream cannot be closed
				}
			}
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Could not locate " + BUILD_PROPS);			
		}
			
		return props;
	}

	/**
	 * This method returns an InputStream to the BUILD_PROPS file.
	 * 
	 * @return An InputStream for the BUILD_PROPS file, or null if it is not found.
	 */
	private static InputStream getBuildPropsInputStream() {
		InputStream inputStream = null;
		
		// the build properties file is expected in the install directory
		try {
			String installLocation = OSUtils.getInstallPath();
			// For an install path <install>, this looks for
			// <install>/build_identification.properties using the platform separator.
			File file = new File( installLocation + File.separator + BUILD_PROPS );

			if( file != null && file.exists() ) {
				inputStream = getInputStream( file );
				if( logger.isLoggable(Level.FINE) )
					logger.fine("Loading " + file.getAbsolutePath() );
			} 
			else if( logger.isLoggable(Level.FINE) 
					&& file != null ) {
				logger.fine("Build propeties file does not exist: "+file.getAbsolutePath());
			}
		} catch (Exception e) {
			// Any exception, including one from OSUtils.getInstallPath(), leaves the result null,
			// so loadBuildProps falls back to empty properties.
			if (logger.isLoggable(Level.INFO))
				// not worrying about translation since this is a message ultimately 
				// to be used by tech support
				logger.log(Level.INFO, "Exception loading " + BUILD_PROPS, e);
		}

		return inputStream;
	}
	
	/**
	 * @param f the File to create the InputStream for.
	 * @return an InputStream from the file
	 * @throws IOException if there is a problem retrieving the contents of the file
	 */
	private static InputStream getInputStream( File f ) throws IOException {

		InputStream inStream = null;

		// Checked again so that a file removed after the caller's check gives null instead of a
		// FileNotFoundException.
		if( f.exists() ) {
			inStream = new BufferedInputStream( new FileInputStream(f));
		}
		
		return inStream;
	}
}
