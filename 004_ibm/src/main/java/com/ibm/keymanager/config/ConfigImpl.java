package com.ibm.keymanager.config;

import com.ibm.keymanager.KMSDebug;
import com.ibm.keymanager.KeyManagerException;
import com.ibm.keymanager.logic.Logic;
import com.ibm.keymanager.util.SmudgedBytes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class ConfigImpl extends Config {

  private static final String IXCONFFILE = fromXorChars(toXorChars(""));
  private static final String WINCONFFILE = fromXorChars(toXorChars(""));

  // Decoded string constants used for tracing, property names and messages
  private static String[] strings = new String[] {
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars(""))
  };

  private static KMSDebug debug = null;
  private static String className = fromXorChars(toXorChars(""));
  private static ConfigImpl configInstance = new ConfigImpl();
  private static Hashtable configInMemory = new Hashtable(25); // NOPMD
  private static Properties properties = new Properties();
  private static FileInputStream fis = null;
  private static FileOutputStream fos = null;
  private static String configFile = null;

  /**
   * This is the public constructor for this class.
   *
   */
  public ConfigImpl() {
    super();
  }

  /**
   * Loads the default configuration file for the current operating system.
   */

  public void init() throws KeyManagerException {
    debug = KMSDebug.getInstance();
    debug.entry(strings[1], className, strings[14]);

    String osName = System.getProperty(strings[19]);

    debug.trace(strings[1], className, strings[14], osName);

    if (osName.toUpperCase().indexOf(strings[18]) != -1) {
      debug.trace(strings[1], className, strings[14], strings[21]);
      ConfigImpl.load(WINCONFFILE);
    } else if (osName.toUpperCase().indexOf("") != -1) {
      debug.trace(strings[1], className, strings[14], osName + strings[20]);
      ConfigImpl.load(IXCONFFILE);
    } else {
      debug.trace(strings[1], className, strings[14], osName + strings[20]);
      ConfigImpl.load(IXCONFFILE);
    }

    debug.exit(strings[1], className, strings[14]);

  }

  /**
   * Loads the given configuration file, or the default one when it is null.
   * 
   * @param configFile
   * @throws KeyManagerException
   */

  public void init(String configFile) throws KeyManagerException {
    debug = KMSDebug.getInstance();
    debug.entry(strings[1], className, strings[14]);

    if (configFile != null) {
      ConfigImpl.load(configFile);
    } else {
      init();
    }

    debug.exit(strings[1], className, strings[14]);

  }

  /**
   * Loads the configuration file into memory; a null name selects the default file.
   * 
   * @param configFile
   * @throws KeyManagerException
   */

  public static void load(String configFile) throws KeyManagerException {
    debug.entry(strings[1], className, strings[22]);

    String fileName = null;

    if (configFile == null) {
      String osName = System.getProperty(strings[19]);

      if (osName.toUpperCase().indexOf(strings[18]) != -1) {
        fileName = WINCONFFILE;
        debug.trace(strings[1], className, strings[14], strings[21]);
      } else if (osName.toUpperCase().indexOf("") != -1) {
        fileName = IXCONFFILE;
        debug.trace(strings[1], className, strings[14], osName + strings[20]);
      }
      ConfigImpl.configFile = fileName;
    } else {
      ConfigImpl.configFile = configFile;
    }
    try {
      debug.trace(strings[1], className, strings[22], ConfigImpl.configFile);
      fis = new FileInputStream(ConfigImpl.configFile);
      properties.clear();
      properties.load(fis);
      fis.close();
    } catch (FileNotFoundException fnfEx) {
      throw new KeyManagerException(fnfEx);
    } catch (IOException ioEx) {
      throw new KeyManagerException(ioEx);
    }

    buildConfig(properties);
    debug.exit(strings[1], className, strings[22]);

  }

  /**
   * Adds metadata to the table of configuration data
   */

  public void add(String key, Object value) throws KeyManagerException {
    debug.entry(strings[1], className, strings[32]);
    try {
      if (key.toLowerCase().indexOf(strings[6]) == 0) {
        debug.trace(strings[1], className, strings[32], key + strings[5] + value);
      }
      configInMemory.put(key, value);
    } catch (NullPointerException ne) {
      throw new KeyManagerException(ne);
    }

    debug.exit(strings[1], className, strings[32]);

  }

  /**
   * Removes metadata item from internal table of configuration data with given key.
   */

  public void delete(String key) throws KeyManagerException {
    debug.entry(strings[1], className, strings[33]);
    try {
      if (key.toLowerCase().indexOf(strings[6]) == 0) {
        debug.trace(strings[1], className, strings[33], key);
      }
      configInMemory.remove(key);
    } catch (NullPointerException ne) {
      throw new KeyManagerException(ne);
    }

    debug.exit(strings[1], className, strings[33]);

  }

  /**
   * Replaces metadata item in internal table of configuration data with given key and data.
   */

  public void replace(String key, Object value) throws KeyManagerException {
    debug.entry(strings[1], className, strings[16]);

    try {
      if (key.toLowerCase().indexOf(strings[6]) == 0) {
        debug.trace(strings[1], className, strings[16], key + strings[5] + value);
        debug.trace(strings[1], className, strings[16], key + strings[15] + configInMemory.get(key));
      }

      configInMemory.remove(key);
      configInMemory.put(key, value); // NOPMD
    } catch (NullPointerException ne) {
      throw new KeyManagerException(ne);
    }

    debug.exit(strings[1], className, strings[16]);

  }

  /**
   * Reloads the configuration file and updates the in memory data.
   */

  public void reload() throws KeyManagerException {
    debug.entry(strings[1], className, strings[30]);
    try {
      debug.trace(strings[1], className, strings[30], configFile);
      fis = new FileInputStream(configFile);
      properties.clear();
      properties.load(fis);
      fis.close();
    } catch (FileNotFoundException fnfEx) {
      throw new KeyManagerException(fnfEx);
    } catch (IOException ioEx) {
      throw new KeyManagerException(ioEx);
    }

    configInMemory.clear();
    buildConfig(properties);

    debug.exit(strings[1], className, strings[30]);

  }

  /**
   * Retrieves all metadata from the config file
   */

  public Hashtable get() {
    debug.entry(strings[1], className, strings[27]);

    Hashtable theConfig = new Hashtable(configInMemory.size());
    for (Enumeration enumeration = configInMemory.keys(); enumeration.hasMoreElements();) {
      Object key = enumeration.nextElement();
      Object value = configInMemory.get(key);
      theConfig.put(key, value);
    }

    debug.exit(strings[1], className, strings[27]);

    return theConfig;
  }

  /**
   * Returns metadata matching the given key from the config file.
   */
  public Object get(String key) throws KeyManagerException {
    debug.entry(strings[1], className, strings[27]);

    if (key == null) {
      return null;
    }
    Object ret = null;

    try {
      // Check to see which of the three password configurations are being retrieved.
      if (key.equals(strings[25])) {
        String pass = (String) configInMemory.get(strings[23]);
        if (pass == null) {
          return null;
        }
        String clearTextPW = SmudgedBytes.getClearTextPWstring(Logic.hexStringToByteArray(pass));

        return clearTextPW;
      } else if (key.equals(strings[28])) {
        String pass = (String) configInMemory.get(strings[26]);
        if (pass == null) {
          return null;
        }
        String clearTextPW = SmudgedBytes.getClearTextPWstring(Logic.hexStringToByteArray(pass));

        return clearTextPW;
      } else if (key.equals(strings[24])) {
        String pass = (String) configInMemory.get(strings[29]);
        if (pass == null) {
          return null;
        }
        String clearTextPW = SmudgedBytes.getClearTextPWstring(Logic.hexStringToByteArray(pass));

        return clearTextPW;
      } else {
        ret = configInMemory.get(key);
        if (key.toLowerCase().indexOf(strings[6]) == -1) {
          debug.trace(strings[1], className, strings[27], key + strings[5] + ret);
        }
      }
    } catch (NullPointerException ne) {
      throw new KeyManagerException(ne);
    }

    debug.exit(strings[1], className, strings[27]);

    if (ret instanceof String) {
      return ((String) ret).trim();
    } else {
      return ret;
    }

  }

  /**
   * This implementation of shutdown simply syncs changes
   */

  public void shutdown() throws KeyManagerException {
    debug.entry(strings[1], className, strings[31]);

    this.sync();

    debug.exit(strings[1], className, strings[31]);
    return;
  }

  /**
   * Syncs the configuration with disk to reflect changes
   */

  public void sync() throws KeyManagerException {
    debug = KMSDebug.getInstance();
    debug.entry(strings[1], className, strings[0]);

    try {
      write();
    } catch (Exception e) {
      throw new KeyManagerException(e);
    }

    debug.exit(strings[1], className, strings[0]);
  }

  /**
   * Syncs the configuration with disk to reflect changes
   * 
   * @param newConfig Takes a hashtable of Config parameters
   */
  public void sync(Hashtable newConfig) throws KeyManagerException {
    debug.entry(strings[1], className, strings[0]);
    /*
     * At this point the old configured variables need to be cleared out and the newly configured
     * values inserted.
     */
    configInMemory.clear();
    Object key;
    Object value;
    for (Enumeration e = newConfig.keys(); e.hasMoreElements();) {
      key = e.nextElement();
      value = newConfig.get(key);
      configInMemory.put(key, value); // NOPMD
    }

    try {
      this.write();
    } catch (Exception ex) {
      throw new KeyManagerException(ex.getMessage());
    }

    debug.exit(strings[1], className, strings[0]);
  }

  /**
   * Builds configuration hashtable using java property objects.
   * 
   * @param props Takes a Properties object.
   * 
   */
  private static void buildConfig(Properties props) {
    debug.entry(strings[1], className, strings[17]);

    for (Enumeration enumeration = properties.propertyNames(); enumeration.hasMoreElements();) {
      String key = (String) enumeration.nextElement();
      String value1 = null;
      Object value2 = null;
      value1 = properties.getProperty(key);
      if (value1.toString().length() >= 1) {
        if (key.toLowerCase().indexOf(strings[6]) == 0) {
          debug.trace(strings[1], className, strings[17], strings[11] + key + strings[10] + value1);
        }
        configInMemory.put(key, value1);

      } else if (configInMemory.get(key) != null) {
        // This parm in the config file is missing a value, so the value already in memory is kept.
        continue;
      } else {
        if (key.toLowerCase().indexOf(strings[6]) == 0) {
          debug.trace(strings[1], className, strings[17], strings[13] + key);
        }
        configInMemory.put(key, properties.getProperty(key));
      }
    }
    debug.exit(strings[1], className, strings[17]);
  }

  /**
   * Merges configuration hashtable using java property objects.
   * 
   * @param props Takes a Properties object.
   * 
   */
  private static void mergeConfig(Properties props) {
    debug.entry(strings[1], className, strings[12]);

    for (Enumeration enumeration = props.propertyNames(); enumeration.hasMoreElements();) {
      String key = (String) enumeration.nextElement();
      String value1 = null;
      Object value2 = null;
      value1 = props.getProperty(key);
      if (value1.toString().length() >= 1) {
        configInMemory.put(key, value1);
        if (key.toLowerCase().indexOf(strings[6]) == 0) {
          debug.trace(strings[1], className, strings[12], strings[11] + key + strings[10] + value1);
        }
      } else if (configInMemory.get(key) != null) {
        // This parm in the config file is missing a value, so the value already in memory is kept.
        continue;
      } else {
        debug.trace(strings[1], className, strings[12], strings[13] + key);
        configInMemory.put(key, properties.getProperty(key));
      }
    }
    debug.exit(strings[1], className, strings[12]);
  }

  /**
   * Drives the writing of in memory data to disk
   */
  private static synchronized void write() throws Exception {
    String theFileName = configFile;

    debug.entry(strings[1], className, strings[3]);

    synchronized (configFile) {
      debug.trace(strings[1], className, strings[3], theFileName);
      File fConfig = new File(theFileName);
      File fTempConfig = new File(theFileName + strings[4]);
      if (!fTempConfig.exists()) {
        try {
          fTempConfig.createNewFile();
        } catch (IOException e) {
          // Maybe because path does not exist, so create it
          File dirF = fTempConfig.getAbsoluteFile().getParentFile();

          if (dirF.exists()) {
            throw (KeyManagerException) new KeyManagerException().initCause(e);
          }

          // Directory does not exist, so re-create it
          if (!dirF.mkdirs()) {
            throw new KeyManagerException(strings[8] + theFileName + strings[7]);
          } else {
            // Okay create file now
            try {
              fTempConfig.createNewFile();
            } catch (IOException ee) {
              throw (KeyManagerException) new KeyManagerException().initCause(ee);
            }
          }

        }
      }

      fos = new FileOutputStream(fTempConfig);
      Object key = null;
      String token = null;
      Enumeration enumeration = configInMemory.keys();

      while (enumeration.hasMoreElements()) {
        key = enumeration.nextElement();
        token = new StringBuffer().append(key).append(strings[5]).append(configInMemory.get(key)).append("\n").toString();
        if (token.toLowerCase().indexOf(strings[6]) == 0) {
          debug.trace(strings[1], className, strings[3], "" + token);
        }

        if (configInMemory.get(key) != null) {
          fos.write(token.getBytes());
          fos.flush();
        }
      }
      fos.close();

      if (fConfig.exists()) {
        fConfig.delete();
      }
      if (!fTempConfig.renameTo(fConfig)) {
        throw new KeyManagerException("Could not rename " + fTempConfig + " to " + fConfig);
      }
    }
    debug.exit(strings[1], className, strings[3]);
  }

  /**
   * Drives the writing of in memory data to disk
   */
  public void write(String theFileName) throws KeyManagerException {
    debug.entry(strings[1], className, strings[3]);
    try {
      String saveFileName = "";
      saveFileName = configFile;
      configFile = theFileName;
      write();
      configFile = saveFileName;
    } catch (Exception me) {
      throw new KeyManagerException(me);
    }
    debug.exit(strings[1], className, strings[3]);
  }

  /**
   * Merges data from file into in memory data
   */

  public void merge(File file) throws KeyManagerException {
    Hashtable mergeTable = new Hashtable(25); // NOPMD
    debug.entry(strings[1], className, strings[2]);
    if (file == null) {
      return;
    }

    try {
      // Load the file into a fresh Properties object and merge it into memory.
      properties = new Properties();
      fis = new FileInputStream(file);
      properties.load(fis);
      mergeConfig(properties);
      fis.close();
    } catch (IOException ioEx) {
      throw new KeyManagerException(ioEx);
    }
    debug.exit(strings[1], className, strings[2]);
  }

  /**
   * Loads data from file into in memory data
   */
  public void load(File file) throws KeyManagerException {
    debug.entry(strings[1], className, strings[22]);
    if (file == null) {
      return;
    }

    try {
      // Here we attempt to load the entries in the configuration file,
      // we use Java's Properties class to do this.
      debug.trace(strings[1], className, strings[22], file.getName());
      properties = new Properties();
      fis = new FileInputStream(file);
      properties.load(fis);
      buildConfig(properties);
      fis.close();

    } catch (IOException ioEx) {
      throw new KeyManagerException(ioEx);
    }
    debug.exit(strings[1], className, strings[22]);
  }

  /**
   * Returns list of keys to allow outsiders to enumerate metadata
   */
  public Enumeration list() {
    debug.entry(strings[1], className, strings[9]);
 
    debug.exit(strings[1], className, strings[9]);
    return configInMemory.keys();
  }

  /**
   * First step of decoding a string constant: single characters get an extra XOR.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x4d;
    }
    return chars;
  }

  /**
   * Second step of decoding a string constant: XOR with a repeating five-value key.
   */
  private static String fromXorChars(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 2;
          break;
        case 1:
          key = 65;
          break;
        case 2:
          key = 7;
          break;
        case 3:
          key = 57;
          break;
        default:
          key = 77;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
