/*
 * Status action for one community whose text, tooltip and image follow that community's login and
 * presence state. The constructor registers the inherited community adapter, whose login, logout
 * and update callbacks call updateMyStatus or fire property changes; dispose removes that listener
 * and drops cached overlay images. The image comes from a lazily built StatusImageKey pairing the
 * community icon with a status overlay, and refreshImage discards the key so the next request
 * rebuilds it. Status 0 stands for logged out and 9 for logging in.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.StatusImageKey;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class CommunityStatusAction extends BaseStatusAction {

   /**
    * Held for the whole life of the action; it is the source of the id, name, icon and status.
    */
   private final CommunityInternal community;
   
   private StatusImageKey statusImgKey;
   
   private boolean displayStatusText;
   
   /**
    * When false, the base community icon is drawn fully transparent.
    */
   private boolean displayCommunityIcon = true;

   protected CommunityStatusAction(CommunityInternal community) {
      super(community.getHost(), 12);
   
      this.community = community;
      
      // Paired with the removeListener call in dispose; without dispose the community keeps a
      // reference to this action.
      community.addListener(getCommunityAdapter());
   }
   
   /**
    * The community id is the action id, which lets CommunityStatusActionMgr key actions by it.
    */
   public String getId() {
      return getCommunityId();
   }

   public String getCommunityId() {
      return community.getId();
   }
   
   public void setDisplayStatusText(boolean displayStatusText){
       this.displayStatusText = displayStatusText;
   }

   /**
    * Returns null unless setDisplayStatusText(true) was called. When performance tracking is on
    * and the default community is logged in, each call records a timestamped event.
    */
   public String getText() {
      String statusText = null;
      if (displayStatusText) {
        statusText = getCurrentStatusText();
        if (PerformanceMgr.trackPerformanceEvents()) {
          if (CommunityUtil.isDefaultCommunity(community.getId())) {
            if (community.isLoggedIn()) {
              PerformanceMgr.trackPerformanceEvent("imhub.toolbar.community.status.action.loggedIn.text.update", //$NON-NLS-1$      
                      System.currentTimeMillis());
            }
          }
        }
      }
      return statusText;
   }
   
   public String getCurrentStatusText() {
      String statusText;
      // A logged-out community shows the log-in prompt instead of a status name.
      if (getCurrentStatus()==0) {
        statusText = Messages.logIn;
      } else {
        statusText = PeopleUtil.getStatusText(getCurrentStatus());
      }
      return statusText;
   }

   /**
    * The tooltip is the community name, plus a newline and the status message if there is one; an
    * empty own message falls back to the community's current status message.
    */
   public String getToolTipText() {
      StringBuffer toolTip = new StringBuffer();
      toolTip.append(community.getName());
      
      String currentStatusMessage = getCurrentStatusMessage();
      if (null == currentStatusMessage || currentStatusMessage.length() == 0) {
        currentStatusMessage = CommunityUtil.getCurrentStatusMessage(community);
      }
      if (currentStatusMessage != null && !"".equals(currentStatusMessage)) {
         toolTip.append('\n');
         toolTip.append(currentStatusMessage);
      }
      return toolTip.toString();
   }

   public ImageDescriptor getImageDescriptor() {
      ImageDescriptor imgDescr = null;
      StatusImageKey statusImgKey = getStatusImgKey();
      if (statusImgKey != null) {
         Image img =ImageMgr.getInstance().getStatusImage(statusImgKey);
         if (img != null) {
            // In high contrast mode the descriptor is scaled.
            if (SwtUtils.usingHighContrast()) {
               imgDescr = SwtUtils.getScaledImageDescriptor(ImageDescriptor.createFromImage(img));
            } else{
                imgDescr = ImageDescriptor.createFromImage(img);
            }
         }
      }
      return imgDescr;
   }
   
   /**
    * Clearing the key makes getStatusImgKey rebuild it from the community's current icon; the
    * "image" event prompts listeners to ask for the image again.
    */
   public void refreshImage() {
      statusImgKey = null;
      firePropertyChange("image", null, null); //$NON-NLS-1$
   }
   
   /**
    * Returns null while the community has no icon, so no image is shown. Every call stamps the
    * current status on the key and tags the overlaid image for that key with ImageMgr.
    */
   public StatusImageKey getStatusImgKey() {
      if (statusImgKey == null) {
         ICommunityIcon communityIcon = community.getIcon();
         if (communityIcon != null) {
            statusImgKey = new StatusImageKey(communityIcon.getImage(), "CommunityStatusAction:"+communityIcon.getPath()); //$NON-NLS-1$
            statusImgKey.setShowOfflineOverlay(true);
            // 100 percent transparency hides the base icon when icon display is off; otherwise it
            // is fully opaque.
            int baseImgTransparencyPercent = (!displayCommunityIcon)?100:0;
            statusImgKey.setBaseImgTransparencyPercent(baseImgTransparencyPercent);
         }
      }
      if (statusImgKey != null){
         statusImgKey.setStatus(getCurrentStatus());
         ImageMgr.getInstance().tagOverlaidImage(statusImgKey.getKey());
      }
      
      return statusImgKey;
   }
   
   /**
    * Logging in takes precedence over whatever status the community reports.
    */
   protected int getCurrentStatus() {
      int status = 0;
      if(community != null) {
         if(community.isLoggingIn())
            status = 9;
        else
            status = PeopleUtil.convertFromRtcStatus(community.getStatus());
      }
      return status;
   }
   
   
   /**
    * Login reports the community's converted status; logout always reports 0.
    */
   protected void handleCommunityLogin() {
      updateMyStatus(PeopleUtil.convertFromRtcStatus(community.getStatus()));
   }

   protected void handleCommunityLogout() {
      updateMyStatus(0);
   }

   protected void handleCommunityUpdated() {
      firePropertyChange("toolTipText", null, null); //$NON-NLS-1$
   }
   
   /**
    * Acts only on a real change. An existing key has its cached overlaid images removed before its
    * transparency is changed; with no key yet, the flag is applied when getStatusImgKey builds
    * one.
    */
   public void setDisplayCommunityIcon(boolean displayCommunityIcon){
      if (this.displayCommunityIcon!=displayCommunityIcon){
         this.displayCommunityIcon = displayCommunityIcon;
         if (statusImgKey != null) {
            removeAllStatusImages();
            int baseImgTransparencyPercent = (!displayCommunityIcon)?100:0;
            statusImgKey.setBaseImgTransparencyPercent(baseImgTransparencyPercent);
         }
      }
   }

   /**
    * Sets the key to each of statuses 2, 9, 3, 5, 0 and 1 in turn and removes the overlaid image
    * stored under the resulting key, which leaves the key's status at 1.
    */
   private void removeAllStatusImages() {
      if (statusImgKey == null) return;
      
      statusImgKey.setStatus(2);
      ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
      
      statusImgKey.setStatus(9);
      ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());

      statusImgKey.setStatus(3);
      ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());

      statusImgKey.setStatus(5);
      ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());

      statusImgKey.setStatus(0);
      ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());

      statusImgKey.setStatus(1);
      ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
   }
   
   /**
    * Unregisters from the community before releasing the cached images.
    */
   public void dispose() {
      if(community != null) {
         community.removeListener(getCommunityAdapter());
      }
      removeAllStatusImages();
   }
   
   /**
    * Uses the community alias, or "null" if there is no community.
    */
   public String toString() {
      String id = null;
      if (community != null) {
         id = community.getAlias();
      }
      return "CommunityStatusAction: " + id; //$NON-NLS-1$
   }
   
}
