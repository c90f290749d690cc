package com.ibm.rtc.meetings.participants.ui.list;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.ui.list.model.AbstractSectionData;
import com.ibm.rtc.meetings.ui.list.model.SectionData;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

/**
  * This class represents the section in which all user participants are grouped (unnamed section)
  */
public class AllUsersSection extends AbstractSectionData
{
   private int displayOrder;
   private String filterState = null;
   
   public AllUsersSection()
   {
      super();
      // An order of 1000 sorts this section after presenters (0) and raised hands (10).
      this.displayOrder = 1000;
      this.setShouldDisplayHeader(false);
      this.setShouldDisplayItems(true);
      // Every participant is shown until a ViewStateChanged notification sets another filter.
      filterState = "AllParticipants";
   }
   
   @Override
   public void setSession( Session session )
   {
      super.setSession(session);
      // Each call adds another listener. The notification data must be a String, or the cast
      // fails.
      session.getNotificationCenter().addNotificationListener("ViewStateChanged",
         new NotificationListener()
         {
            public void notification( Notification n )
            {
               filterState = (String)n.getData();
            }
         }
      );
   }
   
   public int getSectionId()
   {
      return 1000;
   }
   
   public String getDisplayName()
   {
      return ""; //$NON-NLS-1$
   }
   
   /**
    * Decides membership from the current filter: bot users are left out of the full list,
    * and only participants with a raised hand are kept under the raised-hand filter.
    * Anything that is not a Participant is always in the section.
    */
   public boolean isInSection( Object object )
   {
      if ("AllParticipants".equals(filterState)) {
         if( object instanceof Participant )
            return  ! ( (Participant)object ).isBotUser();
         else
            return true;
      } else if ("HandRaisedParticipants".equals(filterState)) {
         if( object instanceof Participant )
            return ( (Participant)object ).isHandRaised();
         else
            return true;
      }
      // Any other filter value, including null, keeps every object in the section.
      return true;
   }
   
   /**
    * Returns whether the section header should be displayed
    */
   public boolean shouldDisplayHeader()
   {
      return this.shouldDisplayHeader;
   }

   @Override
   public boolean shouldDisplayItems()
   {
      boolean result = this.shouldDisplayItems;
      // With no session, only the flag decides. In large-meeting mode the items are always hidden.
      if (this.session != null)
      {
         boolean optimizeForLargeMeeting = this.session.getOptimizeForLargeMeeting();
         result = result && ! optimizeForLargeMeeting;
      }      
      return result;
   }
   
   /**
    * Compares two SectionData
    */
   @Override
   public int compareTo( SectionData otherSection )
   {
      // For example, 1000 - 10 = 990, which is positive, so this section sorts after the
      // raised-hand section.
      int otherSortKey = otherSection.getDisplayOrder();
      return displayOrder - otherSortKey;
   }

   public int getDisplayOrder()
   {
      return displayOrder;
   }

}
