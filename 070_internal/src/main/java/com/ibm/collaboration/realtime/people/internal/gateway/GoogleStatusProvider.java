/*
 * A single eagerly created instance that reports the network-origin name "Google", picks an online
 * or offline icon from the plugin image cache by availability value, and maps four availability
 * values to status text.
 */
package com.ibm.collaboration.realtime.people.internal.gateway;

import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.swt.graphics.Image;

public class GoogleStatusProvider implements GatewayStatusProvider {

    private static GoogleStatusProvider contentProvider = new GoogleStatusProvider();
    
    private final static String IMG_ONLINE      = "images/network_origin/google.png"; //$NON-NLS-1$
    private final static String IMG_OFFLINE     = "images/network_origin/google-offline.png"; //$NON-NLS-1$
    
    private GoogleStatusProvider() {}
    
    public static GoogleStatusProvider getInstance() {
        return contentProvider;
    }
    
    public String getNetworkOriginName() {
        return "Google";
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
        // Values 2 and 4 both give Messages.away, 3 gives Messages.dnd and 5 gives Messages.inMtg;
        // any other value, for example 0 or 1, leaves the text null.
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
