/*
 * Caches SWT images and JFace image descriptors for plugins in one lazily created ImageRegistry,
 * and defines the relative paths of status and logo images. Entries are keyed
 * "<pluginId>_<imageName>", with "_HC" appended for the scaled high-contrast variant. A getImage
 * call first checks the registry. It then asks getImageDescriptor, which tries a URL stored in the
 * current workbench theme under that key before falling back to the plugin's bundle, and the
 * resulting Image is stored back under the key. The registry and the theme fields are static state
 * shared by every caller, and THEME_NAMESPACE and SHORT_THEME_NAME change only through
 * changeTheme.
 */
package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.themes.ITheme;
import org.osgi.framework.Bundle;

public class ImageCache {

  public static String THEME_NAMESPACE = "com.ibm.collaboration.realtime.theme";
  public static String SHORT_THEME_NAME = "oneui";
  public static final String V11_THEME_NAMESPACE = "com.ibm.collaboration.realtime.v11theme";

  /**
   * Built with File.separator, so on Windows these paths contain backslashes, e.g.
   * "images\status\ST_Awns_Active.png"; getImageDescriptor and getThemeImage turn them into
   * slashes before consulting the theme.
   */
  public static final String IMAGE_DIRECTORY = "images" + File.separator;
  public static final String STATUS_IMAGE_DIRECTORY = IMAGE_DIRECTORY + "status" + File.separator;
  public static final String IMAGE_STATUS_ACTIVE = STATUS_IMAGE_DIRECTORY + "ST_Awns_Active.png";
  public static final String IMAGE_STATUS_AWAY = STATUS_IMAGE_DIRECTORY + "ST_Awns_Away.png";
  public static final String IMAGE_STATUS_DND = STATUS_IMAGE_DIRECTORY + "ST_Awns_DND.png";
  public static final String IMAGE_STATUS_IN_MEETING = STATUS_IMAGE_DIRECTORY + "ST_Awns_InAMtng.png";
  /**
   * The mobile constants point at the same files as the matching desktop constants above.
   */
  public static final String IMAGE_STATUS_ACTIVE_MOBILE = STATUS_IMAGE_DIRECTORY + "ST_Awns_Active.png";
  public static final String IMAGE_STATUS_AWAY_MOBILE = STATUS_IMAGE_DIRECTORY + "ST_Awns_Away.png";
  public static final String IMAGE_STATUS_DND_MOBILE = STATUS_IMAGE_DIRECTORY + "ST_Awns_DND.png";
  public static final String IMAGE_STATUS_IN_MEETING_MOBILE = STATUS_IMAGE_DIRECTORY + "ST_Awns_InAMtng.png";

  public static final String IMAGE_STATUS_DISCONNECTED = STATUS_IMAGE_DIRECTORY + "ST_Awns_Offline.png";
  public static final String IMAGE_STATUS_CONNECTING = STATUS_IMAGE_DIRECTORY + "ST_Awns_Connecting.png";
  public static final String IMAGE_STATUS_BLANK = STATUS_IMAGE_DIRECTORY + "blankStatus.gif";

  public static final String IMAGE_ST_ICO_ACTIVE = STATUS_IMAGE_DIRECTORY + "ST_Logo_Active.ico";
  public static final String IMAGE_ST_ICO_AWAY = STATUS_IMAGE_DIRECTORY + "ST_Logo_Away.ico";
  public static final String IMAGE_ST_ICO_DND = STATUS_IMAGE_DIRECTORY + "ST_Logo_DND.ico";
  public static final String IMAGE_ST_ICO_IN_MTG = STATUS_IMAGE_DIRECTORY + "ST_Logo_InMtg.ico";
  public static final String IMAGE_ST_ICO_CONNECTING = STATUS_IMAGE_DIRECTORY + "ST_Logo_Connecting.ico";
  public static final String IMAGE_ST_ICO_OFFLINE = STATUS_IMAGE_DIRECTORY + "ST_Logo_Disconnected.ico";

  /**
   * Non-final because the static initializer below may redirect these logo paths into the oneui
   * subfolder.
   */
  public static String IMAGE_ST_LOGO = STATUS_IMAGE_DIRECTORY + "ST_Logo_16x16.png";
  public static String IMAGE_ST_LOGO_ACTIVE = STATUS_IMAGE_DIRECTORY + "ST_Logo_Active_16x16.png";
  public static String IMAGE_ST_LOGO_AWAY = STATUS_IMAGE_DIRECTORY + "ST_Logo_Away_16x16.png";
  public static String IMAGE_ST_LOGO_DND = STATUS_IMAGE_DIRECTORY + "ST_Logo_DND_16x16.png";
  public static String IMAGE_ST_LOGO_IN_MTG = STATUS_IMAGE_DIRECTORY + "ST_Logo_InMtg_16x16.png";
  public static String IMAGE_ST_LOGO_CONNECTING = STATUS_IMAGE_DIRECTORY + "ST_Logo_Connecting_16x16.png";
  public static String IMAGE_ST_LOGO_OFFLINE = STATUS_IMAGE_DIRECTORY + "ST_Logo_Disconnected_16x16.png";
  public static String IMAGE_ST_LOGO_TRAY = STATUS_IMAGE_DIRECTORY + "ST_Logo_Tray_16x16.png";

  /**
   * These are bare names with no directory prefix, unlike the path constants above.
   */
  public static String SEND_BUTTON_CORNER_LEFT_IMG = "SEND_BUTTON_CORNER_LEFT_IMG";
  public static String SEND_BUTTON_CORNER_OFF_LEFT_IMG = "SEND_BUTTON_CORNER_OFF_LEFT_IMG";
  public static String SEND_BUTTON_CORNER_RIGHT_IMG = "SEND_BUTTON_CORNER_RIGHT_IMG";
  public static String SEND_BUTTON_CORNER_OFF_RIGHT_IMG = "SEND_BUTTON_CORNER_OFF_RIGHT_IMG";
  public static String SEND_BUTTON_BG_IMG = "SEND_BUTTON_BG_IMG";
  public static String SEND_BUTTON_BG_OFF_IMG = "SEND_BUTTON_BG_OFF_IMG";
  public static String GEAR_BUTTON_IMG = "GEAR_BUTTON_IMG";
  public static String SEARCH_ICON_IMG = "SEARCH_ICON_IMG";
  public static String MENU_ICON_IMG = "MENU_NORMAL";
  public static String WIDGETS_ACTIVE_ICON_IMG = "WIDGETS_ACTIVE";
  public static String WIDGETS_INACTIVE_ICON_IMG = "WIDGETS_INACTIVE";

  private static final Logger logger = Logger.getLogger(ImageCache.class.getPackage().getName());

  /**
   * Created by the first call to getImgRegistry and shared by every method here; all keys,
   * descriptors and images live in it.
   */
  private static ImageRegistry imgRegistry = null;

  static {
    // Runs once, when the class loads, so the theme is checked only at that moment and a later
    // theme change does not move these paths. The oneui segment is joined with a literal "/"
    // rather than File.separator.
    if (ColorCache.isOneUITheme()) {
      IMAGE_ST_LOGO = STATUS_IMAGE_DIRECTORY + "oneui/" + "ST_Logo_16x16.png";
      IMAGE_ST_LOGO_ACTIVE = STATUS_IMAGE_DIRECTORY + "oneui/" + "ST_Logo_Active_16x16.png";
      IMAGE_ST_LOGO_AWAY = STATUS_IMAGE_DIRECTORY + "oneui/" + "ST_Logo_Away_16x16.png";
      IMAGE_ST_LOGO_DND = STATUS_IMAGE_DIRECTORY + "oneui/" + "ST_Logo_DND_16x16.png";
      IMAGE_ST_LOGO_IN_MTG = STATUS_IMAGE_DIRECTORY + "oneui/" + "ST_Logo_InMtg_16x16.png";
      IMAGE_ST_LOGO_CONNECTING = STATUS_IMAGE_DIRECTORY + "oneui/" + "ST_Logo_Connecting_16x16.png";
      IMAGE_ST_LOGO_OFFLINE = STATUS_IMAGE_DIRECTORY + "oneui/" + "ST_Logo_Disconnected_16x16.png";
      IMAGE_ST_LOGO_TRAY = STATUS_IMAGE_DIRECTORY + "oneui/" + "ST_Logo_Tray_16x16.png";

    }
  }

  public static ImageRegistry getImgRegistry() {
    // Lazy creation has no lock of its own; getImageDescriptor(String, String) and destroyImage
    // reach it without holding the class lock.
    if (imgRegistry == null)
      imgRegistry = new ImageRegistry();
    return imgRegistry;
  }

  public static String getPathOfImage(String imageName) {
    // Example: imageName "SEND_BUTTON_BG_IMG" is looked up as
    // "com.ibm.collaboration.realtime.theme.SEND_BUTTON_BG_IMG", or under whatever namespace
    // changeTheme last set.
    return WorkbenchAdapter.getInstance().getCurrentTheme().getString(THEME_NAMESPACE + "." + imageName);
  }

  public static String getPathOfIcon(String iconName) {
    // The order is reversed from getPathOfImage: "MENU_NORMAL" becomes "MENU_NORMAL.oneui", and
    // "MENU_NORMAL.V11" after changeTheme.
    return WorkbenchAdapter.getInstance().getCurrentTheme().getString(iconName + "." + SHORT_THEME_NAME);
  }

  public static void changeTheme(String namespace) {
    // Only these two fields change; the short name becomes "V11" whatever namespace is passed, and
    // entries already in the registry stay as they were loaded.
    THEME_NAMESPACE = namespace;
    SHORT_THEME_NAME = "V11";
  }

  public static synchronized ImageDescriptor getImageDescriptor(Plugin plugin, String imageName) {
    return getImageDescriptor(getPluginId(plugin), imageName);
  }

  private static ImageDescriptor loadImageDescriptor(String id, String fKey, String fImageName) {
    // Only the first descriptor for fKey is stored. If none is found, or fKey is already taken,
    // the else branch logs a warning, and the descriptor, possibly null, is still returned.
    ImageDescriptor imgReg = AbstractUIPlugin.imageDescriptorFromPlugin(id, fImageName);
    if (imgReg != null && getImgRegistry().getDescriptor(fKey) == null) {
      getImgRegistry().put(fKey, imgReg); // put the image into the registry
    } else if (logger.isLoggable(Level.WARNING)) {
      logger.log(Level.WARNING, NLS.bind(LogMessages.warn_ImageCache_28, fImageName, id));
    }
    return imgReg;
  }

  private static ImageDescriptor loadImageDescriptor(URL url, String fKey) {
    // Same registration rule as the plugin variant, with the URL named in the warning.
    ImageDescriptor imgReg = ImageDescriptor.createFromURL(url);
    if (imgReg != null && getImgRegistry().getDescriptor(fKey) == null) {
      getImgRegistry().put(fKey, imgReg); // put the image into the registry
    } else if (logger.isLoggable(Level.WARNING)) {
      logger.log(Level.WARNING, "Failed to get Image descriptor for: " + url);
    }
    return imgReg;
  }

  public static synchronized Image getImage(String imageName) {
    // Uses the UI plugin's own bundle as the image source.
    return getImage(UiPlugin.getDefault(), imageName);
  }

  public static synchronized Image getImage(Plugin plugin, String imageName) {
    return getImage(plugin, imageName, false);
  }

  public static synchronized Image getImage(Plugin plugin, String imageName, boolean highContrast) {
    // The plugin is reduced to its bundle symbolic name; a null id makes the key start with
    // "null_".
    return getImage(getPluginId(plugin), imageName, highContrast);
  }

  public static synchronized Image getImage(String pluginId, String imageName) {
    return getImage(pluginId, imageName, false);
  }

  /**
   * Does the work for every public getImage overload, each of which holds the class lock while it
   * runs. Any exception is logged, and whatever img held at that point, possibly null, is
   * returned.
   */
  private static Image getImage(String pluginId, String imageName, boolean highContrast) {
    Image img = null;
    try {
      // key
      String key = getKey(pluginId, imageName);
      if (highContrast) {
        // High-contrast variants get their own key, e.g. "com.x_logo.png_HC", so scaled and
        // unscaled images are cached separately.
        key += "_HC";
      }

      // check to see if this image is already in our image registry
      img = getImgRegistry().get(key);

      // A disposed image left in the registry counts as missing and is rebuilt.
      final boolean imgIsValid = img != null && !img.isDisposed();
      if (!imgIsValid) {
        // image wasn't in the registry
        // create the image
        ImageDescriptor imgDesc = getImageDescriptor(pluginId, imageName, highContrast);
        if (imgDesc != null) {
          if (highContrast) {
            // a normally non-scaled image used in SWT High Contrast
            // needs to be scaled to the proper size
            img = SwtUtils.getScaledImageDescriptor(imgDesc).createImage();
          } else {
            // ImageDescriptor.createImage returns the missing-image placeholder when loading
            // fails, so img stays null here only when no descriptor was found.
            img = imgDesc.createImage();
          }
        }
        if (img == null) {
          // Fallback that reads straight from the plugin bundle; loadImage also stores the result
          // under key.
          img = loadImage(pluginId, key, imageName);
        } else {
          if (img.isDisposed()) {
            img = reloadImage(pluginId, key, imageName);
          }
        }
        if (img != null && !img.isDisposed()) {
          // ImageRegistry.put rejects a key that is already present, so any other entry under this
          // key is removed first. loadImage may already have stored this very image.
          if (getImgRegistry().get(key) != img) {
            getImgRegistry().remove(key);
            getImgRegistry().put(key, img); // put the image into the registry
          }
        }
      }
    } catch (Exception e) {
      // The first log names the image and plugin; the second carries the exception and its stack
      // trace.
      if (logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, NLS.bind(LogMessages.warn_ImageCache_31, imageName, pluginId));
      }
      if (logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, e.getMessage(), e);
      }
    }
    return img;
  }

  /**
   * This will get the ImageDescription associated with an image.
   *
   * @param pluginId plugin id of the plugin that provides the image
   * @param imageName Name of image to get
   * @param highContrast true iff scaling of the image is desired. This is used in conjunction with SWT High Contrast.
   * @return the image descriptor or null if the image could not be found.
   */
  private static ImageDescriptor getImageDescriptor(String pluginId, String imageName, boolean highContrast) {
    // The registry lookup uses key while storage uses newKey, and the two match only when the name
    // has no backslash: "com.x_images\status\a.png" is looked up as is but stored as
    // "com.x_images/status/a.png".
    ImageDescriptor imgDesc = null;
    try {
      // key
      String key = getKey(pluginId, imageName);
      if (highContrast) {
        key += "_HC";
      }

      // check to see if this image is already in our image registry
      imgDesc = getImgRegistry().getDescriptor(key);
      if (imgDesc == null) {
        ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
        String newKey = key.replace("\\", "/");

        // The theme value must be a full URL string; a malformed one prints its stack trace, and
        // the plugin bundle is tried next.
        String value = theme.getString(newKey);
        URL imgUrl = null;
        if (value != null) {
          try {
            imgUrl = new URL(value);
            imgDesc = loadImageDescriptor(imgUrl, newKey);
          } catch (MalformedURLException e) {
            e.printStackTrace();
          }
        }
        if (imgDesc == null) {
          // Reached when the theme has no entry, its URL is malformed, or loading from the URL
          // gave null.
          imgDesc = loadImageDescriptor(pluginId, newKey, imageName);
        }
        // The check keeps put from hitting a key that loadImageDescriptor has already filled.
        if (imgDesc != null && getImgRegistry().getDescriptor(newKey) == null) {
          getImgRegistry().put(newKey, imgDesc);
        }
      }
    } catch (Exception e) {
      if (logger.isLoggable(Level.WARNING))
        logger.log(Level.WARNING, NLS.bind(LogMessages.warn_ImageCache_26, imageName, pluginId), e);
    }

    return imgDesc;
  }

  /**
   * Drops only the plain key; "_HC" entries and slash-converted descriptor keys stay. A plugin
   * without a bundle is a no-op, and any exception is swallowed.
   */
  public static void destroyImage(Plugin plugin, String imageName) {
    try {
      if (plugin.getBundle() == null)
        return;
      String key = getKey(plugin, imageName);
      getImgRegistry().remove(key);
    } catch (Exception e) {
    }

  }

  /**
   * First treats the object as an OSGi BundleContext through reflection, ignoring any Throwable,
   * then as an Eclipse Plugin; any other type yields null. A null argument gets past the first
   * block, where its NullPointerException is swallowed, but throws from the second.
   */
  private static String getPluginId(Object plugin) {
    try {
      Class bundleContextClass = Class.forName("org.osgi.framework.BundleContext");
      if (bundleContextClass.isAssignableFrom(plugin.getClass())) {
        Bundle bundle = (Bundle) bundleContextClass.getMethod("getBundle").invoke(plugin);
        return bundle.getSymbolicName();
      }
    } catch (Throwable t) {
    }

    try {
      Class p = Class.forName("org.eclipse.core.runtime.Plugin");
      if (!p.isAssignableFrom(plugin.getClass()))
        return null;
      return ((Plugin) plugin).getBundle().getSymbolicName();
    } catch (ClassNotFoundException e) {
      if (logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, e.getMessage(), e);
      }
    }

    return null;
  }

  private static String getKey(Plugin plugin, String imageName) {
    return getKey(getPluginId(plugin), imageName);
  }

  private static String getKey(String pId, String imageName) {
    // Example: pId "com.x" and "images/a.png" give "com.x_images/a.png"; a null pId gives
    // "null_images/a.png".
    return pId + "_" + imageName;
  }

  private static Image loadImage(String fPId, String fKey, String fImageName) {
    Image img = createImage(fPId, fImageName);

    // ImageRegistry.put throws if fKey already holds an entry; under getImage that exception lands
    // in its catch and is logged.
    if (img != null)
      getImgRegistry().put(fKey, img); // put the image into the registry
    else if (logger.isLoggable(Level.WARNING)) {
      // could not find the image, print out a message
      logger.log(Level.WARNING, NLS.bind(LogMessages.warn_ImageCache_38, fImageName, fPId));
    }

    return img;
  }

  private static Image reloadImage(String fPId, String fKey, String fImageName) {
    Image img = createImage(fPId, fImageName);

    if (img != null) {
      // Removing first lets put succeed when the key is already occupied.
      getImgRegistry().remove(fKey);

      getImgRegistry().put(fKey, img); // put the image into the registry
    } else if (logger.isLoggable(Level.WARNING)) {
      // could not find the image, print out a message
      logger.warning(NLS.bind(LogMessages.warn_ImageCache_42, fKey));
    }

    return img;
  }

  private static Image createImage(String fPId, String fImageName) {
    Image img;
    // load the image
    ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(fPId, fImageName);

    // createImage(true) yields the missing-image placeholder on a read failure, so null comes back
    // only when the descriptor itself is absent; each call makes a new Image.
    if (desc != null)
      img = desc.createImage(true);
    else
      img = null;

    return img;
  }

  /**
   * Not synchronized, unlike the Plugin overload; it uses the same key rules as getImage without
   * the "_HC" suffix.
   */
  public static ImageDescriptor getImageDescriptor(String pId, String imageName) {
    // Sending false will assume this is not a High Contrast Image getImageDescriptor
    return getImageDescriptor(pId, imageName, false);
  }

  public static String getImageUrl(Plugin plugin, String relativeImagePath) {
    try {
      // FileLocator.find locates the path inside the bundle, and toFileURL turns it into a file:
      // URL, extracting it from a jar if needed. Any failure, including a path that is not found,
      // returns null.
      return FileLocator
          .toFileURL(FileLocator.find(plugin.getBundle(), new Path(relativeImagePath), null))
          .toString();
    } catch (Throwable t) {
      return null;
    }
  }

  public static synchronized Image getThemeImage(Plugin plugin, String imageName) {
    Image img = null;
    // Only the theme is consulted, with no plugin fallback, and null comes back when the bundle is
    // null, the theme has no entry or the URL is malformed. A registry image is returned without a
    // disposed check, and a new Image created here is not put into the registry, although its
    // descriptor is.
    if (plugin.getBundle() != null) {
      // a key to identify this image
      String key = getKey(plugin, imageName);
      // check to see if this image is already in our image registry
      img = getImgRegistry().get(key);
      // the image is not in the registry
      if (img == null) {
        ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
        String newKey = key.replace("\\", "/");
        String value = theme.getString(newKey);
        URL imgUrl = null;
        ImageDescriptor desc = null;
        if (value != null) {
          try {
            imgUrl = new URL(value);
            desc = loadImageDescriptor(imgUrl, newKey);
          } catch (MalformedURLException e) {
            e.printStackTrace();
          }
          if (desc != null)
            img = desc.createImage();
        }
      }
    }
    return img;
  }

  /** Path of the status image of people who are available. */
  public static String getAvailableStatusImage() {
    // These getters return relative paths, not Images; getImage(path) resolves them against the UI
    // plugin's bundle or the theme.
    return IMAGE_STATUS_ACTIVE;
  }

  /** Path of the status image of people who are away. */
  public static String getAwayStatusImage() {
    return IMAGE_STATUS_AWAY;
  }

  /** Path of the status image of people who do not want to be disturbed. */
  public static String getDNDStatusImage() {
    return IMAGE_STATUS_DND;
  }

  /** Path of the status image of people in a meeting. */
  public static String getInMeetingStatusImage() {
    return IMAGE_STATUS_IN_MEETING;
  }

  /** Path of the status image of people who are offline. */
  public static String getOfflineStatusImage() {
    return IMAGE_STATUS_DISCONNECTED;
  }
}
