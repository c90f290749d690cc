/*
 * Resolves names through one LiveNameResolver per instance. The resolver is created lazily with
 * status rebroadcast on and a single ResolveNameListener that routes every callback. Single-name
 * requests sit in two parallel lists of ids and listeners matched by index; the first matching
 * callback goes to that listener and the pair is removed. A batch from resolveNames keeps its id
 * array with a parallel array of returned flags and one of results. Each callback fills its slot
 * and restarts a timer; when the timer fires, finishResolveList hands the results to the batch
 * listener and clears the batch. Only one batch is tracked at a time: a new resolveNames cancels
 * the pending timer and drops the old batch without calling its listener.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Maps user names to contact ids for clients that allow both
 * user names and ids to be used as texted identification of participants.
 *
 */
public class UserNameResolver2 {
    
  private static final Logger logger = Logger.getLogger( UserNameResolver2.class.getName() );
	
  /**
   * Longest wait in a batch while some ids have not answered; each callback starts this wait
   * again.
   */
  private static final int MAXRESOLVEWAITMSEC = 30000;
  /**
   * Delay after the last outstanding id answers; a repeated status for a batch id restarts it, so
   * updates that arrive close together are collected first.
   */
  private static final int DELAYFORSTATUSMSEC = 5000;
  
  private LiveNameResolver resolver = null;
  private final ArrayList<String> resolveIDs = new ArrayList<String>();
  private final ArrayList<LiveNameListener> resolveListeners = new ArrayList<LiveNameListener>();
  private String[] resolveIDList = null;
  private LiveNameResolveListListener resolveIDListListener = null;
  private boolean[] resolveIDListReturn = null;
  private LiveName[] resolveIDListLiveName = null;
  private Timer timerList = null;
  
  /**
   * Returns null while the LiveName service is unavailable; creation is tried again on every call
   * until it succeeds.
   */
  private LiveNameResolver getLiveNameResolver()
  {
	if( resolver == null )
		createLiveNameResolver();
	
	return resolver;
  }
  
  private void createLiveNameResolver()
  {
	LiveNameService liveNameService = null;
	try {
		liveNameService = (LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE);
	} catch (ServiceException e) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, e.getMessage(), e) ;
		}
	}
	if( liveNameService != null )
	{
		resolver = liveNameService.getLiveNameResolver();
		resolver.setRebroadcastStatus(true);
		resolver.addLiveNameListener(new ResolveNameListener());
	}
  }
  
  /**
   * If the same id is requested twice, a callback goes to the first registered listener and
   * removes only that pair, so the second request waits for a further callback. With no resolver,
   * resolveFailed is called at once on the caller's thread with a null reason.
   */
  public void resolveName( final String resolveID, final LiveNameListener listener ) 
  {
	if( getLiveNameResolver() != null )
	{
		resolveIDs.add(resolveID);
		resolveListeners.add(listener);
		getLiveNameResolver().resolve(resolveID);
	}
	else
		listener.resolveFailed(resolveID, null);
  }

  /**
   * With no resolver the listener is told at once, with every result null; an empty array gets no
   * callbacks, so its listener is only called when the 30-second timer fires.
   */
  public synchronized void resolveNames( final String[] resolveIDList, final LiveNameResolveListListener resolveIDListListener )
  {
	if( timerList != null )
	{
		timerList.cancel();
		timerList = null;
	}
	this.resolveIDList = resolveIDList;
	this.resolveIDListListener = resolveIDListListener;
	resolveIDListReturn = new boolean[resolveIDList.length];
	resolveIDListLiveName = new LiveName[resolveIDList.length];
	if( getLiveNameResolver() != null )
	{
		timerList = new Timer("MeetingsLiveNameResolverTimer");
		timerList.schedule(new TimerTask() {
			public void run() {
				finishResolveList();
			}
		}, MAXRESOLVEWAITMSEC);	//limit the maximum amount of time to wait for the promised callbacks if the id isn't valid
		
		getLiveNameResolver().resolve(resolveIDList);
	}
	else
	{
		if( resolveIDListListener != null )
		{
			finishResolveList();
		}
	}
  }

  /**
   * Asks for nothing new and only returns a name the service has already resolved, otherwise null.
   */
  public LiveName getLiveName( String resolveID )
  {
	LiveName resolved = null;
	if( getLiveNameResolver() != null )
	{
		LiveNameService liveNameService = null;
		try {
			liveNameService = (LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE);
			resolved = liveNameService.getResolvedLiveName( resolveID );
		} catch (ServiceException e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, e.getMessage(), e) ;
			}
		}
	}
	return resolved;
  }
  
  private class ResolveNameListener implements LiveNameListener
  {
	  public void resolveFailed(String resolveID, String reason) 
	  {
		// The single-name lists are searched first, so an id that is also in the batch is
		// delivered to the single listener only for this callback.
		int index = getLiveNameIndex( resolveID, resolveIDs.toArray(new String[resolveIDs.size()]) );
		boolean found = false;
		if( index != -1 )
		{
			try {
				resolveListeners.get(index).resolveFailed(resolveID, reason);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(), e) ;
				}
			}
			resolveIDs.remove(index);
			resolveListeners.remove(index);
			found = true;
		}
		else synchronized( UserNameResolver2.this )
		{
			if( resolveIDList != null )
			{
				index = getLiveNameIndex( resolveID, resolveIDList );
				if( index != -1 )
				{
					// A failure still counts as an answer for checkResolveList, with a null result
					// in its slot.
					resolveIDListReturn[index] = true;
					resolveIDListLiveName[index] = null;
					checkResolveList();
					found = true;
				}
			}
		}
		if( !found && logger.isLoggable( Level.FINE ) )
			logger.log( Level.FINE, "resolveFailed called on unknown id="+resolveID);
	  }
	  public void statusChanged(String resolveID, LiveName liveName) 
	  {
		int index = getLiveNameIndex( resolveID, resolveIDs.toArray(new String[resolveIDs.size()]) );
		boolean found = false;
		if( index != -1 )
		{
			try {
				resolveListeners.get(index).statusChanged(resolveID, liveName);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(), e) ;
				}
			}
			resolveIDs.remove(index);
			resolveListeners.remove(index);
			found = true;
		}
		else synchronized( UserNameResolver2.this )
		{
			if( resolveIDList != null )
			{
				index = getLiveNameIndex( resolveID, resolveIDList );
				if( index != -1 )
				{
					resolveIDListReturn[index] = true;
					resolveIDListLiveName[index] = liveName;
					checkResolveList();
					found = true;
				}
			}
		}
		if( !found && logger.isLoggable( Level.FINE ) )
			logger.log( Level.FINE, "statusChanged called on unknown id="+resolveID);
	  }
  }
  
  /**
   * Linear search returning the first match, or -1 when the id or the list is null.
   */
  private int getLiveNameIndex( String id, String[] idList )
  {
	if( idList == null || id == null )
		return -1;
	
	for( int i=0; i<idList.length; i++ )
	{
		if( id.equals( idList[i] ) )
			return i;
	}
	return -1;
  }
  
  /**
   * Runs on a timer thread, or at once from resolveNames; being synchronized, it cannot run while
   * resolveNames or a batch callback is changing the batch fields.
   */
  private synchronized void finishResolveList()
  {
	if( timerList != null )
	{
		timerList.cancel();
		timerList = null;
	}
	if( resolveIDListListener != null )
	{
		try {
			resolveIDListListener.resolvesDone( resolveIDList, resolveIDListLiveName );
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, e.getMessage(), e) ;
			}
		}
		resolveIDListListener = null;
	}
	resolveIDList = null;
	resolveIDListLiveName = null;
	resolveIDListReturn = null;
  }
  
  /**
   * For example, with three ids and two answered, the finish is set for 30 seconds from now; when
   * the third answers, it is set for 5 seconds from then. This relies on the timer that
   * resolveNames created while the batch is active.
   */
  private synchronized void checkResolveList()
  {
	if( resolveIDListReturn != null )
	{
		boolean allReturned = true;
		for( int i=0; i<resolveIDListReturn.length; i++ )
		{
			if( resolveIDListReturn[i] == false )
			{
				allReturned = false;
				break;
			}
		}
		// Cancelling also ends the old Timer's thread, so each rescheduling leaves only one live
		// timer thread.
		timerList.cancel();
		timerList = new Timer("MeetingsCheckResolveListTimer");
		timerList.schedule(new TimerTask() {
			public void run() {
				finishResolveList();
			}
		}, (allReturned)?DELAYFORSTATUSMSEC:MAXRESOLVEWAITMSEC);
	}
  }
}
