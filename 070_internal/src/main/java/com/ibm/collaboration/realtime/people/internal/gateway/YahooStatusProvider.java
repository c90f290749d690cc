/*
 * A single eagerly created instance that reports the network-origin name "Yahoo", picks an online
 * or offline icon from the plugin image cache by availability value, and maps four availability
 * values to status text.
 */
package com.ibm.collaboration.realtime.people.internal.gateway;

import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.swt.graphics.Image;

public class YahooStatusProvider implements GatewayStatusProvider {

    private static YahooStatusProvider contentProvider = new YahooStatusProvider();
    
    private final static String IMG_ONLINE      = "images/network_origin/yahoo.png"; //$NON-NLS-1$
    private final static String IMG_OFFLINE     = "images/network_origin/yahoo-offline.png"; //$NON-NLS-1$
    
    private YahooStatusProvider() {}
    
    public static YahooStatusProvider getInstance() {
        return contentProvider;
    }
    
    public String getNetworkOriginName() {
        return "Yahoo";
    }
    
    public Image getStatusImage(int availability) {
        
        Image image = null;
        
        // Availability 0 and -1 show the offline image
        if (availability != 0 && availability != -1) {
            // Any value other than 0 and -1, even one no gateway sends, falls into this online
            // branch.
            image = ImageCache.getImage(PeoplePlugin.getDefault(), IMG_ONLINE);
        } else {
            image = ImageCache.getImage(PeoplePlugin.getDefault(), IMG_OFFLINE);
        }
        
        return image;
    }

    public String getStatusText(int availability) {
        String text = null;
        // Same mapping as the Google provider: 2 and 4 give Messages.away, 3 Messages.dnd, 5
        // Messages.inMtg; for example availability 1 returns null.
        switch (availability) {
            case 2:
                text = Messages.away;
                break;
            case 3:
                text = Messages.dnd;
                break;
            case 4:
                text = Messages.away;
                break;
            case 5:
                text = Messages.inMtg;
                break;
            default:
                break;
        }
        return text;
    }
}
