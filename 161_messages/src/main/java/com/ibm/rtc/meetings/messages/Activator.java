package com.ibm.rtc.meetings.messages;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

public class Activator extends RtcUIPlugin {

   public static final String PLUGIN_ID = "com.ibm.rtc.meetings.messages";

   private static Activator plugin;

   public Activator() {
      plugin = this;
   }

   public void start(BundleContext context) throws Exception {
      super.start(context);
      initializeImageRegistry(getImageRegistry());
   }

   public void stop(BundleContext context) throws Exception {
      // Cleared before the superclass stops, so getDefault returns null during shutdown.
      plugin = null;
      super.stop(context);
   }

   protected void initializeImageRegistry(ImageRegistry registry) {
   }

   /**
    * Returns the default plug-in instance
    */
   public static Activator getDefault() {
      return plugin;
   }

   /**
    * Returns the image descriptor for the specified image name.
    * 
    * @param name
    *        the name of the image file
    * @return the image descriptor for the specified image name.
    */
   public ImageDescriptor getImageDescriptor(String name) {
      return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + name); //$NON-NLS-1$
   }

   /**
    * Returns the image for the specified image name.
    * 
    * @param name
    *        the name of the image file
    * @return the image for the specified image name.
    */
   public Image getImage(String name) {

      // First see if the registry already holds the image
      ImageRegistry ir = getImageRegistry();
      // Returned images belong to the registry, which disposes them; callers must not dispose
      // them.
      Image image = ir.get(name);
      if (image != null) {
         return image;
      }

      // Otherwise create it from a registered descriptor or from this bundle
      ImageDescriptor desc = ir.getDescriptor(name);
      if (desc != null) {
         image = desc.createImage();
         // ImageRegistry.put rejects a name that is already registered, so the descriptor entry is
         // removed before the image is stored under it.
         ir.remove(name);
         ir.put(name, image);
      } else {
         // Unregistered names load from this bundle, e.g. "x.gif" becomes "icons/x.gif".
         desc = getImageDescriptor(name);
         image = desc.createImage();
         ir.put(name, image);
      }

      return image;
   }
}
