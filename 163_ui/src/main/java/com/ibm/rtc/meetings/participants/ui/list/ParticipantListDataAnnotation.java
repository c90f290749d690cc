package com.ibm.rtc.meetings.participants.ui.list;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;

/**
  * This interface represents icons that can be shown next to participants in the list.
  */
public interface ParticipantListDataAnnotation
{
    
   /**
    * Obtains an image that can be shown in the viewer to decorate a given participant item
    * @param session The meeting session
    * @param item The participant item being decorated
    * @return The image, which may be shown, or null if no image should be shown for this item
    */
   public Image getImage( Session session, Participant item );
    
   /**
    * Obtains a tooltip for the image
    * @param session The meeting session
    * @param item The participant item being decorated
    * @return The tooltip string, which may be shown in the viewer. Supply null if no tooltip is available
    */
   public String getImageTooltip( Session session, Participant item );

   /**
    * HandRaiseDataAnnotation returns false here, and its imageSelected ignores the event.
    */
   public boolean shouldAllowSelection();
   
   /**
    * Called with the event and the participant whose icon was selected.
    */
   public void imageSelected( TypedEvent e, Session session, Participant item );
   
   /**
    * HandRaiseDataAnnotation returns a package-style string as its identifier.
    */
   public String getId();
}
