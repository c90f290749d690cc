/*
 * Turns group-content replies from the library's GroupContentGetter into GroupContentLookupEvent
 * objects for registered listeners. A caller registers listeners and then calls queryGroupContent
 * with a group id. The getter answers through the inner adapter, which the constructor registers
 * once. The adapter either builds a GroupInfoImpl of the group's users or reports the failure.
 * Listener lists are replaced rather than changed in place, so a notification walks a stable list
 * while another thread adds or removes listeners.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.lookup.GroupContentEvent;
import com.lotus.sametime.lookup.GroupContentGetter;
import com.lotus.sametime.lookup.GroupContentListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SametimeGroupContentLookup implements GroupContentLookup
{
  private static final Logger logger
    = Logger.getLogger(SametimeGroupContentLookup.class.getName());

  private SametimeSession     session;
  private GroupContentGetter  groupContentGetter;
  /**
   * Swapped for a new copy on each add or remove while holding the object lock; notifyListeners
   * reads the current reference without taking the lock.
   */
  private ArrayList<GroupLookupListener> lookupListeners;

  public SametimeGroupContentLookup(SametimeSession session,
    GroupContentGetter groupContentGetter)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeGroupContentLookup.class.getName(),
        "SametimeGroupContentLookup(session, groupContentGetter)");
    }

    this.session = session;
    this.groupContentGetter = groupContentGetter;
    // The adapter is the only path from the getter's callbacks to notifyListeners, so without it
    // no query would ever produce an event.
    this.groupContentGetter.addGroupContentListener(new GroupContentAdapter());
    lookupListeners = new ArrayList<GroupLookupListener>();

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeGroupContentLookup.class.getName(),
        "SametimeGroupContentLookup(session, groupContentGetter)");
    }
  }

  public synchronized void addGroupLookupListener(GroupLookupListener listener)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeGroupContentLookup.class.getName(),
        "addGroupLookupListener(listener)");
    }

    // Since this list may be checked while iterating the object is replaced
    // with a clone when adding or removing listeners. We need to coordinate
    // this across threads.
    ArrayList<GroupLookupListener> updatedListeners
      = (ArrayList<GroupLookupListener>) lookupListeners.clone();
    // Duplicates are not checked, so adding the same listener twice makes it receive each event
    // twice.
    updatedListeners.add(listener);
    lookupListeners = updatedListeners;

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeGroupContentLookup.class.getName(),
        "addGroupLookupListener(listener)");
    }
  }

  public void queryGroupContent(String groupId)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeGroupContentLookup.class.getName(),
        "queryGroupContent(groupId)", groupId);
    }

    // Wraps the bare id in an STGroup, the form the getter takes; only the id is filled in.
    STGroup stGroup = new STGroup(new STId(groupId, ""), "", "");
    // No result is returned here; the outcome reaches listeners only through GroupContentAdapter's
    // success or failure callback.
    groupContentGetter.queryGroupContent(stGroup);

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeGroupContentLookup.class.getName(),
        "queryGroupContent(groupId)", groupId);
    }
  }

  public synchronized void removeGroupLookupListener(
    GroupLookupListener listener)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeGroupContentLookup.class.getName(),
        "removeGroupLookupListener(listener)");
    }

    // Since this list may be checked while iterating the object is replaced
    // with a clone when adding or removing listeners. We need to coordinate
    // this across threads.
    ArrayList<GroupLookupListener> updatedListeners
      = (ArrayList<GroupLookupListener>) lookupListeners.clone();
    // ArrayList.remove drops only the first equal entry and leaves the list unchanged if the
    // listener is absent.
    updatedListeners.remove(listener);
    lookupListeners = updatedListeners;

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeGroupContentLookup.class.getName(),
        "removeGroupLookupListener(listener)");
    }
  }

  protected void notifyListeners(GroupContentLookupEvent event)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeGroupContentLookup.class.getName(),
        "notifyListeners(event)", event.getType());
    }

    // Get the current list. New listeners could be added so we need to use
    // a clone rather than iterating over the list directly.
    ArrayList<GroupLookupListener> listenersCopy
      = (ArrayList<GroupLookupListener>) lookupListeners.clone();

    // Each listener is called in turn on the calling thread. An exception from one is logged at
    // SEVERE and the remaining listeners are still called.
    for (Iterator<GroupLookupListener> iter = listenersCopy.iterator(); iter
      .hasNext();)
    {
      GroupLookupListener listener = iter.next();
      try
      {
        listener.handleGroupContentLookupEvent(event);
      }
      catch (Exception e)
      {
        if (logger.isLoggable(Level.SEVERE))
        {
          logger.log(Level.SEVERE, "Error handling group content lookup "
            + "event in event listener", e);
        }
      }
    }

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeGroupContentLookup.class.getName(),
        "notifyListeners(event)", event.getType());
    }
  }

  /**
   * Bridges the getter's callbacks to notifyListeners, converting the library's group types into
   * this package's event types.
   */
  private class GroupContentAdapter implements GroupContentListener
  {
    public void groupContentQueried(GroupContentEvent event)
    {
      if (logger.isLoggable(Level.FINER))
      {
        logger.entering(GroupContentAdapter.class.getName(),
          "groupContentQueried(event)", event.getId());
      }

      STObject[] groupContent = event.getGroupContent();

      // A null content array produces no event at all, so listeners hear nothing back for that
      // query.
      if (groupContent != null)
      {
        // The group type is always set to public here, whatever the reply contains.
        GroupInfoImpl groupInfo = new GroupInfoImpl(event.getGroup().getName(),
          event.getGroup().getId().getId(), event.getGroup().getDesc(), "public");

        for (int i = 0; i < groupContent.length; i++)
        {
          STObject object = groupContent[i];
          // Only STUser entries become members and other STObject kinds are skipped. For example,
          // content holding two users and one other object yields a group with two members.
          if (object instanceof STUser)
          {
            STUser stUser = (STUser) object;
            Person person = PersonUtil.getPerson(session.getPersonCache(),
              stUser, "st1750482576");
            groupInfo.addMember(person);
          }
        }
        // Type 2 carries the filled GroupInfoImpl; the failure path below uses type 1 with the
        // reason instead.
        GroupContentLookupEvent dirEvent = new GroupContentLookupEvent(this,
          2, groupInfo);
        notifyListeners(dirEvent);
      }
      if (logger.isLoggable(Level.FINER))
      {
        logger.exiting(GroupContentAdapter.class.getName(),
          "groupContentQueried(event)", event.getId());
      }
    }

    public void queryGroupContentFailed(GroupContentEvent event)
    {
      if (logger.isLoggable(Level.FINER))
      {
        logger.entering(GroupContentAdapter.class.getName(),
          "queryGroupContentFailed(event)", event.getId());
      }

      STGroup group = event.getGroup();
      String groupId = null;
      String groupName = null;

      // A failure event without a group still reaches listeners, with a null id and name alongside
      // the reason.
      if (group != null)
      {
        groupId = group.getId().getId();
        groupName = event.getGroup().getName();
      }
      GroupContentLookupEvent lookupEvent = new GroupContentLookupEvent(this,
        1, groupId, groupName, event.getReason());

      notifyListeners(lookupEvent);

      if (logger.isLoggable(Level.FINER))
      {
        logger.exiting(GroupContentAdapter.class.getName(),
          "queryGroupContentFailed(event)", event.getId());
      }
    }
  }
}
