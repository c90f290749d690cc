/*
 * Resolves user names to Person objects and reports each outcome to registered LookupListeners as
 * a LookupEvent. lookup first answers names already in the session's person cache at once and
 * sends the rest to the library Resolver, whose callbacks arrive in ResolveAdapter. A resolved
 * user becomes a type 1 event; a failure, or a resolved object that is not a user, becomes type 2.
 * Several matches become type 3 when onlyUnique is set; otherwise they become a type 1 event
 * capped by maxResults. Listener lists are replaced on each change, so notification can run while
 * listeners are added or removed.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.lookup.ResolveEvent;
import com.lotus.sametime.lookup.ResolveListener;
import com.lotus.sametime.lookup.Resolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SametimeLookup implements Lookup
{
  private static final Logger logger = Logger
    .getLogger(SametimeLookup.class.getName());

  private ArrayList<LookupListener> lookupListeners;
  private Resolver            resolver;

  private SametimeSession     session;
  /**
   * Fixed in the constructor; it decides whether resolveConflict reports every user match as type
   * 3 or a capped list as type 1.
   */
  private boolean             onlyUnique;
  /**
   * Starts at 0. handleConflict treats any value at or below zero as no limit.
   */
  private int                 maxResults;

  public SametimeLookup(SametimeSession session, Resolver resolver,
    boolean onlyUnique)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeLookup.class.getName(),
        "SametimeLookup(resolver, onlyUnique)", onlyUnique);
    }

    this.session = session;
    this.resolver = resolver;
    this.onlyUnique = onlyUnique;
    this.resolver.addResolveListener(new ResolveAdapter());
    lookupListeners = new ArrayList<LookupListener>();

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeLookup.class.getName(),
        "SametimeLookup(resolver, onlyUnique)", onlyUnique);
    }
  }

  public synchronized void addLookupListener(LookupListener listener)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeLookup.class.getName(),
        "addLookupListener(listener)");
    }

    // Since this list may be checked while iterating the object is replaced
    // with a clone when adding or removing listeners. We need to coordinate
    // this across threads.
    ArrayList<LookupListener> updatedListeners
      = (ArrayList<LookupListener>) lookupListeners.clone();
    updatedListeners.add(listener);
    lookupListeners = updatedListeners;

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeLookup.class.getName(),
        "addLookupListener(listener)");
    }
  }

  public void lookup(String name)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeLookup.class.getName(), "lookup(name)", name);
    }

    // The converted name is what lookup(String[]) checks against the cache; on a miss it is passed
    // through getContactId a second time before being queued.
    name = PersonUtil.getContactId(name);
    lookup(new String[] { name });

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeLookup.class.getName(), "lookup(name)", name);
    }
  }

  public void lookup(String[] names)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeLookup.class.getName(), "lookup(names)", Arrays.asList(names));
    }

    List<String> newNames = new ArrayList<String>(names.length);

    for (int i = 0; i < names.length; i++)
    {
      String name = names[i];
      // Cache hits are reported on the caller's thread before any resolver request is made, so
      // listeners can receive events during this call.
      Person person = session.getPersonCache().getPerson(name);
      // If the client has requested an update for a person we already know
      // about, return it immediately, without contacting the Sametime server.
      if (person != null)
      {
        LookupEvent lookupEvent = new LookupEvent(this,
          1, name, new Person[] { person });
        notifyListeners(lookupEvent);
        continue;
      }

      // Only names missing from the cache are converted before queuing; the cache check above uses
      // the name as it arrived.
      name = PersonUtil.getContactId(name);
      // Otherwise, send to the Sametime server as usual.
      newNames.add(name);
    }

    // An empty input, or one where every name was cached, sends nothing to the resolver. One name
    // uses the single-name call and two or more use the array call. For example, with ["a","b"]
    // and "a" cached, "a" gets an event at once and resolve("b") is called.
    if (newNames.size() > 0)
    {
      if (newNames.size() == 1)
      {
        resolver.resolve(newNames.get(0));
      }
      else
      {
        resolver.resolve(newNames.toArray(new String[newNames.size()]));
      }
    }

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeLookup.class.getName(), "lookup(names)", Arrays
        .asList(names));
    }
  }

  public synchronized void removeLookupListener(LookupListener listener)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeLookup.class.getName(),
        "removeLookupListener(listener)");
    }
    // Since this list may be checked while iterating the object is replaced
    // with a clone when adding or removing listeners. We need to coordinate
    // this across threads.
    ArrayList<LookupListener> updatedListeners
      = (ArrayList<LookupListener>) lookupListeners.clone();
    // ArrayList.remove drops only the first equal entry and leaves the list unchanged if the
    // listener is absent.
    updatedListeners.remove(listener);
    lookupListeners = updatedListeners;

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeLookup.class.getName(),
        "removeLookupListener(listener)");
    }
  }

  public void setMaxResults(int maxResults)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeLookup.class.getName(), "setMaxResults(maxResults)", maxResults);
    }

    // Read only by handleConflict, so the value has no effect while onlyUnique is true.
    this.maxResults = maxResults;

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeLookup.class.getName(),
        "setMaxResults(maxResults)", maxResults);
    }
  }

  protected void notifyListeners(LookupEvent event)
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(SametimeLookup.class.getName(),
        "notifyListeners(event)", event.getType());
    }

    // Get the current list. New listeners could be added so we need to use a
    // clone rather than iterating over the list directly.
    ArrayList<LookupListener> listenersCopy
      = (ArrayList<LookupListener>) lookupListeners.clone();

    // Listeners are called in order on the current thread. An exception from one is logged at
    // SEVERE and does not stop the others.
    for (Iterator<LookupListener> iter = listenersCopy.iterator(); iter
      .hasNext();)
    {
      LookupListener listener = iter.next();
      try
      {
        listener.handleLookupEvent(event);
      }
      catch (Exception e)
      {
        if (logger.isLoggable(Level.SEVERE))
        {
          logger.log(Level.SEVERE, "Error handling lookup event in event listener", e);
        }
      }
    }

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(SametimeLookup.class.getName(),
        "notifyListeners(event)", event.getType());
    }
  }

  private class ResolveAdapter implements ResolveListener
  {
    public void resolved(ResolveEvent event)
    {
      if (logger.isLoggable(Level.FINER))
      {
        logger.entering(ResolveAdapter.class.getName(), "resolved(event)",
          event.getId());
      }

      STObject stObject = event.getResolved();

      // A resolved object that is not an STUser is reported as type 2 under the requested name,
      // the same type resolveFailed uses.
      if (stObject instanceof STUser)
      {
        STUser stUser = (STUser) stObject;
        Person person = PersonUtil.getPerson(session.getPersonCache(), stUser,
          "st1750482576");

        LookupEvent lookupEvent = new LookupEvent(this, 1,
          event.getName(), new Person[] { person });
        notifyListeners(lookupEvent);
      }
      else
      {
        LookupEvent lookupEvent = new LookupEvent(this, 2,
        		new String[]{event.getName()});
        notifyListeners(lookupEvent);
      }

      if (logger.isLoggable(Level.FINER))
      {
        logger.exiting(ResolveAdapter.class.getName(), "resolved(event)",
          event.getId());
      }
    }

    public void resolveConflict(ResolveEvent event)
    {
      if (logger.isLoggable(Level.FINER))
      {
        logger.entering(ResolveAdapter.class.getName(),
          "resolveConflict(event)", event.getId());
      }

      // The mode is fixed per instance, so a single instance never mixes type 3 and type 1
      // conflict reports.
      if (onlyUnique)
      {
        handleOnlyUniqueConflict(event);
      }
      else
      {
        handleConflict(event);
      }

      if (logger.isLoggable(Level.FINER))
      {
        logger.exiting(ResolveAdapter.class.getName(),
          "resolveConflict(event)", event.getId());
      }
    }

    /**
     * This method handles a resolve conflict that just applies to cases where
     * only unique names are allowed.
     */
    private void handleOnlyUniqueConflict(ResolveEvent event)
    {
      if (logger.isLoggable(Level.FINER))
      {
        logger.entering(ResolveAdapter.class.getName(),
          "handleOnlyUniqueConflict(event)", event.getId());
      }

      // Every STUser match is included with no maxResults cap, and non-user matches are dropped.
      // The array may therefore be empty while the event is still sent.
      List<Person> persons
        = new ArrayList<Person>(event.getResolvedList().length);
      STObject[] stObjects = event.getResolvedList();

      for (int i = 0; i < stObjects.length; i++)
      {
        STObject stObject = stObjects[i];
        if (stObject instanceof STUser)
        {
          STUser stUser = (STUser) stObject;
          Person person = PersonUtil.getPerson(session.getPersonCache(), stUser,
            "st1750482576");

          persons.add(person);
        }
      }

      Person[] personArray = persons.toArray(new Person[persons.size()]);
      LookupEvent lookupEvent = new LookupEvent(this,
    		  3, event.getName(), personArray);
      notifyListeners(lookupEvent);

      if (logger.isLoggable(Level.FINER))
      {
        logger.exiting(ResolveAdapter.class.getName(),
          "handleOnlyUniqueConflict(event)", event.getId());
      }
    }

    /**
     * This method handles a resolve conflict caused by Sametime reporting that
     * there is more than one match for the name.
     */
    private void handleConflict(ResolveEvent event)
    {
      if (logger.isLoggable(Level.FINER))
      {
        logger.entering(ResolveAdapter.class.getName(), "handleConflict(event)",
          event.getId());
      }

      List<Person> persons = new ArrayList<Person>(event.getResolvedList().length);
      STObject[] stObjects = event.getResolvedList();

      // The cap counts scanned entries, not added persons. With maxResults 2 and matches [user,
      // non-user, user], only the first two entries are checked and one Person is reported.
      for ( int i = 0; i < stObjects.length && (maxResults <= 0 || i < maxResults); i++ )
      {
        STObject stObject = stObjects[i];
        if (stObject instanceof STUser)
        {
          STUser stUser = (STUser) stObject;
          Person person = PersonUtil.getPerson(session.getPersonCache(), stUser,
            "st1750482576");

          persons.add(person);
        }
      }

      Person[] personArray = persons.toArray(new Person[persons.size()]);
      // Sent as type 1, the same type as a single match, so listeners receive the capped list as
      // an ordinary result.
      LookupEvent lookupEvent = new LookupEvent(this,
    		  1, event.getName(), personArray);
      notifyListeners(lookupEvent);

      if (logger.isLoggable(Level.FINER))
      {
        logger.exiting(ResolveAdapter.class.getName(),
          "handleConflict(event)", event.getId());
      }
    }

    public void resolveFailed(ResolveEvent event)
    {
      if (logger.isLoggable(Level.FINER))
      {
        logger.entering(ResolveAdapter.class.getName(),
          "resolveFailed(event)", event.getId());
      }

      // All failed names from the resolver event go into one type 2 event rather than one event
      // per name.
      LookupEvent lookupEvent = new LookupEvent(this,
    		  2, event.getFailedNames());
      notifyListeners(lookupEvent);

      if (logger.isLoggable(Level.FINER))
      {
        logger.exiting(ResolveAdapter.class.getName(),
          "resolveFailed(event)", event.getId());
      }
    }
  }
}
