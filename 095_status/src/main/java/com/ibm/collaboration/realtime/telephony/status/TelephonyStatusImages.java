/*
 * Turns telephony status image keys into SWT images that are loaded from this plugin and cached in
 * its image registry. getImage asks getImagePath for a resource path stored in the plugin
 * preferences under the given key. When PlatformUtil reports SUT enabled, a key with ".sut"
 * appended is tried first. A key with no path falls back to the BLANK key's path. The resolved
 * path is both the registry cache key and the plugin-relative resource location.
 */
package com.ibm.collaboration.realtime.telephony.status;

import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TelephonyStatusImages
{

  /**
   * The private constructor stops instances; the class only offers static lookups.
   */
  private TelephonyStatusImages()
  {
  }

  // Preference keys for the display images associated with telephony status
  public static final String UNKNOWN = "telephony.status.image.unknown";

  public static final String AVAILABLE = "telephony.status.image.available";

  public static final String BUSY = "telephony.status.image.busy";

  public static final String DND = "telephony.status.image.dnd";

  public static final String NOT_SUT_USER = "telephony.status.image.not-sut-user";
  
  public static final String BLANK = "telephony.status.image.blank";

  public static final String DEFAULT = "telephony.status.image.default";
  
  public static final String SUTBUSY = "sutelephony.status.image.busy";
 
  private static String getImagePath(final String imagePreferenceKey) {
	String imagePath = null;
	  
	if( imagePreferenceKey != null)  {
      final Preferences prefs = Activator.getDefault().getPluginPreferences();
      if( prefs != null ) {
        if (PlatformUtil.isSutEnabled()) {
          // For example, "telephony.status.image.busy" first tries
          // "telephony.status.image.busy.sut", then the plain key if that gives no path.
          imagePath = prefs.getString(imagePreferenceKey + ".sut");
          
          if (imagePath == null || imagePath.length() == 0) {
            imagePath = prefs.getString(imagePreferenceKey);
          }
        } else {
          imagePath = prefs.getString(imagePreferenceKey);
        }
      }
    }
      
	// A preference that exists but is empty becomes null, so callers need only a null check.
	if( imagePath != null && imagePath.length() == 0 ) {
      imagePath = null;
    }
    
	return imagePath;
  }
  
  public static Image getImage(final String imageKey) {
    Image image = null;
    String imagePath = getImagePath(imageKey);
    
    if( imagePath == null ) {
      // No image preference exists.  Use the blank image instead
      imagePath = getImagePath(TelephonyStatusImages.BLANK);
    }
    // Still null here when neither the requested key nor BLANK has a path; the method then returns
    // null.
    if( imagePath != null ) {
      final ImageRegistry imageRegistry = Activator.getDefault().getImageRegistry();
      image = imageRegistry.get(imagePath);
      // The first request for a path builds a descriptor and registers it; later requests get the
      // cached image from the registry.
      if( image == null ) {
        // Must lookup/create image and cache it
        final ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.collaboration.realtime.telephony.status", imagePath);
        if( imageDescriptor != null ) {
          // Cache the image descriptor
          imageRegistry.put(imagePath, imageDescriptor);
          // Return the image that the registry creates from the image descriptor
          image = imageRegistry.get(imagePath);          
        }
      }
    }
    
    // Null when no path resolved or the plugin has no resource at that path.
    return image;
  }
}
