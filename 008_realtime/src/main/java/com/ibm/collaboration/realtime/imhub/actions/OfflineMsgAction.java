/*
 * Toolbar action for offline messages, shown as a drop-down by default. isEnabled is true only
 * after the service hub is initialized and at least one community reports the offline message
 * service as available, and menuAboutToShow fires an enabled change so menus re-check it. run
 * sends an event asking to open the viewer for the default community. Once showImageDescriptor is
 * called, both image getters switch to fixed toolbar images, scaled under high contrast.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.io.File;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This action will open the Offline Message Viewer
 */
public class OfflineMsgAction extends BuddyListAction implements IMenuListener {

  /**
   * Replaced on every getMenuCreator call.
   */
  private OfflineMsgMenuCreator menuCreator;
  private boolean showImageDescriptor = false;

  /**
   * Create the offline messaging action
   */
  public OfflineMsgAction() {
    super(Messages.offlineMessages, IAction.AS_DROP_DOWN_MENU);
  }

  public OfflineMsgAction(int style) {
    super(Messages.offlineMessages, style);
  }

  /**
   * @see org.eclipse.jface.action.IAction#getId()
   */
  public String getId() {
    return getClass().getName();
  }

  /**
   * @see org.eclipse.jface.action.Action#getMenuCreator()
   */
  public IMenuCreator getMenuCreator() {
    // Each request disposes the previous creator and returns a fresh one, so no two creators from
    // this action are live at once.
    if (menuCreator != null) {
      menuCreator.dispose();
      menuCreator = null;
    }

    menuCreator = new OfflineMsgMenuCreator();
    return menuCreator;
  }

  /**
   * Notifies listeners that the enabled state may have changed.
   * @param manager the menu manager
   */
  public void menuAboutToShow(IMenuManager manager) {
    firePropertyChange(ENABLED,null,null);
  }

  public boolean isEnabled() {
    // Checked first so no community lookups happen before the hub is ready.
    if (!ServiceHub.isInitialized())
      return false;
    Iterator communityIt =CommunityUtil.getAllCommunities().iterator();
    while (communityIt.hasNext()) {
      // Stops at the first community that has the service; the cast assumes every entry is a
      // CommunityInternal.
      if (OfflineMsgActionUtils.isOMSAAvailableByCommunity((CommunityInternal)communityIt.next())){
        return true;
      }
    }
    return false;
  }

  public void showImageDescriptor() {
    showImageDescriptor = true;
  }

  public ImageDescriptor getDisabledImageDescriptor() {
    // Until showImageDescriptor is called, both getters fall back to the image set on the action
    // itself.
    if (!showImageDescriptor) {
      return super.getImageDescriptor();
    } else {
      return doGetImageDescriptor("ST_ViewOfflineMsgs_Off.png");
    }
  }

  public ImageDescriptor getImageDescriptor() {
    if (!showImageDescriptor) {
      return super.getImageDescriptor();
    } else {
      return doGetImageDescriptor("ST_ViewOfflineMsgs_On.png");
    }
  }

  private ImageDescriptor doGetImageDescriptor(String fileName) {
    if (SwtUtils.usingHighContrast()) {
      // Under high contrast the same file is loaded and then passed through
      // getScaledImageDescriptor.
      return SwtUtils.getScaledImageDescriptor(ImageCache.getImageDescriptor(
          ImHub.getDefault(), "images" + File.separator + "toolbar"
              + File.separator + fileName));
    } else {
      // The path is built with File.separator, e.g. images/toolbar/ST_ViewOfflineMsgs_On.png on a
      // system using '/'.
      return ImageCache.getImageDescriptor(ImHub.getDefault(), "images"
          + File.separator + "toolbar" + File.separator + fileName);
    }
  }

  /**
   * The event carries only the default community's id, whichever community made the action
   * enabled.
   */
  public void run() {
    // send an event.
    OfflineMsgActionUtils.sendOfflineMessageViewerOpenEvent(CommunityUtil
      .getDefaultCommunity().getId());
  }

}
