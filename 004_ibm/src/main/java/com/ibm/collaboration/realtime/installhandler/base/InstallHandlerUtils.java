package com.ibm.collaboration.realtime.installhandler.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.update.core.IFeature;

/**
 * Static helpers that locate the install, workspace and plugin directories. Each File getter
 * computes its value once and keeps it in a static field, so later changes to system properties or
 * platform locations are not picked up.
 */
public class InstallHandlerUtils {
	private static final String 		RCP_HOME_PROP	        = "rcp.home"; //$NON-NLS-1$
	private static final String 		INSTALL_PROPERTIES	    = "rcpinstall.properties"; //$NON-NLS-1$
	private static final String 		LAUNCHER_PROPERTIES	    = "rcplauncher.properties"; //$NON-NLS-1$
	/**
	 * Lowercased once at class load. isWin32, isLinux and isMac only match at the start of the
	 * name, so a "Windows ..." name gives true for "win" while "Darwin" does not.
	 */
	private static final String 		osName					= System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
    private static final String 		CLASS_NAME              = InstallHandlerUtils.class.getName();
    private static final String 		PKG_NAME                = InstallHandlerUtils.class.getPackage().getName();
    public static final String			CLASSPATH_SEP_WIN = ";"; //$NON-NLS-1$
    public static final String			CLASSPATH_SEP_LINUX = ":"; //$NON-NLS-1$
    
    private static Logger 				LOGGER                  = Logger.getLogger(PKG_NAME);

    private static File					rcpDir;
    private static File					sharedDir;
    private static File 			    installPropsFile;
    private static File 			    installPropsTemplate;
    private static File 			    launcherPropsFile;
    private static File 		        configuration = null;
    private static File 				workspace = null;
    private static File 				logDir = null;
    private static File					rcpBasePluginDir = null;
    private static File					rcpDeployDir = null;

    private static File					rcpPluginsDir;
    private static File					sharedPluginsDir;
    private static File					sharedFeaturesDir;
    
    
    
	/**
	 * Utility to get an input stream to a specified resource in the given feature.
	 * 
	 * @param feature IFeature The feature holding the resource
	 * @param resourceName String The name of the resource to fetch
	 * 
	 * @return InputStream The specified resource or null if not found (or on error)
	 */
	public static InputStream getFeatureResource(IFeature feature, String resourceName) {
        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.entering(CLASS_NAME, "getFeatureResource", resourceName);//$NON-NLS-1$

		InputStream stream = null;
		try {
		    // A feature packed as a jar is read through JarFile. A feature directory is read
		    // through a URL relative to the feature root. In both cases a missing resource gives
		    // null.
		    URL featureURL = getFeatureURL(feature);
		    if (featureURL == null)
		        return null;
		    if (featureURL.toExternalForm().endsWith(".jar")) { //$NON-NLS-1$
		        final JarFile jar = new JarFile(new File(getFeatureURL(feature).getFile()));
		        ZipEntry entry = jar.getEntry(resourceName);
		        if (entry == null) {
		        	jar.close();
		        	return null;
		        }
		        stream = new FilterInputStream(jar.getInputStream(entry)) {
		        	public void close() throws IOException {
		        		try {
		        			super.close();
		        		} finally {
		        			jar.close();
		        		}
		        	}
		        };
		    } else {
				// Relative resolution replaces the last path segment unless the base ends with
				// "/". Base file:/f/feat_1.0/ with "x.xml" gives file:/f/feat_1.0/x.xml, but base
				// file:/f/feat_1.0 would give file:/f/x.xml.
				URL url = new URL(getFeatureURL(feature), resourceName);
				if (!new File(url.getFile()).exists()) 
				    return null;
				stream = url.openStream();
		    }
		} catch (IOException e) {
            if (LOGGER.isLoggable(Level.INFO))
                LOGGER.log(Level.INFO, new StringBuilder("Unable to load feature resource [").append(resourceName).append("]").toString(), e);//$NON-NLS-1$ //$NON-NLS-2$
		}

        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.exiting(CLASS_NAME, "getFeatureResource", resourceName);//$NON-NLS-1$
		
		return stream;
	}
	
	/**
	 * Utility to get the root URL of the content feature
	 * 
	 * @param feature IFeature Get the URL of this feature
	 * 
	 * @return URL of the feature; if the feature has no URL, a matching directory
	 * or jar under the site's features folder is looked up, otherwise feature.getURL()
	 */
	public static URL getFeatureURL(IFeature feature) {
	    // if the feature URL is not set, attempt to resolve it from the site
		if (feature.getURL() == null) {
			try {
				URL siteUrl = feature.getSite().getURL();
				// The same rule applies here: "features" replaces the site URL's last segment
				// unless that URL ends with "/".
				URL featuresUrl = new URL(siteUrl, "features");	//$NON-NLS-1$
				
				// need to account for both feature directories and feature jars
				String featureDirName = feature.getVersionedIdentifier().getIdentifier() + "_"	//$NON-NLS-1$
						+ feature.getVersionedIdentifier().getVersion().toString(); 
				
				// first look for the feature directory
	    		File dir = new File(featuresUrl.getFile(), featureDirName);
				// The directory form wins when both exist. For id "a.b" and version "1.0.0" the
				// candidates are features/a.b_1.0.0 and features/a.b_1.0.0.jar.
				if (dir.exists()) {
                    return dir.toURL();
				}
				
	    		File jarFile = new File(featuresUrl.getFile(), featureDirName + ".jar"); //$NON-NLS-1$
				if (jarFile.exists()) {
					return jarFile.toURL();
				}
			} catch (MalformedURLException e) {
				LOGGER.severe(e.getMessage());
			}
		}
		
		// Reached when the feature already has a URL, when neither candidate exists, or after a
		// malformed URL. In the last two cases this returns null.
		return feature.getURL();		
	}
	
	public final static File getRcpDir() {
		if (rcpDir == null) {
			rcpDir = new File(getInstallPath(), "rcp"); //$NON-NLS-1$
		}
		return rcpDir;
	}

	public final static File getSharedDir(){
		if(sharedDir==null){
			sharedDir = new File(getInstallPath(), "shared");//$NON-NLS-1$
		}
		return sharedDir;
	}
	/**
	 * Get a File handle for the RCP InstallHandler properties file
	 * @return file handle
	 */
	public final static File getRCPInstallPropsFile(){
	    if(installPropsFile==null)
	        installPropsFile=new File(getPlatformConfiguration(),INSTALL_PROPERTIES);
	    return installPropsFile;
	}

	/**
	 * Get a File handle for the RCP InstallHandler properties template file
	 * @return file handle
	 */
	public final static File getRCPInstallPropsTemplateFile(){
	    // If no base plugin directory was found, the parent is null and the result is the bare
	    // relative name rcpinstall.properties.
	    if(installPropsTemplate==null)
	        installPropsTemplate=new File(getRcpBasePluginDir(), INSTALL_PROPERTIES);
	    return installPropsTemplate;
	}

	/**
	 * Get a File handle for the RCP Launcher properties file
	 * @return file handle
	 */
	public final static File getRcpLauncherPropsFile(){
	    if(launcherPropsFile==null)
	        launcherPropsFile=new File(getRcpDir(),LAUNCHER_PROPERTIES);
	    return launcherPropsFile;
	}

	/**
	 * Get the RCP Launcher Properties
	 * @return RCP Launcher properties
	 * @throws java.io.IOException
	 */
	public static Properties getRcpLauncherProps() throws IOException {
	    final Properties props = new Properties();
	    final File file = getRcpLauncherPropsFile();
	    final FileInputStream in = new FileInputStream(file);
	    try {
	        props.load(in);
	    } finally {
	        in.close();
	    }
	    return props;
	}
	
    public static File getPlatformConfiguration() {
    	if (configuration == null) 
    		configuration = new File(getPlatformWorkspace(), ".config"); //$NON-NLS-1$
    	return configuration;
    }
    
    public static File getPlatformWorkspace(){
        if(workspace==null){
            String path=null;
            // a test workspace set as system property takes precedence
            String testWorkspace=System.getProperty("st.ih.test.workspace"); //$NON-NLS-1$
            // An empty value counts as unset.
            if((testWorkspace!=null) && (testWorkspace.length()>0))
                path=testWorkspace;
            else
                path=Platform.getInstanceLocation().getURL().getPath();
            workspace=new File(path);
        }
        return workspace;
    }
    
    public static File getPlatformLogDir(){
        if(logDir==null)
            logDir=new File(getPlatformWorkspace(), "logs"); //$NON-NLS-1$
        return logDir;
    }
    /**
     * Return the Install Path for RCP
     *
     * @return the RCP Install Path for this product, without the trailing separator.
     */
    public static String getInstallPath() {
       	// Unlike the directory getters, this is recomputed on every call. A non-empty rcp.home
       	// wins; otherwise the path is derived from the platform install location.
       	String installPath = ""; //$NON-NLS-1$
    	boolean useRcpHomeProp = true;

    	try {
    		installPath = System.getProperty(RCP_HOME_PROP);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	if (useRcpHomeProp && (installPath != null) && (!installPath.equals(""))) { //$NON-NLS-1$
    	}
    	else {
			installPath = getInstallPathOld();
    	}
    	
		// Passing through File drops a trailing separator, e.g. "/opt/app/" becomes "/opt/app".
		File f = new File(installPath);
		if (f != null) {
			installPath = f.toString();
		}
		
        return installPath;
    }
    
    public static String getInstallPathOld() {
        // Example: install location /opt/app/rcp/eclipse/ is cut before the last "eclipse/" to
        // /opt/app/rcp/, then before the last "rcp" to /opt/app/, and File trims it to /opt/app.
        // The "rcp" match is plain text, not a whole path segment.
        String installPath = Platform.getInstallLocation().getURL().getFile();
        int i = installPath.lastIndexOf("eclipse/"); //$NON-NLS-1$
        if(i > -1) {
        	installPath = installPath.substring(0, i);
        }
        
        i = installPath.lastIndexOf("rcp"); //$NON-NLS-1$
        if (i > -1) {
        	installPath = installPath.substring(0, i);
        }
        
		File f = new File(installPath);
		if (f != null) {
			installPath = f.toString();
		}
        
        return installPath;
    }

    public static File getRcpBasePluginDir(){
        // When no com.ibm.rcp.base_ directory exists, the field stays null, so the next call scans
        // again.
        if(rcpBasePluginDir==null){
    		File rcpDir = getRcpDir();
    		File dir = new File(rcpDir.getAbsolutePath() + File.separator + "eclipse" + File.separator + "plugins"); //$NON-NLS-1$ //$NON-NLS-2$
    		File files[] = dir.listFiles();
    		if (files == null)
    			return null;
    		
    		// Use the first versioned base plugin directory found
    		for(int i = 0; i < files.length; ++i){
    			File pluginDir = files[i];
    			// Matches any version suffix, and the first match in listFiles order is taken.
    			if( pluginDir.isDirectory() && pluginDir.getName().startsWith("com.ibm.rcp.base_")){ //$NON-NLS-1$
    				rcpBasePluginDir=pluginDir;
    			    break;
    			}
    		}
        }
        return rcpBasePluginDir;
    }

    public static File getRcpPluginsDir() {
    	if(rcpPluginsDir==null){
        	File rcpDir = getRcpDir();
    		rcpPluginsDir =  new File(rcpDir.getAbsolutePath() + File.separator + "eclipse" + File.separator + "plugins"); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	return rcpPluginsDir;
    }
    
    public static File getRcpDeployDir(){
    	if(rcpDeployDir==null){
    	    final File rcpDir = getRcpDir();
    	    rcpDeployDir = new File(rcpDir, "deploy"); //$NON-NLS-1$
    	}
    	return rcpDeployDir;
    }
    public static File getSharedPluginsDir(){
    	if(sharedPluginsDir==null){
    		File sharedDir = getSharedDir();
    		sharedPluginsDir = new File(sharedDir.getAbsolutePath() + File.separator+ "eclipse"+File.separator +"plugins");//$NON-NLS-1$ //$NON-NLS-2$
    	}
    	return sharedPluginsDir;
    }
    
    public static File getSharedFeaturesDir(){
    	if(sharedFeaturesDir==null){
    		File sharedDir = getSharedDir();
    		sharedFeaturesDir = new File(sharedDir.getAbsolutePath() + File.separator+ "eclipse"+File.separator +"features");//$NON-NLS-1$ //$NON-NLS-2$
    	}
    	return sharedFeaturesDir;
    }
    /**
     * Check if current OS is Windows.
     */
	public static boolean isWin32() {
		if (osName.indexOf("win") == 0) return true; //$NON-NLS-1$
		return false;		
	}

    /**
     * Check if current OS is Linux.
     */
	public static boolean isLinux() {
		if (osName.indexOf("linux") == 0) return true; //$NON-NLS-1$
		return false;		
	}

    /**
     * Check if current OS is Mac OS X.
     */
	public static boolean isMac() {
		if (osName.indexOf("mac") == 0) return true; //$NON-NLS-1$
		return false;		
	}
	
	public static String getClasspath( ArrayList<String> jars, boolean escapeLinux) {
		// Separators go only between items, never at the end, and an empty list gives "". For
		// ["a.jar","b.jar"] the result is "a.jar;b.jar" on Windows. Elsewhere it is "a.jar:b.jar",
		// or "a.jar\:b.jar" when escapeLinux is set. Every non-Windows OS, Mac included, uses ":".
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = jars.iterator();
		while (it.hasNext()) {
			
			String item = it.next();
			sb.append(item);
			
			if (it.hasNext()) {
				
				if (isWin32()) {
					sb.append(CLASSPATH_SEP_WIN);
					
				} else {
					
					// optionally prefix the separator with an escape character
					if (escapeLinux) {
						sb.append("\\"); //$NON-NLS-1$
						sb.append(CLASSPATH_SEP_LINUX);
					} else {
						sb.append(CLASSPATH_SEP_LINUX);
					}
					
				}
			}
		}
		return sb.toString();
	}
	
	public static ArrayList<String> getJars(String jarListStr) {		
		return getJars(jarListStr, null);
	}
	
	/**
	 * The delimiter is a set of characters, not a string, and empty tokens are skipped, so "a;;b"
	 * gives [a, b]. With no delimiter given, ";" is used on Windows and ":" elsewhere. A null list
	 * string throws NullPointerException.
	 */
	public static ArrayList<String> getJars( String jarListStr, String delim ) {
		StringTokenizer st = null;
		
		// Requested a specific delimiter
		if (delim != null) {
			st = new StringTokenizer(jarListStr, delim);
			
			
		} else {
			
			if (isWin32()) {
				st = new StringTokenizer(jarListStr, CLASSPATH_SEP_WIN);
						
			} else {
				st = new StringTokenizer(jarListStr, CLASSPATH_SEP_LINUX);
			}
		}
		
		
		
		
		ArrayList<String> jars = new ArrayList(st.countTokens());
		
		while(st.hasMoreTokens()){
			String s = st.nextToken();
			jars.add(s);
		}
		
		return jars;
	}
	
}
