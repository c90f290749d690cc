/*
 * A single eagerly created instance that reports the network-origin name "AOL", picks an online or
 * offline icon from the plugin image cache by availability value, and gives status text for just
 * one availability value.
 */
package com.ibm.collaboration.realtime.people.internal.gateway;

import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.swt.graphics.Image;

public class AolStatusProvider implements GatewayStatusProvider {

    private static AolStatusProvider contentProvider = new AolStatusProvider();
    
    private final static String IMG_ONLINE      = "images/network_origin/aim.png"; //$NON-NLS-1$
    private final static String IMG_OFFLINE     = "images/network_origin/aim-offline.png"; //$NON-NLS-1$
    
    private AolStatusProvider() {}
    
    public static AolStatusProvider getInstance() {
        return contentProvider;
    }
    
    public String getNetworkOriginName() {
        return "AOL";
    }
    
    public Image getStatusImage(int availability) {
        
        Image image = null;
        
        // Availability 0 and -1 show the offline image
        if (availability != 0 && availability != -1) {
            // Every value other than the two offline ones, including unknown values, gets the
            // online icon.
            image = ImageCache.getImage(PeoplePlugin.getDefault(), IMG_ONLINE);
        } else {
            image = ImageCache.getImage(PeoplePlugin.getDefault(), IMG_OFFLINE);
        }
        
        return image;
    }

    public String getStatusText(int availability) {
        String text = null;
        // Only availability 2 yields text, the away message; every other value returns null, so
        // callers must handle null.
        switch (availability) {
            case 2:
                text = Messages.away;
                break;
            default:
                break;
        }
        return text;
    }
}
