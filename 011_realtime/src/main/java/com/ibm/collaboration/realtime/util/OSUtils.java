package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.icu.text.Collator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;

/**
 * Static helpers for platform detection, locating install and configuration files, and launcher
 * settings.
 */
public class OSUtils {
  private final static Logger logger = Logger.getLogger(OSUtils.class.getPackage().getName());

  /**
   * Lower-cased once at class load; every isXxx test below is a prefix match on this value.
   */
  static public final String osName = System.getProperty("os.name").toLowerCase();

  private static final String WIN32_DLL_EXECUTOR = "rundll32";

  private static final String DLL_NAME = "url.dll";

  private static final String ENTRY_POINT = "FileProtocolHandler";

  private static final String LAUNCHER_PROPERTIES = "rcplauncher.properties";

  private static File rcpDir = null;

  private static File rcpDeployDir = null;

  private static File launcherPropsFile = null;

  /**
   * @return true if running on Win32 otherwise false
   */
  static public boolean isWin32() {
    // For example, "windows 10" starts with "win", so this returns true.
    if (osName.indexOf("win") == 0) {
      return true;
    }
    return false;
  }

  /**
   * @return true if running on Windows 7 (version 6.1)
   */
  static public boolean isWin7() {
    return isWin32() && "6.1".equals(System.getProperty("os.version")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * @return true if running on Windows 8 (version 6.2) or later
   */
  static public boolean isWin8() {
    if (!isWin32()) {
      return false;
    }
    String[] version = System.getProperty("os.version", "0").split("\\.");
    try {
      int major = Integer.parseInt(version[0]);
      int minor = version.length > 1 ? Integer.parseInt(version[1]) : 0;
      return major > 6 || (major == 6 && minor >= 2);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * @return true if running on Linux otherwise false
   */
  static public boolean isLinux() {
    if (osName.indexOf("linux") == 0) {
      return true;
    }
    return false;
  }

  /**
   * @return true if running on an Ubuntu Linux, as named in /etc/os-release or /etc/lsb-release
   */
  static public boolean isUBUNTULinux() {
    if (!isLinux()) {
      return false;
    }
    String[] files = { "/etc/os-release", "/etc/lsb-release" }; //$NON-NLS-1$ //$NON-NLS-2$
    for (int i = 0; i < files.length; i++) {
      try {
        String text = new String(java.nio.file.Files.readAllBytes(new File(files[i]).toPath()), "UTF-8"); //$NON-NLS-1$
        if (text.toLowerCase().indexOf("ubuntu") != -1) { //$NON-NLS-1$
          return true;
        }
      } catch (IOException e) {
        // not this file
      }
    }
    return false;
  }

  /**
   * @return true if running on a SUSE Linux, as named in /etc/os-release or /etc/SuSE-release
   */
  static public boolean isSUSELinux() {
    if (!isLinux()) {
      return false;
    }
    String[] files = { "/etc/os-release", "/etc/SuSE-release" }; //$NON-NLS-1$ //$NON-NLS-2$
    for (int i = 0; i < files.length; i++) {
      try {
        String text = new String(java.nio.file.Files.readAllBytes(new File(files[i]).toPath()), "UTF-8"); //$NON-NLS-1$
        if (text.toLowerCase().indexOf("suse") != -1) { //$NON-NLS-1$
          return true;
        }
      } catch (IOException e) {
        // not this file
      }
    }
    return false;
  }

  /**
   * @return true if running on macosx otherwise false
   */
  static public boolean isMac() {
    if (osName.indexOf("mac") == 0) {
      return true;
    }
    return false;
  }

  /**
   * @return the windowing system the platform runs on (for example "cocoa", "gtk" or "win32")
   */
  static public String getWindowingSystem() {
    return Platform.getWS();
  }

  /**
   * @return true if running on Mac OS X 10.10 (Yosemite) or later
   */
  static public boolean isMacYosemiteOrAbove() {
    if (!isMac()) {
      return false;
    }
    String[] version = System.getProperty("os.version", "0").split("\\.");
    try {
      int major = Integer.parseInt(version[0]);
      int minor = version.length > 1 ? Integer.parseInt(version[1]) : 0;
      return major > 10 || (major == 10 && minor >= 10);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Same as {@link #isMacYosemiteOrAbove()}.
   */
  static public boolean isMacYosemite() {
    return isMacYosemiteOrAbove();
  }

  /**
   * @return true if running on Windows with the classic look, that is with no visual style theme
   *         active
   */
  static public boolean isWinClassicUI() {
    if (!isWin32()) {
      return false;
    }
    Object themeActive = java.awt.Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
    return Boolean.FALSE.equals(themeActive);
  }

  /**
   * @return true if running on AIX otherwise false
   */
  static public boolean isAix() {
    if (osName.indexOf("aix") == 0) {
      return true;
    }
    return false;
  }

  /**
   * @return true if running on Solaris otherwise false
   */
  static public boolean isSolaris() {
    if (osName.indexOf("solaris") == 0) {
      return true;
    }
    return false;
  }

  /**
   * @return true if running on FreeBSD otherwise false
   */
  static public boolean isFreeBSD() {
    if (osName.indexOf("freebsd") == 0) {
      return true;
    }
    return false;
  }

  /**
   * Has an effect only on Win32; on other systems it returns without doing anything. The process
   * is started but not waited for.
   */
  static public void launchWithDefaultApplication(String filePath) throws IOException {
    if (isWin32()) {
      StringBuffer cmdBuffer = new StringBuffer();
      cmdBuffer.append(WIN32_DLL_EXECUTOR);
      cmdBuffer.append(" ");
      cmdBuffer.append(DLL_NAME);
      cmdBuffer.append(",");
      cmdBuffer.append(ENTRY_POINT);
      cmdBuffer.append(" \"");
      cmdBuffer.append(filePath);
      cmdBuffer.append("\"");

      Runtime.getRuntime().exec(cmdBuffer.toString());
    }
  }

  /**
   * Get the path for the local configuration, to locate the xslt, native and
   * similar directories. It is built directly off the workspace location.
   * 
   * @return The path to the local configuration
   */
  static public String getConfigPath() {
    // Returns "." unless the workspace location is a file URL. Only a trailing File.separator is
    // stripped.
    String configPath = ".";
    Location wsLocation = Platform.getInstanceLocation();
    URL wsURL = wsLocation.getURL();
    if (wsURL.getProtocol().equals("file")) {
      configPath = wsURL.getPath();
      if (configPath.endsWith(File.separator)) {
        configPath = configPath.substring(0, configPath.length() - 1);
      }
    }
    return configPath;
  }
  
  /**
   * Get the installation directory.
   *
   * @return The path to the installation root
   */
  static public String getInstallPath() {
    // Cuts at the last "eclipse" in the path. For example, "/opt/app/eclipse" becomes "/opt/app/",
    // and File then drops the trailing slash.
    String installPath = ".";
    Location installLocation = Platform.getInstallLocation();
    URL wsURL = installLocation.getURL();
    installPath = getFilePathFromURL(wsURL);
    int i = installPath.lastIndexOf("eclipse");
    if (i > -1) {
    	installPath = installPath.substring(0, i);
    }
    File installPathFile = new File(installPath);
    if (installPathFile != null) {
    	installPath = installPathFile.toString();
    }
    return installPath;
  }

  /**
   * Return the real file path of the named entry in the specified plugin, or
   * null if it cannot be resolved to a file.
   */
  static public String getFilePath(Plugin plugin, String name) {
    // The bundle is searched first. If the name is not found there, it is treated as a filesystem
    // path relative to the working directory.
    String realPath = null;

    URL pluginURL = FileLocator.find(plugin.getBundle(), new Path(name), null);

    if (pluginURL != null) {
      URL saveURL = pluginURL;
      try {
        // Converting a bundleentry URL may give a file URL. If conversion fails, the original URL
        // is kept and the non-file check below then yields null.
        if (pluginURL.getProtocol().equals("bundleentry")) {
          // convert to a file url
          pluginURL = FileLocator.toFileURL(pluginURL);
        }
      } catch (Throwable e) {
        // if it fails ...
        pluginURL = saveURL;
      }

      if (pluginURL.getProtocol().equals("file")) {
        realPath = pluginURL.getFile();
        // Turns "/C:/install/path" into "C:/install/path". The length guard makes sure charAt(2)
        // exists.
        if (isWin32() && realPath.length() > 3) {
          char char1 = realPath.charAt(0);
          if (char1 == '\\' || char1 == '/') {
            // if we were returned something like /C:/install/path
            char1 = realPath.charAt(2);
            if (char1 == ':') {
              // remove the first /
              realPath = realPath.substring(1);
            }
          }
        }
      }
    } else {
      File aFile = new File(name);
      if (aFile.exists() && aFile.canRead()) {
        realPath = aFile.getAbsolutePath();
      }
    }
    
    return realPath;
  }

  /**
   * Return the real file path of the named entry in the specified bundle, or
   * null if it cannot be resolved to a file.
   */
  static public String getFilePath(Bundle bundle, String name) {
    // Same lookup as the Plugin variant, taking the bundle directly.
    String realPath = null;

    URL pluginURL = FileLocator.find(bundle, new Path(name), null);

    if (pluginURL != null) {
      URL saveURL = pluginURL;
      try {
        if (pluginURL.getProtocol().equals("bundleentry")) {
          // convert to a file url
          pluginURL = FileLocator.toFileURL(pluginURL);
        }
      } catch (Throwable e) {
        // if it fails ...
        pluginURL = saveURL;
      }

      if (pluginURL.getProtocol().equals("file")) {
        realPath = pluginURL.getFile();
        if (isWin32() && realPath.length() > 3) {
          char char1 = realPath.charAt(0);
          if (char1 == '\\' || char1 == '/') {
            // if we were returned something like /C:/install/path
            char1 = realPath.charAt(2);
            if (char1 == ':') {
              // remove the first /
              realPath = realPath.substring(1);
            }
          }
        }
      }
    } else {
      File aFile = new File(name);
      if (aFile.exists() && aFile.canRead()) {
        realPath = aFile.getAbsolutePath();
      }
    }

    return realPath;
  }

  /**
   * Return the file path to an xslt directory
   * 
   * @param name the name of the xslt file
   */
  static public String getXsltPath(String name) {
    // Looks in the configuration's xslt directory first, then the install root's. Returns null
    // when neither holds a readable file.
    String path = null;
    String localPath = getConfigPath();

    File commandFile = new File(localPath + File.separator + "xslt" + File.separator + name);
    if (!commandFile.exists() || !commandFile.canRead()) {
      String installPath = getInstallPath();
      if (installPath != null) {
        commandFile = new File(installPath + File.separator + "xslt" + File.separator + name);
        if (!commandFile.exists() || !commandFile.canRead()) {
          commandFile = null;
        }
      }
    }

    if (commandFile != null) {
      path = commandFile.getAbsolutePath();
    }
    return path;
  }

  /**
   * Return an executable file path
   * 
   * @param name the name of the executable file
   */
  static public String getExecutablePath(String name) {
    // Looks in the configuration's native directory, then the install root's. Returns null when
    // neither is readable.
    String path = null;
    String localPath = getConfigPath();

    File commandFile = new File(localPath + File.separator + "native" + File.separator + name);
    if (!commandFile.exists() || !commandFile.canRead()) {
      String installPath = getInstallPath();
      if (installPath != null) {
        commandFile = new File(installPath + File.separator + "native" + File.separator + name);
        if (!commandFile.exists() || !commandFile.canRead()) {
          commandFile = null;
        }
      }
    }

    if (commandFile != null) {
      path = commandFile.getAbsolutePath();
    }

    return path;
  }

  /**
   * Return an executable (file path) from the specified plugin.
   */
  static public String getExecutablePath(Plugin plugin, String name) {
    // Lookup order: configuration native directory, then the entry named in the plugin bundle (not
    // under native), then the install root's native directory. Only canRead is checked, which is
    // false for a missing file.
    String filepath = null;
    String localPath = getConfigPath();

    File commandFile = new File(localPath + File.separator + "native" + File.separator + name);
    if ((commandFile != null) && commandFile.canRead()) {
      filepath = commandFile.getAbsolutePath();
    }

    if (filepath == null) {
      Path path = new Path(name);
      URL pathURL = FileLocator.find(plugin.getBundle(), path, null);
      if (pathURL != null) {
        filepath = getFilePathFromURL(pathURL);
      }
    }

    if (filepath == null) {
      String installPath = getInstallPath();
      if (installPath != null) {
        commandFile = new File(installPath + File.separator + "native" + File.separator + name);
        if ((commandFile != null) && commandFile.canRead()) {
          filepath = commandFile.getAbsolutePath();
        }
      }
    }

    return filepath;
  }

  /**
   * For file URLs, one trailing slash is stripped, plus the Windows drive fix. For example, on
   * Win32 "file:/C:/x/" becomes "C:/x". bundleentry URLs are converted and handled again as file
   * URLs. Any other protocol, or a failed conversion, gives null.
   */
  static public String getFilePathFromURL(URL aURL) {
    String filePath = null;
    if (aURL != null) {
      String protocol = aURL.getProtocol();
      if (protocol.equals("file")) {
        filePath = aURL.getPath();
        if (filePath.endsWith(File.separator) || filePath.endsWith("/")) {
          filePath = filePath.substring(0, filePath.length() - 1);
        }
        if (isWin32() && filePath.length() > 3) {
          char char1 = filePath.charAt(0);
          if (char1 == '\\' || char1 == '/') {
            // if we were returned something like /C:/install/path
            char1 = filePath.charAt(2);
            if (char1 == ':') {
              // remove the first /
              filePath = filePath.substring(1);
            }
          }
        }
      } else if (protocol.equals("bundleentry")) {
        URL realURL = null;
        try {
          realURL = FileLocator.toFileURL(aURL);
          if (realURL != null && realURL.getProtocol().equals("file")) {
            filePath = getFilePathFromURL(realURL);
          }
        } catch (Throwable e) {
          filePath = null;
        }
      }
    }
    return filePath;
  }

  /**
   * Null or empty counts as relative. On Win32, "C:\" and "C:/" count as absolute, but "C:foo"
   * stays relative.
   */
  static public boolean isRelativePath(String filePath) {
    boolean result = true;

    if (filePath != null && filePath.length() > 0) {
      char char1 = filePath.charAt(0);
      if (char1 == '/' || char1 == File.separatorChar) {
        result = false;
      } else if (isWin32() && filePath.length() > 2) {
        char char2 = filePath.charAt(1);
        if (char2 == ':') {
          char char3 = filePath.charAt(2);
          if (char3 == '/' || char3 == File.separatorChar) {
            result = false;
          }
        }
      }
    }

    return result;
  }
  
  /**
   * Get the total system memory based on operating system.
   * @return total system memory with its unit appended if known. If the parsing fails or the OS is not supported, null is returned.
   */
  public static String getTotalSystemMemory() {
    // On Linux, the "MemTotal: 16303484 kB" line of /proc/meminfo becomes "16303484KB". The unit
    // is upper-cased and appended only if it is KB, MB or GB. On Win32 the native value is read
    // and taken to be in KB. Any error or other OS gives null.
    String result = null;
    
    if (OSUtils.isLinux()) 
    {
      String cmd = "cat /proc/meminfo"; // Linux specific
      try 
      {
        Process proc = Runtime.getRuntime().exec(cmd);
        
        // Collect the output and error streams
        StringWriter outWriter = new StringWriter();
        StringWriter errWriter = new StringWriter();
        
        ProcessOutputWatcher watcher = new ProcessOutputWatcher(proc, new PrintWriter(outWriter), new PrintWriter(errWriter));
        watcher.watch();

        if (watcher.exitValue() == 0) {
          // Parse the output for the total memory
          String output = outWriter.toString();
          StringTokenizer tokenizer = new StringTokenizer(output);
          
          boolean found  = false;
          
          while (!found && tokenizer.hasMoreTokens()) {
            String aToken = tokenizer.nextToken();
            
            // Stops at the first MemTotal: token. If the value does not start with a digit, result
            // stays null.
            if (aToken.equals("MemTotal:")) {
              found = true;
              // String 2 : the size of the memory
              if (tokenizer.hasMoreTokens()) {
                String mem = tokenizer.nextToken().trim().toUpperCase();
              
                // Validate
                if ((mem.length() > 0) && (Character.isDigit(mem.charAt(0)))) {
                  result = mem;
                  // String 3: Unit
                  if (tokenizer.hasMoreTokens()) {
                    String units = tokenizer.nextToken().trim().toUpperCase();
                    if (units.equals("KB") || units.equals("MB") || units.equals("GB")) {
                      result += units;
                    }
                  }
                }
              }
            }
          }
        }
      } catch (Throwable e) {
        result = null;
      }
    }
    else if (OSUtils.isWin32() && WindowsServices.loaded()) 
    {
      // Ask the native Windows services
      int memory = WindowsServices.getMemSize();
      // A negative value leaves the result null.
      if (memory >= 0) {
        result = Integer.toString(memory) + "KB";
      }
    }
    
    return result;
  }
  
  /**
   * Determine if the platform supports advanced graphics; Linux does not.
   * @return true if advance graphics is supported
   */
  public static boolean isAdvancedGraphicsSupported() {
    boolean result = true;
    
    if (OSUtils.isLinux()) { 
      result = false;
    }
    
    return result;
  }
    
  /**
   * Determine if the client runs in its accessibility mode, set by the system property
   * com.ibm.collaboration.realtime.forAccess.
   * @return true in accessibility mode
   */
  public static boolean isForAccess() {
    return Boolean.getBoolean("com.ibm.collaboration.realtime.forAccess"); //$NON-NLS-1$
  }

  /**
   * Variable to keep track of the Collator
   */
  private static Collator collator = null;

  /**
   * Return a copy of the default collator
   * @return Collator
   */
  
  public static Collator getCollator() {
    // The shared instance is created lazily. Each caller gets a clone, so changing the strength or
    // other settings on it does not affect other callers.
    if (collator == null) {
      collator = Collator.getInstance();
    }
    
    // Clone instance so it does not share state with others
    Collator col = null;
    try {
      col = (Collator) collator.clone();
    } catch (CloneNotSupportedException e) {
      // Use the singleton one instead
      col = collator;
    }
        
    return col;
  }
  
  /**
   * Check if the current user locale is for bidi language 
   * @return true for Hebrew or Arabic locales or a right-to-left orientation
   */
  public static boolean isLocaleBidi() {
    boolean result = false;
    
    Locale locale = java.util.Locale.getDefault();
    
    // Check for bidi country/language
    if (locale.getLanguage().equals(new Locale("he", "", "").getLanguage())) {
      result = true;
    } else if (locale.getLanguage().equals(new Locale("ar", "", "").getLanguage())) {
      result = true;
    } else {
      // Any other language counts as bidi only when the eclipse.orientation property is exactly
      // "rtl".
      String orientation = System.getProperty("eclipse.orientation");
      if ("rtl".equals(orientation)) {
        result = true;
      } else {
        result = false;
      }
    }
    
    return result;
  }  
  
  public static final File getRcpDir() 
  {
    // Cached on first use, so later changes to the install location are not seen.
    if (rcpDir == null) 
    {
      rcpDir = new File(getInstallPath(), "rcp");
    }
    
    return rcpDir;
  }
  
  public static final File getRcpDeployDir()
  {
    // Stays null, and is retried on the next call, while the rcp directory does not exist. Once
    // set, it is cached.
    if (rcpDeployDir == null)
    {
      File rcpDir = getRcpDir();
      if (rcpDir != null && rcpDir.exists())
      {
        rcpDeployDir = new File(rcpDir, "deploy");
      }
    }
    
    return rcpDeployDir;
  }
  
  public static String getLauncherName() {
    return "rcplauncher.exe";
  }

  public static String getLauncherPath() {
    String retVal = null;
    File rcpDir = getRcpDir();   
    // Falls back to the install root when the rcp directory does not exist.
    retVal = ((rcpDir != null) && rcpDir.exists()) ? rcpDir.toString() : getInstallPath();    
    return retVal;
  }

  public static File getLauncher() {
    String filename = getLauncherName();
    File rcpDir = getRcpDir();
    // The returned file may not exist.
    return new File(rcpDir, filename);
  }

  public static String getProcessName() throws IOException {
    return getProcessName(false);
  }

  /**
   * While the platform runs, the name comes from the VM property and may be null. Otherwise it
   * comes from the launcher properties, unless onlyIfRunning is set.
   */
  public static String getProcessName(boolean onlyIfRunning) {
    String processName = null;
    if (Platform.isRunning()) {
      processName = getActualVmExeName();
    } else if (! onlyIfRunning) {
      processName = getStaticJavawExeName();
    }
    return processName;
  }

  public static String getStaticJavaExeName() {
    String javaExeName = null;
    // Returns null on systems other than Linux and Win32, or when the key or the properties file
    // is missing.
    Properties launcherProps = getRcpLauncherProps();
    if (isLinux()) {
      javaExeName = launcherProps.getProperty("java.exe.name.linux");
    } else if (isWin32()) {
      javaExeName = launcherProps.getProperty("java.exe.name.win32");
    }
    return javaExeName;
  }

  public static String getStaticJavawExeName() {
    String javaExeName = null;
    Properties launcherProps = getRcpLauncherProps();
    if (isLinux()) {
      javaExeName = launcherProps.getProperty("javaw.exe.name.linux");
    } else if (isWin32()) {
      javaExeName = launcherProps.getProperty("javaw.exe.name.win32");
    }
    return javaExeName;
  }

  public static final String getActualVmExePath() {
    return System.getProperty("com.ibm.oti.vm.exe");
  }

  public static final String getActualVmExeName() {
    String val = null;
    String vmExe = getActualVmExePath();
    // the property is only set by some virtual machines
    if (vmExe == null) {
      return val;
    }
    String fileSep = File.separator;
    // Returns null when the path has no File.separator; otherwise only the file name after the
    // last separator.
    int pos = vmExe.lastIndexOf(fileSep);
    if (pos > -1) {
      val = vmExe.substring(pos + 1);
    }
    return val;
  }

  public static final File getRcpLauncherPropsFile() {
    // Only the File object is cached. The file itself is read again on each getRcpLauncherProps
    // call.
    if (launcherPropsFile == null) {
      launcherPropsFile = new File(getRcpDir(), LAUNCHER_PROPERTIES);
    }
    return launcherPropsFile;
  }
  
  public static Properties getRcpLauncherProps() {
    // A new Properties on every call. It is empty when the file is missing or cannot be read, and
    // the stream is closed even if loading fails.
    Properties rcpLauncherProps = new Properties();
    try {
      File rcpLauncherPropsFile = getRcpLauncherPropsFile();
      if (rcpLauncherPropsFile.exists()) {
        FileInputStream in = new FileInputStream(rcpLauncherPropsFile);
        try {
          rcpLauncherProps.load(in);
        } finally {
          in.close();
        }
      } else {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(LogMessages.rcpLauncherPropsNotFound);
        }
      }
    } catch (IOException e) {
      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, LogMessages.exLoadingRcpLauncherProps, e);
      }
    }
    return rcpLauncherProps;
  }

}
