/*
 * Resolves the directories and files of an RCP-based install (install root, rcp and shared trees,
 * plugin, deploy and workspace folders, properties files), reads resources out of update features,
 * and joins or splits classpath strings per OS. getInstallPath is the root: getRcpDir and
 * getSharedDir hang off it, and the plugin, deploy and launcher locations hang off those. The
 * workspace comes from a test system property or the platform instance location, and .config and
 * logs sit under it. Each getter fills a static cache field on first use, and the shown code never
 * resets one once it is set. getFeatureResource goes through getFeatureURL and then reads either a
 * jar entry or a file under a folder.
 */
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
 * Every member is static. The cache fields are written without locking, so concurrent first calls
 * may each build an equal File and the last write is kept.
 */
public class InstallHandlerUtils {

   // -----------------------------------------------------------------------  
   // Constants
   // ----------------------------------------------------------------------- 

   private static final String INSTALL_PROPERTIES  = "rcpinstall.properties"; //$NON-NLS-1$
   private static final String LAUNCHER_PROPERTIES = "rcplauncher.properties"; //$NON-NLS-1$
   private static final String JVM_PROPERTIES      = "jvm.properties";         //$NON-NLS-1$
   /**
    * getJvmDir matches this against entry names in rcp/eclipse/plugins, and the first match in
    * listFiles order wins.
    */
   private static final String JVM_PLUGIN_DIR_PREFIX = "com.ibm.rcp.j2se";     //$NON-NLS-1$
   /**
    * getInstallPath reads this system property before falling back to the platform install
    * location.
    */
   private static final String RCP_HOME_PROP = "rcp.home";                     //$NON-NLS-1$

   /**
    * Lowercased once at class load, so the isWin32, isLinux and isMac prefix tests are
    * case-insensitive, e.g. "Mac OS X" becomes "mac os x".
    */
   private static final String osName           = System.getProperty( "os.name" ).toLowerCase(); //$NON-NLS-1$

   // -----------------------------------------------------------------------  
   // Public Constants
   // ----------------------------------------------------------------------- 

   public static final String CLASSPATH_SEP_WIN     = ";";        //$NON-NLS-1$
   /**
    * getClasspath joins with these separators and getJars splits with them.
    */
   public static final String CLASSPATH_SEP_LINUX   = ":";        //$NON-NLS-1$

   // -----------------------------------------------------------------------  
   // Instance Members
   // ----------------------------------------------------------------------- 

   private static final String  CLASS_NAME                  = InstallHandlerUtils.class.getName();
   private static final String PKG_NAME                    = InstallHandlerUtils.class.getPackage().getName();
   /**
    * Both classes ask for the logger of the same package name, so they share one logger and one
    * level.
    */
   private static Logger LOGGER                          = Logger.getLogger( PKG_NAME );

   /**
    * Lazy caches: each getter builds its File on first call and returns that same object
    * afterwards.
    */
   private static File          rcpDir                      = null;
   private static File          sharedDir                   = null;

   private static File          jvmPropsFile                = null;
   private static File          installPropsFile            = null;
   private static File          installPropsTemplate        = null;
   private static File          launcherPropsFile           = null;
   private static File          workspace                = null;
   private static File          logDir                      = null;

   private static File          rcpPluginsDir               = null;
   private static File          rcpBasePluginDir            = null;
   private static File          rcpDeployDir			   = null;

   private static File          sharedPluginsDir            = null;
   private static File          sharedFeaturesDir           = null;

   // -----------------------------------------------------------------------  
   // Feature stuff...
   // ----------------------------------------------------------------------- 

   /**
    * return the feature resource as InputStream
    * @param f
    * @param resourcePath
    * @return  InputStream
    */
   public static InputStream getFeatureResource( IFeature f, String resourcePath ) {
      LOGGER.entering( CLASS_NAME, "getFeatureResource", resourcePath ); //$NON-NLS-1$
      InputStream is = null;
      try {
         // A null URL means the feature has no URL of its own and neither a folder nor a jar was
         // found, so nothing is opened.
         URL featureURL = InstallHandlerUtils.getFeatureURL( f );
         if ( featureURL == null ) {
            return null;
         }
         // A URL ending in .jar is read as an archive; any other URL is treated as a folder that
         // resourcePath is resolved against.
         if ( featureURL.toExternalForm().endsWith( ".jar" ) ) { //$NON-NLS-1$
            // The JarFile has to stay open while the entry is read, so the wrapping stream below
            // closes it; callers must close the returned stream to release the jar.
            final JarFile jf = new JarFile( toFile( featureURL ) );
            ZipEntry ze = jf.getEntry( resourcePath );
            if ( ze == null ) {
               // Closed here because no stream will take ownership of the jar.
               jf.close();
               return null;
            }
            is = new FilterInputStream( jf.getInputStream( ze ) ) {
               public void close() throws IOException {
                  try {
                     super.close();
                  } finally {
                     jf.close();
                  }
               }
            };
         }
         else {
            // URL(base, relative) replaces the last path segment when the base has no trailing
            // slash; File.toURI() adds that slash for an existing directory, so a folder found by
            // getFeatureURL resolves inside it.
            URL url = new URL( InstallHandlerUtils.getFeatureURL( f ), resourcePath );
            // A missing file gives null rather than letting openStream throw.
            if( !toFile( url ).exists() ) {
               return null;
            }
            is = url.openStream();
         }
      }
      catch ( IOException e ) {
         // Every path that throws leaves is unassigned, so the failure is logged at INFO and null
         // is returned.
         if ( LOGGER.isLoggable( Level.INFO ) ) {
            LOGGER.log( Level.INFO, "Unable to load feature resource [" + resourcePath + "]", e );//$NON-NLS-1$ //$NON-NLS-2$
         }
      }
      // The early null returns above leave without this exit trace.
      LOGGER.exiting( CLASS_NAME, "getFeatureResource", resourcePath ); //$NON-NLS-1$
      return is;
   }
   
   /**
    * 
    *  return feature URL
    * @param f
    * @return URL
    */ 
   public static URL getFeatureURL( IFeature f ) {
	    // Only a feature without its own URL is searched on disk, first as a folder and then as a
	    // jar; e.g. id a.b with version 1.0.0 gives features/a.b_1.0.0, then
	    // features/a.b_1.0.0.jar.
	    if ( f.getURL() == null ) {
	      try {
	          URL StateUrl = new URL( f.getSite().getURL(), "features" ); //$NON-NLS-1$
	    	  String featureName = f.getVersionedIdentifier().getIdentifier() + "_" 
	          + f.getVersionedIdentifier().getVersion().toString();
	    	  File featureDir = new File( toFile( StateUrl ), featureName );   	
	    	  if( featureDir.exists() ){
	    		  return featureDir.toURI().toURL();
	    	  }
	          else{
	        	  File jarFile = new File( toFile( StateUrl ), featureName + ".jar" ); //$NON-NLS-1$
	        	  if( jarFile.exists() ){
	        		  return jarFile.toURI().toURL();	        		
	        	  }
	          }
	      }
	      catch ( MalformedURLException e ) {
	    	  // The error is logged and control falls through to the return below.
	    	  LOGGER.severe( e.getMessage() );
	      }
	    }
	    // Returns the feature's own URL, which is null here when neither candidate existed.
	    return f.getURL();
   }   

   /**
    * The file of a file URL. A percent-encoded path, such as the one File.toURI() gives for a
    * folder with a space, is decoded; a URL that is no valid URI keeps its path as it is.
    */
   static File toFile( URL url ) {
      try {
         // toURI throws for unescaped characters such as spaces, and File(URI) throws for non-file
         // or opaque URIs; both cases fall back to the raw path.
         return new File( url.toURI() );
      }
      catch ( Exception e ) {
         return new File( url.getFile() );
      }
   }

   // -----------------------------------------------------------------------  
   // Private files
   //    NOTE: use methods accessible models below prior to
   //          accessing directly to eliminate duplicate copies
   // -----------------------------------------------------------------------

   public static final File getRcpDir() {
      if ( rcpDir == null ) {
         // Gives <installPath>/rcp, the base for the plugin, deploy and launcher locations.
         rcpDir = new File(  getInstallPath(), "rcp" ); //$NON-NLS-1$
      }
      return rcpDir;
   }

   public static final File getSharedDir() {
      if ( sharedDir == null ) {
         sharedDir = new File(  getInstallPath(), "shared" ); //$NON-NLS-1$
      }
      return sharedDir;
   }
      
   public static final File getJvmPropsFile() {
	   // Prefers jvm.properties in the first com.ibm.rcp.j2se* entry, whether or not the file
	   // exists, and otherwise rcp/deploy/jvm.properties only if it exists. When neither applies,
	   // null is returned and the search runs again on the next call.
	   if ( jvmPropsFile ==  null) {
		   File jvmPlugin = getJvmDir();
		   if(jvmPlugin != null) {
			   jvmPropsFile = new File( jvmPlugin, JVM_PROPERTIES ); //$NON-NLS-1$
		   }
		   else {
			   File jvmPlugin2 = getRcpDeployDir();
			   if(jvmPlugin2 != null) {
				   File tmpJvmPropsFile = new File( jvmPlugin2, JVM_PROPERTIES );  //$NON-NLS-1$
				   if(tmpJvmPropsFile != null && tmpJvmPropsFile.exists()) {
					   jvmPropsFile = tmpJvmPropsFile;
				   }
			   }
		   }
	   }
	   return jvmPropsFile;
   }

private static File getJvmDir() {
	File[] rcpPluginFiles = getRcpPluginsDir().listFiles();
	
	for ( File f : rcpPluginFiles ) {
		// Only names are compared, so a plain file with this prefix matches as well as a folder.
		if (f.getName().startsWith( JVM_PLUGIN_DIR_PREFIX )) {
			return f;
		} 
	}
	return null;
}
   
   public static final File getRCPInstallPropsFile() {
      if ( installPropsFile == null ) {
         // Lives in the .config folder under the workspace.
         installPropsFile = new File( getPlatformConfiguration(), INSTALL_PROPERTIES );
      }
      return installPropsFile;
   }

   
   public static final File getRCPInstallPropsTemplateFile() {
	      if ( installPropsTemplate == null ) {
	    	  // If no base plugin folder is found, File(null, name) gives the bare relative name
	    	  // rcpinstall.properties, and that is cached.
	    	  installPropsTemplate = new File( getRcpBasePluginDir(), INSTALL_PROPERTIES );
	      }
	      return installPropsTemplate;
	   }
   
   public static final File getRcpLauncherPropsFile() {
      if ( launcherPropsFile == null ) {
         launcherPropsFile = new File( getRcpDir(), LAUNCHER_PROPERTIES );
      }
      return launcherPropsFile;
   }

   public static Properties getRcpLauncherProps() throws IOException {
      Properties props = new Properties();
      File propFile = getRcpLauncherPropsFile();
      // Read afresh on every call. A missing file throws FileNotFoundException, and the stream is
      // closed even if load fails.
      FileInputStream in = new FileInputStream( propFile );
      try {
         props.load( in );
      } finally {
         in.close();
      }
      return props;
   }
   /**
    * Cache for getPlatformConfiguration, which is set on first call like the fields above.
    */
   private static File configuration = null;
   
   public static File getPlatformConfiguration() {
	  if ( configuration == null ) {
		  configuration = new File( getPlatformWorkspace(), ".config" );
	  }
	  return configuration;
   }
   
   public static File getPlatformWorkspace() {
      if ( workspace == null ) {
         // A non-empty test property overrides the platform instance location; an empty value
         // counts as unset.
         String fileName = System.getProperty( "st.ih.test.workspace" ); //$NON-NLS-1$
         workspace = new File( fileName != null && fileName.length() > 0 
        		               ? fileName 
        		               : Platform.getInstanceLocation().getURL().getPath() );
      }
      return workspace;
   }
   
   public static File getPlatformLogDir() {
      if ( logDir == null ) {
         logDir = new File( getPlatformWorkspace(), "logs" ); //$NON-NLS-1$
      }
      return logDir;
   }
   /**
    * Installation path, taken from the "rcp.home" system property or,
    * when that is not set, from the platform install location, with any
    * trailing "eclipse" and "rcp" parts stripped.
    * 
    * @return the installation path
    */
   public static String getInstallPath() {
	 
	  boolean hasJavaObjectReflection = true;
	  
	  String installPath = "";
	  
	  // Check for "rcp.home" in System properties
	  try{
		  // An unset property gives null, which triggers the fallback below just as an empty value
		  // does.
		  installPath = System.getProperty(RCP_HOME_PROP);
	  } catch(Exception e){
		  e.printStackTrace();
	  }
	  
	  // No java object reflection OR rcp.home was not set
	  if(!hasJavaObjectReflection || installPath == null || installPath.equals("")){
		  installPath = getInstallPathOld();
	  }
	  
	  // strip parent folders as approprate
      int eclipseIndex = installPath.lastIndexOf( "eclipse" ); //$NON-NLS-1$
      if ( eclipseIndex > -1 ) {
    	  installPath = installPath.substring( 0, eclipseIndex );
      }
      int rcpIndex = installPath.lastIndexOf( "rcp" ); //$NON-NLS-1$
      if ( rcpIndex > -1 ) {
    	  installPath = installPath.substring( 0, rcpIndex );
      }         
      // Passing through File normalizes the path and drops the trailing separator, so /opt/app/
      // becomes /opt/app.
      File installDir = new File(installPath);
      if ( installDir != null ) { 
    	  installPath = installDir.toString();
      }
      
      return installPath;
   }
   
   public static  String getInstallPathOld() {
	  // Uses the URL's raw file part without decoding, and matches "eclipse/" including the slash.
	  String installPath = Platform.getInstallLocation().getURL().getFile() ;
      int eclipseIndex = installPath.lastIndexOf( "eclipse/" ); //$NON-NLS-1$
      if ( eclipseIndex > -1 ) {
    	  installPath = installPath.substring( 0, eclipseIndex );
      }
      int rcpIndex = installPath.lastIndexOf( "rcp" ); //$NON-NLS-1$
      if ( rcpIndex > -1 ) {
    	  installPath = installPath.substring( 0, rcpIndex );
      }         
      File installDir = new File(installPath);
      if ( installDir != null ) { 
    	  installPath = installDir.toString();
      }
      return installPath;
   }   
   
   public static File getRcpBasePluginDir() {
	   if ( rcpBasePluginDir == null ) { 
          File ecpDir = new File( getRcpDir().getAbsolutePath() + File.separator 
                                + "eclipse" + File.separator + "plugins" );  //$NON-NLS-1$ //$NON-NLS-2$
          // Takes the first directory named com.ibm.rcp.base_*. If none is found, the field stays
          // null and the directory is searched again on the next call. A missing or unreadable
          // rcp/eclipse/plugins also gives null.
          File files[] = ecpDir.listFiles();
          if ( files == null ) {
             return null;
          }
          for ( File f : files ) {
        	  if ( f.isDirectory() && f.getName().startsWith("com.ibm.rcp.base_") ) { //$NON-NLS-1$
                  rcpBasePluginDir = f;
                  break;
        	  }
          }	   
	   }
	   return rcpBasePluginDir;
   }
   
   public static File getRcpPluginsDir() {
      if ( rcpPluginsDir == null ) {
         // This is the same folder getRcpBasePluginDir scans. Existence is not checked, so the
         // File is cached even when the folder is absent.
         rcpPluginsDir = new File( getRcpDir().getAbsolutePath() + File.separator 
                                 + "eclipse" + File.separator + "plugins" ); //$NON-NLS-1$ //$NON-NLS-2$
      }
      return rcpPluginsDir;
   }
   
   public static File getRcpDeployDir() {
	   if ( rcpDeployDir == null ) {
		   // Second place getJvmPropsFile looks for jvm.properties.
		   rcpDeployDir = new File(getRcpDir(), "deploy");
	   }
	   return rcpDeployDir;
   }

   public static File getSharedPluginsDir() {
      if ( sharedPluginsDir == null ) {
    	  // Built like the rcp plugin path, but under <installPath>/shared.
    	  sharedPluginsDir = new File( getSharedDir().getAbsolutePath() + File.separator 
                                 + "eclipse" + File.separator + "plugins" ); //$NON-NLS-1$ //$NON-NLS-2$
      }
      return sharedPluginsDir;
   }

   public static File getSharedFeaturesDir() {
      if ( sharedFeaturesDir == null ) {
         sharedFeaturesDir = new File( getSharedDir().getAbsolutePath() + File.separator 
                                     + "eclipse" + File.separator + "features" ); //$NON-NLS-1$ //$NON-NLS-2$
      }
      return sharedFeaturesDir;
   }

   public static boolean isWin32 () {
      // "== 0" makes this a prefix test, so "darwin", which holds "win" at index 3, is not taken
      // as Windows.
      if ( osName.indexOf( "win" ) == 0 ) {  //$NON-NLS-1$
         return true;
      }
      return false;
   }

   public static boolean isLinux () {
      if ( osName.indexOf( "linux" ) == 0 ) { //$NON-NLS-1$
         return true;
      }

      return false;
   }
   
   public static boolean isMac () {
	      if ( osName.indexOf( "mac" ) == 0 ) { //$NON-NLS-1$
	         return true;
	      }

	      return false;
   }

   /**
    * get classpath
    * 
    * @param list
    * @param escapeSeparator escape the separator with a backslash on non-Windows systems
    * @return
    */
   public static String getClasspath( ArrayList<String> list, boolean escapeSeparator ) {
      StringBuilder sb             = new StringBuilder();
      Iterator<String>      iterator       = list.iterator();

      // A separator goes only between entries, with none trailing; e.g. [a.jar, b.jar] gives
      // a.jar;b.jar on Windows, a.jar:b.jar elsewhere, or a.jar\:b.jar with escapeSeparator. An
      // empty list gives "".
      while ( iterator.hasNext() ) {
         sb.append( iterator.next() );
         if ( iterator.hasNext() ) {
            // escapeSeparator is ignored on Windows.
            if ( InstallHandlerUtils.isWin32() ) {
               sb.append( CLASSPATH_SEP_WIN );
            }
            else {
               if ( escapeSeparator ) {
                  sb.append( "\\" );  //$NON-NLS-1$
                  sb.append( CLASSPATH_SEP_LINUX );
               }
               else {
                  sb.append( CLASSPATH_SEP_LINUX );
               }
            }
         }
      }
      return sb.toString();
   }

   /**
    * return string list of jar files in the taskDir 
    * 
    * @param taskDir
    * @return ArrayList<String>
    */
   public static ArrayList<String> getJars( String taskDir ) {
      // A null separator makes the overload choose the OS default.
      return getJars( taskDir, null );
   }
   
   /**
    * return string list of jar files in the taskDir 
    * 
    * @param taskDir
    * @param sep - per OS specific if null
    * @return ArrayList<String>
    */
   public static ArrayList<String> getJars( String taskDir, String sep ) {
      StringTokenizer      tokens;
      ArrayList<String>    list;

      if ( sep != null ) {
         // StringTokenizer treats each character of sep as a delimiter and skips empty tokens, so
         // "a;;b" gives [a, b] and "" gives an empty list.
         tokens  = new StringTokenizer( taskDir, sep );
      }
      else {
         if ( isWin32() ) {
            tokens = new StringTokenizer( taskDir, CLASSPATH_SEP_WIN );
         }
         else {
            tokens = new StringTokenizer( taskDir, CLASSPATH_SEP_LINUX );
         }
      }

      // countTokens sizes the list exactly before the tokens are consumed.
      list = new ArrayList<String>( tokens.countTokens() );
      while( tokens.hasMoreTokens() ) {
         list.add( tokens.nextToken() );
      }

      return list;
   }   
      
}
