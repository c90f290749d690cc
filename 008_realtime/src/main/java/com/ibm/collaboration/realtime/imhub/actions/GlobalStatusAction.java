package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A Global action for the entire Buddy List view to set the 
 * status on all communities.
 */
public class GlobalStatusAction extends BaseStatusAction {
    
    /**
     * Created once when the class loads. The constructor registers a community listener, so there
     * is only ever one registration.
     */
    private static GlobalStatusAction action;

    /**
     * False by default, so getImageDescriptor returns null until setDisplayStatusImages(true) is
     * called.
     */
    private boolean displayStatusImages;
    static {
        action = new GlobalStatusAction();
    }

    /**
     * Returns the singleton instance of this model
     * @return the model
     */
    public static GlobalStatusAction getInstance() {
        return action;
    }
    
    /**
     * Constructor
     */
    private GlobalStatusAction() {
        super(Messages.offline);

        CommunityUtil.registerCommunityListener(getCommunityAdapter());
    }
    
    /**
     * Return the ID of this action
     * 
     * @return the ID
     */
    public String getId() {
        return GlobalStatusAction.class.getName();
    }
    
    /***
     * Indicate if status images will be shown with the action
     * 
     * @param displayStatusImages true if status images should be displayed, false otherwise
     */
    public void setDisplayStatusImages(boolean displayStatusImages) {
        this.displayStatusImages = displayStatusImages;
    }
    
    /**
     * @see BaseStatusAction#getText()
     */
    public String getText() {
        // Generic text for all communities
        return Messages.all;
    }

    /**
     * @see BaseStatusAction#getToolTipText()
     */
    public String getToolTipText() {
        // Generic text for all communities
        return Messages.allCommunities;
    }

    /**
     * @see BaseStatusAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        // Returning null lets the action show text only when status images are off.
        ImageDescriptor desc = null;

        if (displayStatusImages) {
            desc = getStatusImageDescriptor();
        }
        
        return desc;
    }
    
    /**
     * Return the status image descriptor for the appropriate status for all
     * communities
     * 
     * @return the image descriptor
     */
    private ImageDescriptor getStatusImageDescriptor() {
        ImageDescriptor desc = null;

        // Only the listed status codes get their own image. Code 0 and every unlisted code fall
        // back to the disconnected image.
        switch (getCurrentStatus()) {

        case 0:
            desc = ImageCache.getImageDescriptor(UiPlugin.getDefault(), ImageCache.IMAGE_STATUS_DISCONNECTED);
            break;

        case 1:
            desc = ImageCache.getImageDescriptor(UiPlugin.getDefault(), ImageCache.getAvailableStatusImage());
            break;

        case 2:
            desc = ImageCache.getImageDescriptor(UiPlugin.getDefault(), ImageCache.getAwayStatusImage());
            break;

        case 3:
            desc = ImageCache.getImageDescriptor(UiPlugin.getDefault(), ImageCache.getDNDStatusImage());
            break;

        case 5:
            desc = ImageCache.getImageDescriptor(UiPlugin.getDefault(), ImageCache.getInMeetingStatusImage());
            break;
            
        case 9:
            desc = ImageCache.getImageDescriptor(UiPlugin.getDefault(), ImageCache.IMAGE_STATUS_CONNECTING);
            break;
            
        default:
            desc = ImageCache.getImageDescriptor(UiPlugin.getDefault(), ImageCache.IMAGE_STATUS_DISCONNECTED);
            break;
            
        }
        return desc;
    }
    
    /**
     * @see BaseStatusAction#handleCommunityLogin()
     */
    protected void handleCommunityLogin() {
        // Login and logout both recompute the combined status across all communities.
        updateMultiCommunityStatus();
    }

    /**
     * @see BaseStatusAction#handleCommunityLogout()
     */
    protected void handleCommunityLogout() {
        updateMultiCommunityStatus();
    }

    /**
     * @see BaseStatusAction#handleCommunityUpdated()
     */
    protected void handleCommunityUpdated() {
        // Nothing to do
    }

    /**
     * Update the action status to reflect the current status of all communities.
     * 
     */
    private void updateMultiCommunityStatus() {
        // Multi-community results 1 and 2 both map to status 1. Any other result leaves the
        // current status unchanged.
        switch (CommunityUtil.getMultiCommunityStatus()) {
        case 0:
            updateMyStatus(0);
            break;
            
        case 1:
            updateMyStatus(1);
            break;

        case 2:
            updateMyStatus(1);
            break;
        }
    }
}
