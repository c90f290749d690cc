/*
 * Plugin activator that keeps a static shared instance and a lazily created chat history icon. The
 * constructor records the instance and stop clears it. Stop also disposes the icon, releasing its
 * native handle before the plugin goes away.
 */
package com.ibm.collaboration.realtime.sample.quickfindhistory;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

public class Activator extends RtcUIPlugin {
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.quickfind.extras"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    private static Image chatHistoryImage;

    public Activator() {
        plugin = this;
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    public void stop(BundleContext context) throws Exception {
        if (chatHistoryImage != null) {
            chatHistoryImage.dispose();
            // Reset to null so that a later call creates a fresh image instead of returning a
            // disposed one.
            chatHistoryImage = null;
        }
        
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }

    public static Image getChatHistoryImage() {
        if (chatHistoryImage == null) {
            // Needs a live plugin, because getDefault() is null before construction and after
            // stop.
            chatHistoryImage = getDefault().getImageDescriptor("images/ChatHistory_16x16.png") //$NON-NLS-1$
                    .createImage();
        }
        return chatHistoryImage;
    }
}
