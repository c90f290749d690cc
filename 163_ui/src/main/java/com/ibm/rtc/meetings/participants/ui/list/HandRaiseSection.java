/*
 * Lists participants with a raised hand, but only while the session is in large-meeting mode.
 * setSession must run before the section is queried, because isInSection and evaluateLargeMeetings
 * dereference getSession(). Each "roomInfoRefreshed" notification re-runs evaluateLargeMeetings,
 * so the header and item flags follow the mode as it changes.
 */
package com.ibm.rtc.meetings.participants.ui.list;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.list.model.AbstractSectionData;
import com.ibm.rtc.meetings.ui.list.model.SectionData;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import org.eclipse.osgi.util.NLS;

/**
  * This class represents the section in which participants that have their hand raised are listed
  */
public class HandRaiseSection extends AbstractSectionData
{
   /**
    * Kept so that a later setSession call can unregister it from the previous session.
    */
   private NotificationListener roomInfoListener;
 
   public HandRaiseSection()
   {
      super();

      setShouldDisplayHeader(false);
      // Both flags stay off until setSession evaluates the mode.
      setShouldDisplayItems(false);
   }

   public String getDisplayName()
   {
      // The current item count fills the message's placeholder, so the header reflects how many
      // hands are raised.
      return NLS.bind(Messages.categorizedViewHandRaised, getItemCount() );
   }

   @Override
   public boolean isInSection( Object object )
   {
      boolean handRaised = false;
      // Outside large-meeting mode nothing is in this section, even participants whose hand is
      // raised.
      if (getSession().getOptimizeForLargeMeeting() && object instanceof Participant) {
    	  handRaised = ((Participant)object).isHandRaised();
      }
      return handRaised ;
   }

   public int getDisplayOrder()
   {
      return 10;
   }

   public int getSectionId()
   {
      return 10;
   }

   @Override
   public int compareTo( SectionData other )
   {
      // Sorts ascending by display order: against PresentersSection, 10 - 0 = 10 places this
      // section after it.
      return  this.getDisplayOrder() - other.getDisplayOrder();
   }

   @Override
   public void setSession( Session newSession )
   {
      // Unregisters from the old session before switching, so an earlier session's refreshes no
      // longer drive this section.
      if (roomInfoListener != null && getSession() != null) {
         getSession().getNotificationCenter().removeNotificationListener("roomInfoRefreshed", roomInfoListener);
      }
      super.setSession(newSession);
      
      // The mode can change while the meeting runs, so the flags are re-evaluated on every room
      // refresh. The listener from any earlier setSession call is removed first.
      roomInfoListener = new NotificationListener() {
			public void notification(final Notification notification) {
				evaluateLargeMeetings();
			}
		};
      getSession().getNotificationCenter().addNotificationListener("roomInfoRefreshed", roomInfoListener);
      
      evaluateLargeMeetings();
   }
   
   private void evaluateLargeMeetings() {
	      if (getSession().getOptimizeForLargeMeeting())
	      {
	         setShouldDisplayHeader(true);
	         // Items are shown only when the current user's name appears in the session's
	         // managers; other users see just the header with its count.
	         if (getSession().getManagers().contains(getSession().getUserName())) {
	        	 setShouldDisplayItems(true);
	         } else {
	        	 setShouldDisplayItems(false);
	         }
	         
	      }
	      else
	      {
	         setShouldDisplayHeader(false);
	         setShouldDisplayItems(false);
	      }
   }
}
