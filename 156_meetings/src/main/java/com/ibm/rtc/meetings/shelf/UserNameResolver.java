/*
 * Turns a typed user name into a LiveName and then into either a contact id or a display name. The
 * public resolve methods call resolveUserInfo, which calls one of the two getLiveName overloads
 * and lets setInfoType pick the field to return. Each getLiveName decodes HTML entities and checks
 * a static cache that both overloads share. On a miss it starts an asynchronous lookup and waits
 * on a ValueHolder monitor until a listener stores the result and calls notify, or until
 * LOGIN_TIMEOUT runs out. Only successful results are cached; a failure gives null, and the
 * resolve methods then return the input text unchanged.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 
 * Maps user names to contact ids for clients that allow both
 * user names and ids to be used as texted identification of participants.
 *
 */
public class UserNameResolver {
    private static final Logger logger = Logger.getLogger(UserNameResolver.class.getName());
       
    /**
     * Wait limit in milliseconds for each asynchronous lookup, 10 seconds by default; it is read
     * at each wait, so a change applies to every later call of both overloads.
     */
    private static long LOGIN_TIMEOUT = 10000;
    
    /**
     * Selector values that setInfoType compares against; any other value makes resolveUserInfo
     * return an empty string, because nothing is appended.
     */
    public static int TYPE_ID = 1;
    public static int TYPE_DISPLAY_NAME = 2;
    
    /**
     * Cache keyed by the unescaped name; a name resolved through a community is later served by
     * the overload without a community too, and the other way round. Nothing in this class removes
     * entries.
     */
    private static HashMap advancedUsers = new HashMap(20);
    
    /**
     * The value goes straight to Object.wait, so 0 waits with no limit and a negative value makes
     * wait throw IllegalArgumentException.
     */
    public static void setResolveTimeout( long timeout )
    {
    	LOGIN_TIMEOUT = timeout;
    }
    
    /**
     * If the name cannot be resolved, the original text comes back instead of an id, so a caller
     * cannot tell an id from an unresolved name; a null input returns null.
     */
    public static String resolveUserNameToId(String testString) {
    	return resolveUserInfo( testString, TYPE_ID );
	}

    /**
     * A null community falls back to the LiveName service path inside getLiveName.
     */
    public static String resolveUserNameToDisplayName(String testString, Community community) {
    	return resolveUserInfo( testString, community, TYPE_DISPLAY_NAME );
	}

    public static String resolveUserNameToId(String testString, Community community) {
    	return resolveUserInfo( testString, community, TYPE_ID );
	}

    public static String resolveUserNameToDisplayName(String testString) {
    	return resolveUserInfo( testString, TYPE_DISPLAY_NAME );
	}

    /**
     * Resolves through the community's directory service and uses the first contact found, so a
     * name that matches several contacts resolves to whichever one the directory lists first.
     */
    public static LiveName getLiveName(String testString, Community community) {
    	
    	if( community == null )
    	{
    		return getLiveName( testString );
    	}
	    
  		if( testString != null ){
			// Unescaping happens before the cache lookup, so "a&amp;b" and "a&b" share one entry.
			// The directory also receives the plain form.
			String unescaped=StringEscapeUtils.unescapeHtml(testString);	
			testString=unescaped;
			LiveName userInfo = (LiveName)advancedUsers.get(testString);

			if( userInfo != null )	//it's cached. return it.
	    		return userInfo;
			
			
			//ユーザ（のid）解決処理
	    	
			DirectoryServiceFactory factory = null;
			
			try 
			{
				// Any exception from the service lookup is swallowed; factory stays null and the
				// method returns null at the end.
				factory =(DirectoryServiceFactory) community.getService(DirectoryServiceFactory.SERVICE_TYPE);
			} catch (Exception e) {
				
			}
			
			if (factory != null) {
				DirectoryService directoryService = factory.getDirectoryService(community.getRtcSession());
				if (directoryService == null) return null;
				Lookup lookup = directoryService.createUserLookup();
				ValueHolder holder = new ValueHolder();
				// The listener is registered before lookup() runs, so a result delivered during
				// the call itself is not lost.
				LookupListener listener = getLookupListener( holder, lookup );
				lookup.addLookupListener(listener);

				try {
					// The holder's monitor is held from before lookup() until wait releases it, so
					// a callback on another thread blocks in cleanAndUnlock and cannot notify
					// before this thread is waiting.
					synchronized (holder) {
						lookup.lookup(testString);
						// A callback that runs on this thread inside lookup() has already filled
						// the holder by this point.
						if( holder.liveName != null )
						{
							advancedUsers.put( testString, holder.liveName );
							return holder.liveName;
						}
						else
						{
							// Wait for completion from listener
							synchronized (holder) 
							{
								// A failed lookup also notifies, leaving liveName null, so it ends
								// the same way as a timeout, just sooner.
								holder.wait(LOGIN_TIMEOUT);
								if( holder.liveName == null )
								{
									// Unregistering stops a late callback from writing into a
									// holder that nobody reads any more.
									lookup.removeLookupListener(listener);
									if (logger.isLoggable(Level.FINE)) 
										logger.fine("resolveUserInfo: Timed out waiting to lookup contact id for " + testString);
									
									return null;
								}
								advancedUsers.put( testString, holder.liveName );
								return holder.liveName;
							}
						}
				} 
				}
				catch (InterruptedException e) {
					// An interrupted wait gives null and nothing is cached, so the next call tries
					// the lookup again.
					if (logger.isLoggable(Level.FINE)) logger.fine("resolveUserInfo: Failed to retrieve contact id for "+testString);
					return null;
				}
			}
			return null;
		}
		return null;

	}

    /**
     * Resolves through the global LiveName service: first the names it has already resolved, then
     * a fresh resolver created for this call.
     */
    public static LiveName getLiveName(String testString) {
	    
  		if( testString != null ){
			String unescaped=StringEscapeUtils.unescapeHtml(testString);	
			testString=unescaped;
			LiveName userInfo = (LiveName)advancedUsers.get(testString);

			if( userInfo != null )	//it's cached. return it.
	    		return userInfo;
			
			
			LiveNameService service = null;
			LiveName resolved = null;
			
			try 
			{
				// A ServiceException is logged at WARNING; with no service the method returns
				// null.
				service = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
			} catch (ServiceException e) {
				if (logger.isLoggable(Level.WARNING)) 
				{
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
			if (service == null) {
				return null;
			}
			
			// A name the service already knows is returned at once and cached, with no listener or
			// wait.
			resolved = service.getResolvedLiveName(testString);
			if (resolved != null) {
				advancedUsers.put( testString, resolved );
				return resolved;
			}

			ValueHolder holder = new ValueHolder();
			
			// Each call gets its own resolver, which the listener disposes of when its callback
			// arrives.
			LiveNameResolver	liveNameResolver = service.getLiveNameResolver();
			LiveNameListener listener = getListener( holder, liveNameResolver );
			liveNameResolver.addLiveNameListener(listener);

			try {
				// Same locking scheme as the directory path: the lock is held across resolve() so
				// the notify cannot come before the wait.
				synchronized (holder) {
					liveNameResolver.resolve(testString);
					if( holder.liveName != null )
					{
						advancedUsers.put( testString, holder.liveName );
						return holder.liveName;
					}
					else
					{
						// Wait for completion from listener
						synchronized (holder) 
						{
							holder.wait(LOGIN_TIMEOUT);
							if( holder.liveName == null )
							{
								// On timeout the listener's cleanAndUnlock never ran, so the
								// listener is removed and the resolver disposed here.
								liveNameResolver.removeLiveNameListener(listener);
								liveNameResolver.dispose();
								if (logger.isLoggable(Level.FINE)) 
									logger.fine("resolveUserInfo: Timed out waiting to resolve contact id for " + testString);
								
								return null;
							}
							else
							{
								advancedUsers.put( testString, holder.liveName );
								return holder.liveName;
							}
						}
					}
			} 
			}
			catch (InterruptedException e) {
				if (logger.isLoggable(Level.FINE)) logger.fine("resolveUserInfo: Failed to retrieve contact id for "+testString);
				return null;
			}
		}
		return null;
	}

    /**
     * For example, when "jdoe" resolves with TYPE_ID the result is that person's contact id; when
     * it does not resolve, "jdoe" itself is returned after Thread.dumpStack prints the current
     * stack to standard error.
     */
    private static String resolveUserInfo(String testString, int returnType) {
    	
    	StringBuffer resolvedId = new StringBuffer();
    	LiveName userInfo = getLiveName(testString);

  		if( userInfo == null )
    	{
    		if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, "resolveUserInfo: couldn't resolve user info for "+testString);
    		Thread.dumpStack();
    		return testString;
    	}

  		setInfoType( returnType, resolvedId, userInfo );
    	
    	if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "resolveUserInfo: Retrieved user info "+resolvedId+" for "+testString);
    	return resolvedId.toString();
	}

    /**
     * Same as the other resolveUserInfo overload, but resolves through the given community.
     */
    private static String resolveUserInfo(String testString, Community community, int returnType) {
    	
    	StringBuffer resolvedId = new StringBuffer();
    	LiveName userInfo = getLiveName(testString, community);

  		if( userInfo == null )
    	{
    		if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, "resolveUserInfo community: couldn't resolve user info for "+testString);
    		Thread.dumpStack();
    		return testString;
    	}

  		setInfoType( returnType, resolvedId, userInfo );
    	
    	if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "resolveUserInfo community: Retrieved user info "+resolvedId+" for "+testString);
    	return resolvedId.toString();
	}

	/**
	 * Appends the chosen field to resolvedId; whatever the LiveName returns for that field is
	 * appended as is.
	 */
	private static void setInfoType(int returnType, StringBuffer resolvedId,
			LiveName userInfo) {
		if( returnType == TYPE_ID )
    	{
    		resolvedId.append( userInfo.getContactId() );
    	}
    	else if( returnType == TYPE_DISPLAY_NAME )
    	{
    		resolvedId.append( userInfo.getDisplayName() );
    	}
	}

	/**
	 * statusChanged stores the LiveName before waking the waiter, while resolveFailed leaves the
	 * holder null; both release the resolver first and only then call notify.
	 */
	private static LiveNameListener getListener(final Object valueHolderAndMutex, final LiveNameResolver liveNameResolver) {
		return new LiveNameListener() {
            public void resolveFailed(String lookupName, String reason) {
                if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, "resolveFailed: lookupName: "+lookupName);
                cleanAndUnlock(valueHolderAndMutex, lookupName,liveNameResolver);
            }

            public void statusChanged(String lookupName, LiveName liveName) 
            {
                ((ValueHolder)valueHolderAndMutex).liveName = liveName;

                
               cleanAndUnlock(valueHolderAndMutex, lookupName,liveNameResolver);
            }

            private void cleanAndUnlock(Object valueHolderAndMutex, String lookupName, LiveNameResolver liveNameResolver) {
            		//remove the listener
            		liveNameResolver.removeLiveNameListener(this);
                    liveNameResolver.ignore( new String[] { lookupName } );

                    // dispose of resolver
                    liveNameResolver.dispose();
                    
                    //synchronized on holder for completions
                    synchronized( valueHolderAndMutex )
                    {
                        // The holder is created per call, so only one thread can be waiting and a
                        // single notify is enough.
                        valueHolderAndMutex.notify();
                    }
            }
            
        };
	}
	
	/**
	 * Only the first ContactInfo is used: it is turned into a person, watched for status updates,
	 * given the contact's DirectoryInfo, and stored as the result. An empty or failed result
	 * leaves the holder null but still notifies, so the caller returns null at once instead of
	 * waiting out the timeout.
	 */
	private static LookupListener getLookupListener(final Object valueHolderAndMutex, final Lookup lookup) 
	{
		return new LookupListener() 
		{
		      public void handleLookupEvent(LookupEvent evt) 
		      {
		        if (evt.getContactInfos() != null && evt.getContactInfos().length > 0) 
		        {
		        	
		          ContactInfo[] cArray = evt.getContactInfos();
		          
		          //get the person for the first contact found
			      PersonInternal contact = PeopleUtil.getPerson(cArray[0].getId(),cArray[0].getCommunityId(),false,true);
		          
				 if (logger.isLoggable(Level.INFO)) 
					logger.log(Level.INFO, "found user: " + evt.getLookupName() + " is " + contact.getContactId());
				  
				  //add watch for the member
				  ((PeopleService)PeopleUtil.getPeopleService()).refreshWatch(contact);
				  
		          // copy the DirectoryInfo of the ContactInfo onto the person
		          DirectoryInfo dirInfo = cArray[0].getDirectoryInfo();
		          if (dirInfo != null) {
		        	contact.setDirectoryInfo(dirInfo);
		          }
		          
		          ( (ValueHolder)valueHolderAndMutex).liveName = contact;
		        }
		        else
		        {
		        	// Only a null result list together with failed names is logged; an empty
		        	// result list ends silently.
		        	if( evt.getContactInfos() == null && evt.getFailedNames() != null )
		        	{
		        		// No lookup results
		        		if (logger.isLoggable(Level.INFO))
		        		logger.log(Level.INFO, "lookup failed for "+evt.getLookupName());
		        	}
		        }
		        
		        cleanAndUnlock(valueHolderAndMutex, evt.getLookupName(),lookup);
		      }
		      
		      // Unlike the LiveName listener, this one only unregisters and notifies; the Lookup
		      // is not disposed.
		      private void cleanAndUnlock(Object valueHolderAndMutex, String lookupName, Lookup liveNameResolver) {
		  		//remove the listener
		  		liveNameResolver.removeLookupListener(this);
		          //synchronized on holder for completions
		          synchronized( valueHolderAndMutex )
		          {
		              valueHolderAndMutex.notify();
		          }
		      }
		};
	}

}
