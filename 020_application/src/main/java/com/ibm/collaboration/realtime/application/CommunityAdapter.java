/*
 * Turns community login and status events into tray-icon updates. Login events of types 1 and 2
 * read a combined status across communities and map it to a tray value. Type 4 sends the fixed
 * value 9. Status events are converted by PeopleUtil before they are sent. Every update goes
 * through asyncUpdateTrayIcon. Lifecycle and service events cause nothing.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;

import org.eclipse.swt.widgets.Display;

/**
 * Handles Community Events
 */
public class CommunityAdapter implements CommunityListener
{
   public void handleCommunityLoginEvent(CommunityLoginEvent event)
   {
      // Login types other than 1, 2 and 4 leave the tray unchanged.
      switch (event.getType())
      {
         case 1:
            updateMultiCommunityStatus();
            break;

         case 2:
            updateMultiCommunityStatus();
            break;

         case 4:
            asyncUpdateTrayIcon(9);
            break;
      }
   }

   public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event)
   {
      switch (event.getType())
      {
         default:
            break;
      }
   }

   public void handleCommunityServiceEvent(CommunityServiceEvent event)
   {}

   public void handleCommunityStatusEvent(CommunityStatusEvent event)
   {
      // The tray takes the converted value, not the raw event status.
      int status = PeopleUtil.convertFromRtcStatus(event.getStatus());
      asyncUpdateTrayIcon(status);
   }

   private void asyncUpdateTrayIcon(final int status)
   {
      // The update is queued on the display thread, and the caller does not wait for it.
      Display.getDefault().asyncExec(new Runnable()
      {
         public void run()
         {
            RTCMenuManager menuMgr = RTCMenuManager.getInstance();
            // With no menu manager the update is dropped, not retried.
            if (menuMgr != null)
            {
               menuMgr.updateTrayIcon(status);
            }
         }
      });
   }

   private void updateMultiCommunityStatus()
   {
      int collectiveStatus = CommunityUtil.getMultiCommunityStatus();
      // A combined status of 0 sends 0 and a status of 1 or 2 sends -1. Any other value sends
      // nothing, so the tray keeps its last icon.
      switch (collectiveStatus)
      {
         case 0:
            asyncUpdateTrayIcon(0);
            break;

         case 1:
         case 2:
            asyncUpdateTrayIcon(-1);
            break;
      }
   }
}
