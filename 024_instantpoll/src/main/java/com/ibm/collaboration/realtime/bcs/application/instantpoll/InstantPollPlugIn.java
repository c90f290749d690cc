/*
 * Activates the poll plug-in, keeps a static reference to the last constructed instance and loads
 * the poll message bundle when it is present. It also creates four icon images on first request
 * and disposes them when the plug-in stops.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

public class InstantPollPlugIn extends RtcUIPlugin {

    private Image icon48 = null;
    private Image icon32 = null;
    private Image icon16 = null;
    private Image iconDis = null;
    // The shared instance.
    private static InstantPollPlugIn plugin;
    // Resource bundle.
    private ResourceBundle resourceBundle;

    /**
     * The constructor.
     */
    public InstantPollPlugIn()

    {
        super();
        // getDefault returns this reference, so the static helpers work only after the framework
        // has constructed the plug-in.
        plugin = this;
        try {
            resourceBundle = ResourceBundle
                    .getBundle("com.ibm.collaboration.realtime.bcs.application.instantpoll.messages");
        }

        catch (MissingResourceException x) {
            // A missing bundle is tolerated; getResourceString then returns every key unchanged.
            resourceBundle = null;
        }
    }

    /**
     * This method is called upon plug-in activation
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    /**
     * This method is called when the plug-in is stopped
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Each icon is disposed and reset to null, so a getter called after stop creates a new
        // image instead of returning a disposed one.
        super.stop(context);
        if (icon48 != null) {
            icon48.dispose();
            icon48 = null;
        }
        if (icon32 != null) {
            icon32.dispose();
            icon32 = null;
        }
        if (icon16 != null) {
            icon16.dispose();
            icon16 = null;
        }
        if (iconDis != null) {
            iconDis.dispose();
            iconDis = null;
        }

    }

    /**
     * Returns the shared instance.
     */
    public static InstantPollPlugIn getDefault() {
        return plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle, or the key itself
     * if not found.
     */
    public static String getResourceString(String key) {
        ResourceBundle bundle = InstantPollPlugIn.getDefault().getResourceBundle();
        try {
            // Falls back to the key both when no bundle was loaded and when the key is absent, so
            // a missing entry shows up as the key text.
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    /**
     * Returns an image and caches it.
     */
    public Image getImageIcon48() {
        // Created from the plug-in's image descriptor on the first request and cached; the plug-in
        // owns the image and disposes it in stop, so callers must not dispose it.
        if (icon48 == null) {
            icon48 = getImageDescriptor("icon/Instant_Poll_48x48.png").createImage(); //$NON-NLS-1$
        }
        return icon48;
    }

    public Image getImageIcon32() {
        if (icon32 == null) {
            icon32 = getImageDescriptor("icon/icon32.png").createImage(); //$NON-NLS-1$
        }

        return icon32;
    }

    public Image getImageIcon16() {
        if (icon16 == null) {
            icon16 = getImageDescriptor("icon/icon.png").createImage(); //$NON-NLS-1$
        }

        return icon16;
    }

    public Image getImageIconDisabled() {
        if (iconDis == null) {
            iconDis = getImageDescriptor("icon/oneui/icon_d.png").createImage(); //$NON-NLS-1$
        }
        return iconDis;
    }

}
