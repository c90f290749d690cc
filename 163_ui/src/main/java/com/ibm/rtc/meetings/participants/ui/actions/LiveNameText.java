package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;

/**
 * This class represents the text of the local user's name. If the user has a LiveName, then the text
 * displays the LiveName. This action doesn't have a tooltip or image, but it is handled like a Global Toolbar
 * contribution: when the name changes, a Global Toolbar refresh is requested.
 * <p>
 * This class maintains all of its own state.
 *
 */
public class LiveNameText extends AbstractMeetingAction
{

  /**
   * One logger shared by every instance; the FINE and FINER guards below skip building log
   * messages when those levels are off.
   */
  private static Logger logger = Logger.getLogger(LiveNameText.class.getName());

  /**
   * Constructs this LiveNameText Action. The action is disabled.
   * 
   */
  public LiveNameText()
  {
    // Created with no text, so the first status check always sets the name and requests a toolbar
    // refresh.
    super(Action.AS_PUSH_BUTTON);
    if (logger.isLoggable(Level.FINE))
    {
      logger.fine("Creating Live Name Text action");
    }
    setEnabled(false);
  }

  /**
   * Sets the session for this action and adds a notification listener for the "LiveNameStatusChange" event.
   * 
   * @param session the session of the Meeting.
   */
  public void setSession(Session session)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(LiveNameText.class.getName(), "setSession", session.getSpaceId());
    }
    // The base session must be stored first, because handleLiveNameStatusChange reads it through
    // getSession().
    super.setSession(session);
    // Every "LiveNameStatusChange" event on this session re-reads the local user's name, whatever
    // the notification carries.
    session.getNotificationCenter().addNotificationListener("LiveNameStatusChange", new NotificationListener()
    {

      public void notification(Notification notification)
      {
        handleLiveNameStatusChange();
      }

    });
    
    // Handle the current status
    handleLiveNameStatusChange();

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(LiveNameText.class.getName(), "setSession");
    }
  }
  
  /**
   * Shows the local user's LiveName display name when one exists, otherwise the plain display
   * name, and requests a Global Toolbar refresh only when the shown text is replaced.
   */
  private void handleLiveNameStatusChange()
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(LiveNameText.class.getName(), "handleLiveNameStatusChange");
    }
    ParticipantListController ctrl = (ParticipantListController)getSession().getController(
        "com.lotus.sametime.meeting.participants");
    LiveName ln = ctrl.getSelf().getLiveName();
    String txt = getText();
    boolean refreshGT = false;
    if (ln != null)
    {
      String lnText = SwtUtils.isRunningBidiUI() ? SwtUtils.getBIDIName(ln.getDisplayName()) : ln.getDisplayName();
      if (txt == null || !txt.equals(lnText))
      {
        // new livename
        refreshGT = true;
        // In a BiDi UI the name is passed through getBIDIName before display; the same applies to
        // the fallback name below.
        if (SwtUtils.isRunningBidiUI())
          setText(SwtUtils.getBIDIName(ln.getDisplayName()));
        else
          setText(ln.getDisplayName());
      }
    }
    else
    {
      // A null current text never matches, so the plain name is always set then.
      if (txt != null && txt.equals(ctrl.getSelf().getDisplayName()))
      {
        // no change
      }
      else
      {
        // no livename anymore
        refreshGT = true;
        if (SwtUtils.isRunningBidiUI())
          setText(SwtUtils.getBIDIName(ctrl.getSelf().getDisplayName()));
        else
          setText(ctrl.getSelf().getDisplayName());
      }
    }
    if (refreshGT)
    {
      if (logger.isLoggable(Level.FINER))
      {
        logger.finer("Name changed, refreshing");
      }
      // The refresh is requested through the session's notification center rather than directly,
      // so any toolbar listening for "refreshGlobalToolbar" picks it up.
      session.getNotificationCenter().notify(
          new Notification(this, "refreshGlobalToolbar", null));
    }
    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(LiveNameText.class.getName(), "handleLiveNameStatusChange");
    }
  }

  @Override
  protected void handlePolicyAvailable(Map stats) {}

}
