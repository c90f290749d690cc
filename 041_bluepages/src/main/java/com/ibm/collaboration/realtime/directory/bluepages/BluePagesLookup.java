/*
 * Looks up people and groups for a directory client on top of the LDAP lookup base class,
 * reporting results to listeners instead of returning them. User lookups run a contact search and
 * post a LookupEvent. Group searches and group-content queries go through the service's shared
 * cwa2 instance under a lock, raising the searching flag on both connections and resetting it and
 * starting the cleanup job on every exit. Attribute post-processing turns work locations into
 * cached addresses, joins telephone and tieline, and reorders names, while getSearchNameFilter
 * builds the OR filter used for name searches. The static location cache and static searchLimit
 * are shared by all instances.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookup;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupLookupListener;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.directory.bluepages.util.SearchAssist;
import com.ibm.collaboration.realtime.directory.ldap.LdapConnection;
import com.ibm.collaboration.realtime.directory.ldap.LdapContactInfo;
import com.ibm.collaboration.realtime.directory.ldap.LdapLookup;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.icu.util.ULocale;
import com.ibm.swat.password.ReturnCode;
import com.ibm.swat.password.cwa2;
import com.ibm.swat.password.cwaapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.directory.Attribute;

import org.eclipse.osgi.util.NLS;

/**
 * Lookup class specific to Blue Pages. It also implements the GroupInfo lookup. All the
 * search using Blue Pages are done via this class.
 */
public class BluePagesLookup extends LdapLookup implements GroupContentLookup
{
    /**
     * Copy-on-write list: add and remove swap in a modified clone, so a notification loop that is
     * already running keeps iterating its own snapshot.
     */
    protected ArrayList groupLookupListeners = new ArrayList();
    /**
     * Supplies the signed-in user's id for group visibility checks and the community used to look
     * up display names for group members.
     */
    protected RtcSession rtcSession=null;
    private static final Logger logger = Logger.getLogger(BluePagesLookup.class.getPackage().getName()); 
    /**
     * Ids matched exactly and case-sensitively against the session user's id; a match lets
     * getGroups skip the owner, admin and viewaccess restriction.
     */
    private static String[] superusers = 
    {
        "superuser1@corp.example", 
        "superuser2@corp.example"        
    };
    
    /**
     * Null unless one of the constructors that take a service was used; in that case getGroups and
     * getMembers return null at once.
     */
    private BluePagesService service = null;
    /**
     * Only the first constructor sets this; when true, lookupUser treats more than one match as a
     * failure, and the flag also goes to SearchAssist.getNotesString when building name filters.
     */
    private boolean onlyUnique;
    /**
     * Static cache shared by all instances, mapping a worklocation value to its formatted address;
     * every access synchronizes on the map itself, and the shown code only adds entries.
     */
    private static final HashMap locationCache = new HashMap();
    /**
     * Public and static, so each getMembers call overwrites it from the plugin setting for every
     * instance; it is both the member-count threshold and the contact search result cap.
     */
    public static int searchLimit = 120;

    /**
     * Last failure code; only failure paths assign it and nothing resets it, so getError still
     * reports an earlier failure after later successful lookups.
     */
    private int _error = 0;
    /**
     * @param rtcSession
     */
    protected BluePagesLookup(boolean isGroupVerification, boolean onlyUnique,
            RtcSession rtcSession, LdapConnection ldapConnection)
    {
        // The flag goes to the LdapLookup constructor; lookup(String) later branches on the
        // inherited isGroupSearch field, and onlyUnique is fixed here for the object's lifetime.
        super(ldapConnection, isGroupVerification);
        this.rtcSession = rtcSession;
        this.onlyUnique = onlyUnique;
    }
    
    /**
     * @param rtcSession
     */
    protected BluePagesLookup(boolean isGroupVerification, RtcSession rtcSession, LdapConnection ldapConnection, BluePagesService bluePagesService)
    {
        // With a service supplied, group searches and group-content queries can run; onlyUnique
        // keeps its default of false.
        super(ldapConnection, isGroupVerification);
        this.rtcSession = rtcSession;
        this.service = bluePagesService;
    }

    /**
     * @param rtcSession
     */
    protected BluePagesLookup(RtcSession rtcSession, LdapConnection ldapConnection)
    {
        // No service is stored, so getGroups and getMembers return null for objects built this
        // way.
        super(ldapConnection);
        this.rtcSession = rtcSession;
    }
    
    /**
     * @param rtcSession
     */
    protected BluePagesLookup(RtcSession rtcSession, LdapConnection ldapConnection, BluePagesService bluePagesService)
    {
        // Same as the two-argument form but with a service, which enables group queries.
        super(ldapConnection);
        this.service = bluePagesService;
        this.rtcSession = rtcSession;
    }
    
    /**
     * Linear scan with String.compareTo; a null id makes compareTo throw NullPointerException
     * rather than return false.
     */
    private static boolean isSuperuser(String id)
    {
        for(int i=0;i<superusers.length;i++)
            if(superusers[i].compareTo(id)==0)
                return true;
        return false;
    }
    
    /**
     * Results reach callers only through listener events; which search runs depends on the
     * inherited isGroupSearch flag.
     */
    public void lookup(String target)
    {
        //now search ldap
        if (isGroupSearch == false)
        {
            lookupUser(target);
        }
        else
        {
            lookupGroup(target);
        }
    }

    /**
     * Users are looked up one at a time, each producing its own event; a group search with several
     * targets throws IllegalStateException.
     */
    public void lookup(String[] targets)
    {
        if (isGroupSearch == false)
        {
            lookupUsers(targets);
        }
        else
        {
            throw new IllegalStateException("Not yet implemented.");
        }
    }

    /**
     * Searches with the mapping's default attributes and sends exactly one event: type 2 naming
     * the target when nothing matched, or when several matched and onlyUnique is set, otherwise
     * type 1 carrying the contacts. For example, with onlyUnique true and three matches the caller
     * gets the type 2 event and _error is set.
     */
    public void lookupUser(String target)
    {
        ContactInfo[] si;
        
        si = searchContact(target, getConnection().getMapping().getDefaultAttributes());

        if (si == null || si.length == 0)
        {
            notifyListeners(new LookupEvent(this, 2, new String[] { target }));
            _error = -2147287040;
        }
        else
        {
            if (si.length > 1 && onlyUnique) 
            {
                notifyListeners(new LookupEvent(this, 2, new String[] { target }));
                _error = -2147221504;
            }
            else 
            {
                notifyListeners(new LookupEvent(this, 1, target, si, null));
            }
        }
    }

    /**
     * A null array throws NullPointerException; each element goes through lookupUser, so failures
     * in one target do not stop the rest.
     */
    protected void lookupUsers(String[] target)
    {
        for(int i=0;i<target.length;i++)
            lookupUser(target[i]);
    }

    /**
     * The event is sent even when no groups were found, with a null or empty array; only then is
     * _error set.
     */
    public void lookupGroup(String target)
    {
        GroupInfo[] gi = getGroups(target);
        notifyListeners(new LookupEvent(this, 1, target, null, gi));
        if (gi == null || gi.length == 0)
        {
            _error = -2147287040;
        }
    }

    /**
     * The long group id is converted to its short form before querying; the event carries null
     * when the group is missing, the service is absent or the query failed.
     */
    public void queryGroupContent(String groupId)
    {
        GroupInfo gi = getMembers(GroupUtil.convertIBMLongGroupIdToShort(groupId));

        notifyListeners(new GroupContentLookupEvent(this, 2, gi));
    }
    

    /**
     * Add a group lookup listener
     */
    public void addGroupLookupListener(GroupLookupListener listener)
    {
    	// Cloning and then assigning the new list means concurrent notifiers never see a list
    	// being modified.
    	ArrayList groupLookupListenersClone = (ArrayList) groupLookupListeners.clone();
    	groupLookupListenersClone.add(listener);
    	groupLookupListeners = groupLookupListenersClone;
    }


    /**
     * Remove a group lookup listener
     */
    public void removeGroupLookupListener(GroupLookupListener listener)
    {
    	ArrayList groupLookupListenersClone = (ArrayList) groupLookupListeners.clone();
    	groupLookupListenersClone.remove(listener);
    	groupLookupListeners = groupLookupListenersClone;
    }


    /**
     * Loop through the listeners and notify each listener of the given event by
     * calling listener.handleGroupContentLookupEvent. If a listener throws an exception or error,
     * error is logged but execution continues.
     */
    protected void notifyListeners(GroupContentLookupEvent event)
    {
        // Iterates over another clone of the current list so listeners can add or remove listeners
        // during delivery.
        for (Iterator i = ((ArrayList) groupLookupListeners.clone()).iterator(); i.hasNext(); )
        {
            GroupLookupListener nextListener = (GroupLookupListener) i.next();
            
            try 
            {
                nextListener.handleGroupContentLookupEvent(event);
            }
            catch ( Throwable t )
            {
                // The failure is logged at INFO with both class names and the loop continues with
                // the next listener.
                String message = NLS.bind("Exception notifying listener [{0}] of event [{1}]", new Object[] { nextListener.getClass().getName(), event.getClass().getName() });
                logger.log( Level.INFO, message, t);
            }
        }
    }
    
    
    //returns the groups whose name starts with target and which the current user may see
    public GroupInfo[] getGroups(String target)
    {
        // Without a service there is nothing to query; callers such as lookupGroup treat null like
        // an empty result.
        if(service==null)
            return null;
        // Makes the plugin's class loader the thread's context loader for the cwa2 calls that
        // follow; the previous loader is not restored.
        Thread.currentThread( ).setContextClassLoader( BluePagesPlugin.class.getClassLoader() );
        cwa2 jbluepages = service.getCwa2();
        // Only one thread at a time uses the shared cwa2 instance. Both searching flags are raised
        // inside the lock, and every exit (result returned, nothing found, init failure,
        // exception) clears them and starts the cleanup job.
        synchronized (jbluepages) // serialize access to the shared cwa2 instance
        {
            service.getLdapConnection().setSearching(true);
            service.getBluegroupsConnection().setSearching(true);
    
            try
            {
                // Queries only run after init reports SUCCESS; otherwise control falls to the
                // common reset and null return.
                if (jbluepages.init() == cwaapi.SUCCESS)
                {
                    Vector v;
                    //If the user is a super user, no need to find all bluegroups by owner and viewaccess attributes since
                    //every bluegroup is accessible by super user.
                    if(isSuperuser(rtcSession.getSelf().getKey().getId()))
                    {
                        // A superuser sees every group whose cn starts with the target, e.g.
                        // target "dev" gives "(cn=dev*)"; escaping keeps any "*" the user typed
                        // from acting as a wildcard.
                        v = jbluepages.mapAllGroupsByFilter( "(cn="+escapeFilterValue(target)+"*)", new String[] { "cn", "owner", "description"});
                    }
                    else
                    {
                        // Finds the user's DN by mail equal to the session id, then limits the
                        // prefix match to groups open to everyone or administered or owned by that
                        // DN, e.g. "(&(cn=dev*)(|(viewaccess=everyone)(admin=<dn>)(owner=<dn>)))".
                        String email = jbluepages.getDNByFilter("(mail=" + escapeFilterValue(rtcSession.getSelf().getKey().getId()) + ")");
                        String filter = "(&(cn=" + escapeFilterValue(target) + "*)(|(viewaccess=everyone)(admin=" + escapeFilterValue(email) + ")(owner="+escapeFilterValue(email) +")))";
                        v = jbluepages.mapAllGroupsByFilter(filter, new String[] { "cn", "owner", "description"});
                        // When inAGroup reports the user as a member of the group named exactly by
                        // the target, every group matching the prefix is added regardless of
                        // access attributes.
                        ReturnCode ret = jbluepages.inAGroup(jbluepages.getEmailFromDN(email), target);
                        if(ret == cwaapi.SUCCESS)
                        {
                            Vector vtemp = jbluepages.mapAllGroupsByFilter("(cn="+escapeFilterValue(target)+"*)", new String[] { "cn", "owner", "description"});
                            // The merge happens only if both vectors exist; duplicates are skipped
                            // by HashMap equality, i.e. same cn, owner and description.
                            if(v!=null && vtemp!=null)
                            {
                                for(int i=0;i<vtemp.size();i++)
                                {
                                    HashMap result = (HashMap)vtemp.elementAt(i);
                                    if(!v.contains(result))
                                        v.add(result);
                                }
                            }
        
                        }
                    }
    	            // Each result map becomes a BlueGroupInfo named by its cn; an entry without cn
    	            // leaves its array slot null, so callers can get arrays containing null
    	            // elements.
    	            if (v != null && v.size() > 0)
    	            {
    	                GroupInfo[] groupList = new GroupInfo[v.size()];
    
    	                // For each group returned, save it as a BlueGroupInfo.
    	                for (int i = 0; i < groupList.length; i++)
    	                {
    	                    HashMap result = (HashMap)v.elementAt(i);
    	                    String groupId = (String)result.get("cn");
    						if (groupId != null)
    						{
        						BlueGroupInfo g = new BlueGroupInfo(groupId);
        						g.setDisplayName(groupId);
        						g.setDescription((String)result.get("description"));
                                                        String owner = (String)result.get("owner");
                                                        g.setOwnerDN(owner);
        						groupList[i] = g;
        				    }
                        }
                        // The vector is emptied once its values have been copied into groupList.
                        v.clear();
                        v = null;
    				
                        // This return skips the reset at the end of the method, so the flags and
                        // cleanup job are handled here as well.
                        service.getLdapConnection().setSearching(false);
                        service.getBluegroupsConnection().setSearching(false);
                        service.startCleanupJob();
                        return groupList;
                    }
                }
            }
            catch (Exception e)
            {
                // Exceptions are logged only at FINE, and the method then returns null like a
                // search that found nothing.
                if ( logger.isLoggable( Level.FINE ) ) {
                    logger.log( Level.FINE, e.getMessage(), e );
                }
            }
    
            service.getLdapConnection().setSearching(false);
            service.getBluegroupsConnection().setSearching(false);
            service.startCleanupJob();
            return null;
        }
    }
   
    public GroupInfo getMembers(String target)
    {
        if(service==null)
            return null;

        // The flags are raised before waiting for the lock, so the connections are marked as
        // searching while this thread is blocked, and raised again once it holds the lock.
        service.getLdapConnection().setSearching(true);
        service.getBluegroupsConnection().setSearching(true);

        Thread.currentThread( ).setContextClassLoader( BluePagesPlugin.class.getClassLoader() );
        cwa2 jbluepages = service.getCwa2();
        synchronized (jbluepages) // serialize access to the shared cwa2 instance
        {
            service.getLdapConnection().setSearching(true);
            service.getBluegroupsConnection().setSearching(true);
    
            try
            {
                if (jbluepages.init() == cwaapi.SUCCESS)
                {

                    //find this group first
                    Vector v = jbluepages.mapAllGroupsByFilter("(cn="+escapeFilterValue(target)+")", new String [] {"cn"});
                    int count = 0;
                    // The exact-cn lookup is retried up to five times when empty, each retry
                    // forcing startCleanupJob(30, true) and sleeping 100 ms, so a missing group
                    // costs six queries and about half a second of sleep.
                    while(v.size()<1 && count<5)
                    {
                         v.clear();
                         service.startCleanupJob(30, true);
                         try
                         {
                             Thread.sleep(100);
                         }
                         catch (InterruptedException ignored){}
                         v = jbluepages.mapAllGroupsByFilter("(cn="+escapeFilterValue(target)+")", new String [] {"cn"});
                         count++;
                        if ( logger.isLoggable( Level.FINE ) )
                            logger.log(Level.FINE, "The mapAllGroupsByFilter retries: " + count + " for bluepages public group " + target);
                    }
                    if ( logger.isLoggable( Level.FINE ) )
                        logger.log(Level.FINE, "The mapAllGroupsByFilter result for bluepages public group " + target + ": " + v.size());
                    // Still no match after the retries means the group does not resolve; flags are
                    // reset here because this return bypasses the common exit.
                    if(v.size()<=0)
                    {
                        service.getLdapConnection().setSearching(false);
                        service.getBluegroupsConnection().setSearching(false);
                        service.startCleanupJob();
                        return null;
                    }

                    Vector nameList = new Vector();
                    Vector subgroupInfoList = new Vector();
                    // The limit is re-read from the plugin on every call and stored in the static
                    // field.
                    searchLimit =  BluePagesPlugin.getDefault().getGroupSizeLimitation();
                    if ( logger.isLoggable( Level.FINE ) )
                        logger.log(Level.FINE, "The bluepages public group search limit is " + searchLimit);

                    //Not get large group memeber.
                    boolean tooLarge = jbluepages.getGroupMemberCount(target) >= searchLimit;
                    // A group with at least searchLimit members is not expanded; with the default
                    // of 120, a 150-member group shows only its subgroups.
                    if (tooLarge)
                    {
                        if ( logger.isLoggable( Level.FINE ) )
                            logger.log(Level.FINE, "Not show the group members due to too large group size");
                    }
                    {
                        // For a large group ret is forced to SUCCESS, so the retry loop is skipped
                        // and nameList stays empty; otherwise listMembers fills nameList with
                        // String[] entries whose index 1 is read later as the mail address.
                        ReturnCode ret = tooLarge ? cwaapi.SUCCESS : jbluepages.listMembers(target, 0, nameList, new String[] { jbluepages.userAuthIDAttrib});
                        count = 0;
                        // Up to ten retries, each clearing the partial list first; a failure
                        // remaining after them does not stop the method, since ret is overwritten
                        // by listGroups below.
                        while(ret != cwaapi.SUCCESS && count<10)
                        {
                             service.startCleanupJob(30, true);
                             try
                             {
                                 Thread.sleep(100);
                             }
                             catch (InterruptedException ignored){}
                             nameList.clear();
                             ret = jbluepages.listMembers(target, 0, nameList, new String[] { jbluepages.userAuthIDAttrib});
                             count++;
                            if ( logger.isLoggable( Level.FINE ) )
                                logger.log(Level.FINE, "The listMembers retries: " + count + " for bluepages public group " + target);
                        }
                        if ( logger.isLoggable( Level.FINE ) )
                            logger.log(Level.FINE, "The listMembers result of bluepages public group " + target + " is " + ret.getCode() + "; size: " + nameList.size());

                        // Fills subgroupInfoList with the subgroup names, using the same retry
                        // pattern as the member listing.
                        ret = jbluepages.listGroups(target, 0, subgroupInfoList);
                        count = 0;
                        while(ret != cwaapi.SUCCESS && count<10)
                        {
                             service.startCleanupJob(30, true);
                             try
                             {
                                 Thread.sleep(100);
                             }
                             catch (InterruptedException ignored){}
                             subgroupInfoList.clear();
                             ret = jbluepages.listGroups(target, 0, subgroupInfoList);
                             count++;
                            if ( logger.isLoggable( Level.FINE ) )
                                logger.log(Level.FINE, "The listGroups retries: " + count + " for bluepages public group " + target);
                        }
                        if ( logger.isLoggable( Level.FINE ) )
                            logger.log(Level.FINE, "The listGroups result of bluepages public group " + target + " is " + ret.getCode() + "; size: " + subgroupInfoList.size());
        
                        // Only the listGroups outcome decides whether a group is returned; a
                        // failed member listing just leaves the group without members.
                        if(ret == cwaapi.SUCCESS)
                        {
                            //remove shotgun subgroups
                            subgroupInfoList.remove("shotgun_publish");
                            // This call and the one before it drop two fixed subgroup names;
                            // Vector.remove deletes only the first equal entry.
                            subgroupInfoList.remove("shotgun_subscribe");
                            
                            BlueGroupInfo gi = new BlueGroupInfo(target);
                            gi.setDisplayName(target);
    
                            // Members are resolved only when the listing is non-empty and within
                            // the limit; the upper bound also guards the OR filter built below
                            // against growing past searchLimit terms.
                            if(nameList!=null && nameList.size()>0 && nameList.size()<=searchLimit)
                            {
        		        String mail[] = new String[nameList.size()];
        
                                for(int i=0;i<nameList.size();i++)
        		    		mail[i] = ((String[])nameList.get(i))[1];
                                // Builds one OR filter over all member addresses, e.g. mails a and
                                // b give "(&(objectClass=ibmPerson)(|(mail=a)(mail=b)))".
                                String filterCondition = "(&(objectClass=ibmPerson)(|";
                                for (int i=0; i<mail.length; i++)
        		    		    filterCondition += "(mail="+escapeFilterValue(mail[i])+")";
        		        filterCondition += "))";
        			    
                                try
                                {
                                    // Raising the result cap to the limit lets a single search
                                    // return every listed member.
                                    setMaxResults(BluePagesLookup.searchLimit);
                                    LdapContactInfo[] contactInfoList=null;
                                    // Only the mail and name attributes are requested, which is
                                    // all a group member entry needs.
                                    contactInfoList = searchContact(filterCondition, new String[]{getConnection().getMapping().MAIL_ADDRESS, getConnection().getMapping().NAME});
                                    count = 0;
                                    int contactLength = 0;
                                    if(contactInfoList != null)
                                        contactLength = contactInfoList.length;
                                    // Retries up to ten times while the search returns null or a
                                    // count different from the listing, each time forcing cleanup
                                    // and sleeping 300 ms; for example 40 listed and 38 found
                                    // triggers retries, and after ten the last result is kept.
                                    while((contactInfoList == null || contactLength != nameList.size()) && count<10)
                                    {
                                        service.startCleanupJob(100, true);
                                        try
                                        {
                                            Thread.sleep(300);
                                        }
                                        catch (InterruptedException ignored){}
                                        contactInfoList=null;
                                        contactInfoList = searchContact(filterCondition, new String[]{getConnection().getMapping().MAIL_ADDRESS, getConnection().getMapping().NAME});
                                        if(contactInfoList != null)
                                            contactLength = contactInfoList.length;
                                        else
                                            contactLength = 0;
                                        count++;
                                        if ( logger.isLoggable( Level.FINE ) )
                                            logger.log(Level.FINE, "The nameList retries: " + count + " for bluepages public group " + target);
                                    }
                                    if ( logger.isLoggable( Level.FINE ) )
                                        if(contactInfoList != null)
                                            logger.log(Level.FINE, "The nameList size of bluepages public group " + target + " is " + contactInfoList.length);
                                        else
                                            logger.log(Level.FINE, "The nameList of bluepages public group " + target + " is null");
        	                    // If the search still returned null, the loop's
        	                    // NullPointerException is caught by the empty handler below and
        	                    // the group is returned without members; any other exception also
        	                    // ends member adding at that point.
        	                    Person person = null;
            			    	for(int i=0;i<contactInfoList.length;i++)
            			    	{
            			    	    //search Awareness to get the information. If found, use the displayname in Awareness database.
                                                person = PeopleUtil.findPerson(contactInfoList[i].getId(), CommunityUtil.getCommunityByRtcSession(rtcSession).getId());
            			    	    // The community's display name replaces the directory one only
            			    	    // when it exists and differs from the person's id.
            			    	    if(person!=null && person.getDisplayName()!=null && person.getDisplayName().compareTo(person.getId())!=0)
            			    	        contactInfoList[i].setDisplayName(person.getDisplayName());
            			    	    gi.addMember(contactInfoList[i]);
            			    	}
                                }
                                catch(Exception e)
                                {
                                }
                            }
                            // Each remaining subgroup name becomes a child group whose display
                            // name is its id.
                            if(subgroupInfoList!=null && subgroupInfoList.size()>0)
                            {
        			    	    String[] groups = (String[]) subgroupInfoList.toArray(new String[subgroupInfoList.size()]);
        			    	    if (groups != null)
        			    	    {
        			    	    	for(int i=0;i<groups.length;i++)
        			    	    	{
        			    	    	    BlueGroupInfo subgroupInfo = new BlueGroupInfo(groups[i]);
        			    	    	    subgroupInfo.setDisplayName(groups[i]);
        			    	    	    gi.addSubgroup(subgroupInfo);
        			    	    	}
        			    	    }
    						}
    
                            // Working vectors are emptied, then flags are reset before this
                            // return, which bypasses the common exit.
                            nameList.clear();
                            nameList = null;
                            subgroupInfoList.clear();
                            subgroupInfoList = null;
                            v.clear();
                            v = null;
    	    	    
                            service.getLdapConnection().setSearching(false);
                            service.getBluegroupsConnection().setSearching(false);
                            service.startCleanupJob();
                            return gi;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Exceptions are logged only at FINE and the method falls through to the reset and
                // null return.
                if ( logger.isLoggable( Level.FINE ) ) {
                    logger.log( Level.FINE, e.getMessage(), e );
                }
            }

            service.getLdapConnection().setSearching(false);
            service.getBluegroupsConnection().setSearching(false);
            service.startCleanupJob();
            return null;
        }
    }

    /**
     * The base class processes the attribute first; then worklocation, telephonenumber and tieline
     * are matched ignoring case, while the name attribute must equal the mapping's NAME exactly.
     */
    @Override
    protected void processAttribute(LdapContactInfo ldapContactInfo, Attribute attribute, Hashtable hashtable)
    {
        try 
        {
            super.processAttribute( ldapContactInfo, attribute, hashtable );
            if ( attribute.getID().toLowerCase().compareTo( "worklocation" ) == 0 )
            {
                // The raw location value is the cache key; an empty value skips address handling.
                String location = (String) attribute.get();
                
                if ( location.length() > 0 )
                {
                    Object cachedAddress;
                    // The cache is read under its lock but the lookup runs outside it, so two
                    // threads missing the same location may both query, and the later put wins.
                    synchronized ( locationCache ) { cachedAddress = locationCache.get( location ); }
                    if ( cachedAddress != null )
                    {
                        hashtable.put( "Address", cachedAddress );
                    }
                    else
                    {
                        try 
                        {
                            if (logger.isLoggable(Level.FINE))
                                logger.log( Level.FINE, "Doing Worklocation lookup for " + location );
                            // Only non-null results are formatted and cached; a failed or empty
                            // lookup is not cached and is tried again on the next contact with
                            // that location.
                            Hashtable locationDetails = doDetailedLookup(location, false);
                            if ( locationDetails != null )
                            {
                                String businessAddress = getBusinessAddress(locationDetails);
                                synchronized ( locationCache ) { locationCache.put( location, businessAddress ); }
                                hashtable.put( "Address", businessAddress );
                                if (logger.isLoggable(Level.FINE))
                                    logger.log( Level.FINE, "Did Worklocation lookup for " + location +" results are " + locationDetails.toString() );
                            }
                        } 
                        catch (Exception e)
                        {
                            if (logger.isLoggable(Level.WARNING))
                            {
                                logger.log( Level.WARNING, e.getMessage(), e );
                            }
                        }
                    }
                }
            }
            else if ( attribute.getID().toLowerCase().compareTo( "telephonenumber" ) == 0 )
            {
                // Whichever of tieline and telephonenumber is processed second produces the
                // combined value, and both orders give "tieline / phone", e.g. "555" and "1-2345"
                // give "555 / 1-2345"; this relies on the other value already being in the table
                // under that key.
                String tieline = (String) hashtable.get( "tieline" );
                
                if ( tieline != null )
                {
                    StringBuffer tempString = new StringBuffer();
                    tempString.append( tieline );
                    tempString.append( " / " );
                    tempString.append( attribute.get() );
                    hashtable.put( "telephonenumber", tempString.toString() );
                }
            }
            else if ( attribute.getID().toLowerCase().compareTo( "tieline" ) == 0 )
            {
                String telephonenumber = (String) hashtable.get( "telephonenumber" );
                
                if ( telephonenumber != null )
                {
                    StringBuffer tempString = new StringBuffer();
                    tempString.append( attribute.get() );
                    tempString.append( " / " );
                    tempString.append( telephonenumber );
                    hashtable.put( "telephonenumber", tempString.toString() );
                }
            }
        	else if ( attribute.getID().compareTo( getConnection().getMapping().NAME ) == 0 )
            {
            	//turn "Last, First" into "First Last"
                try
                {
                    // Reorders "Last, First" to "First Last", e.g. "Doe, Jane" gives "Jane Doe"; a
                    // value without a comma makes sa[1] throw, and the outer handler falls back to
                    // the raw value.
                    String s = (String) attribute.get();
                    String[] sa;
    				sa = s.split(",");
    				if (sa != null)
    				{
                        String firstName = sa[1].trim();
                        try
                        {
                            // A parenthesized part replaces the first name only when it equals the
                            // text before it ignoring case, e.g. "Jane (jane)" gives "jane" while
                            // "Robert (Bob)" stays unchanged; a "(" at position 0 throws and is
                            // ignored.
                            if ( firstName.indexOf("(") > -1 && firstName.indexOf(")") > -1 )
                            {
                                String tempString = firstName.substring(firstName.indexOf("(")+1,firstName.indexOf(")"));
                                String tempFirstNameCheckString = firstName.substring( 0, firstName.indexOf("(")-1 );
                                if ( tempString.toLowerCase( Locale.getDefault() ).trim().compareTo( tempFirstNameCheckString.toLowerCase( Locale.getDefault() ).trim() ) == 0 )
                                {
                                    firstName = tempString;
                                }
                            }
                        }
                        catch ( Throwable t )
                        {
                        }

                        String middlePart = "";
                        try
                        {
                            // Text from a " *" onward is split off as a middle part, e.g. "Jane
                            // *Q" leaves first name "Jane" and middle part "*Q", which is appended
                            // after the surname.
                            int starLoc = firstName.indexOf(" *");
                            if (starLoc > -1)
                            {
                                middlePart = firstName.substring(starLoc+1);
                                firstName = firstName.substring(0, starLoc);
                            }
                        }
                        catch ( Throwable t )
                        {
                        }
    
                        s = firstName+ " ";
                        
                        // Surname tokens are split on single spaces and rejoined with spaces; the
                        // exact tokens I, II, III, IV and V get no trailing space, so "Doe III,
                        // John" gives "John Doe III", while "Ivanov" gets a space like any other
                        // token. An empty token from doubled spaces makes charAt throw, leading to
                        // the raw-value fallback.
                        sa = sa[0].trim().split(" ");
    					
                        for( int i=0;i<sa.length; i++)
                        {
    						if ( (sa[i].charAt(0) == 'I') || (sa[i].charAt(0) == 'V') )
                            {
    							if ("I".compareTo(sa[i]) == 0)
                                {
    							    s += sa[i];
                                }
    							else if ("II".compareTo(sa[i]) == 0)
                                {
    							    s += sa[i];
                                }
    							else if("III".compareTo(sa[i]) == 0)
                                {
    							    s += sa[i];
                                }
    							else if("IV".compareTo(sa[i]) == 0)
                                {
    							    s += sa[i];
                                }
    							else if("V".compareTo(sa[i]) == 0)
                                {
    							    s += sa[i];
                                }
                                else
                                {
    							    s += sa[i];
                                    s += " ";
                                }
                            }
                            else
                            {
    						    s += sa[i];
                                s += " ";
                            }
    					}
    					
    					// The middle part is case-fixed and appended, and the final trim removes
    					// the trailing space left by the last token.
    					s += fixCase(middlePart);
                        
                        s = s.trim();
                        
    					// The reformatted name is stored as both display name and name, and in the
    					// table under the raw attribute id and under its mapped constant.
    					ldapContactInfo.setDisplayName(s);
                        ldapContactInfo.setName( s );
    				    hashtable.put(attribute.getID(), s);
                        hashtable.put(getConnection().getMapping().getDirInfoConstant(attribute.getID()), s);
                    }
    			}
    			catch (Throwable e2)
                {
                    // Any failure during reformatting leaves the contact with the unmodified
                    // attribute value.
                    ldapContactInfo.setDisplayName((String) attribute.get());
                    ldapContactInfo.setName((String) attribute.get());
                }

    		}
    	}
        catch ( Exception exp )
        {
        }
    }

    /**
     * Joins address1, address2, "City, ST zip" and the country on separate lines; city and street
     * lines are case-fixed, state and zip are not. For example "1 MAIN ST", "SPRINGFIELD", "IL",
     * "62701", "US" gives "1 Main St\nSpringfield, IL 62701\nUnited States" under an English
     * default locale. A null table returns null and an empty one returns "".
     */
    public String getBusinessAddress(Hashtable hashtable)
    {
        if(hashtable!=null)
        {
            String l1 = (String)hashtable.get("address1");
            String l2 = (String)hashtable.get("address2");
            String city = (String)hashtable.get("l");
            String state = (String)hashtable.get("st");
            String zip = (String)hashtable.get("postalcode");
            String country = (String)hashtable.get("c");
            StringBuffer addr = new StringBuffer();
            if(l1!=null)
                    addr.append(fixCase(l1));
            if(l2!=null && l2.length()>0)
            {
                if(addr.length() > 0)
                    addr.append("\n");
                    // Only the newline depends on the if above; the second street line is appended
                    // either way.
                    addr.append(fixCase(l2));
            }
            if(city!=null && city.length()>0)
            {
                if(addr.length() > 0)
                    addr.append("\n");
                addr.append(fixCase(city));
                if(state!=null && state.length()>0)
                {
                    addr.append(", ");
                    addr.append(state);
                    if (zip != null)
                    {
                        addr.append(" ");
                        addr.append(zip);
                    }
                }
                else if(zip!=null)
                {
                    addr.append(" ");
                    addr.append(zip);
                }
            }
            else if(state!=null && state.length()>0)
            {
                if(addr.length() > 0)
                    addr.append("\n");
                addr.append(state);
                if (zip != null)
                {
                    addr.append(" ");
                    addr.append(zip);
                }
            }
            // Only two-letter country codes are shown; codes of any other length are dropped from
            // the address.
            if(country!=null && country.length()==2)
            {
                if(addr.length() > 0)
                    addr.append("\n");
                // Builds a locale from the default language and the country code and takes its
                // country name as displayed in the default locale, falling back to the raw code
                // when that name is empty.
                String localeCountry = new ULocale(ULocale.getDefault().getLanguage(), country).getDisplayCountry();
                if(localeCountry!=null && localeCountry.length()>0)
                    addr.append(localeCountry);
                else                                                                                                                                                    
                    addr.append(country);                            
                country = null;
            }
            return addr.toString();
        }
        return null;
    }
 
    /**
     * Logs fixCase applied to a sample name at INFO, which prints "Jane Q. Sample".
     */
    public static void main(String[] args)
    {
        if ( logger.isLoggable( Level.INFO ) ) {
            logger.log( Level.INFO, fixCase( "JANE Q. SAMPLE" ) );
        }
    }
    /**
     * Escapes the characters that are special in LDAP filter values (backslash, asterisk,
     * parentheses, NUL) as a backslash and two hex digits, e.g. "a*(b)" gives "a\2a\28b\29"; null
     * is returned unchanged.
     */
    private static String escapeFilterValue(String value)
    {
        if (value == null)
            return null;
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            switch (ch)
            {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Keeps the first letter of each run of letters and lowercases the rest, with any non-letter
     * starting a new run: "O'NEIL" gives "O'Neil" and "McDONALD" gives "Mcdonald"; a null argument
     * throws NullPointerException.
     */
    private static String fixCase(String s)
    {
        char[] c = s.toCharArray();
        StringBuffer sb = new StringBuffer();
        boolean first = false;
        for (int i=0; i<c.length; i++)
        {
            if (Character.isLetter(c[i]))
            {
                if(first)
                   sb.append(Character.toLowerCase(c[i]));
                else
                   sb.append(c[i]);
                first = true;
            }
            else
            {
                first = false;
                sb.append(c[i]);
            }
        }
        return sb.toString();
    }    
    /**
     * The result comes entirely from getSearchNameFilter on the whole query.
     */
    public String getSearchUserFilter( String q )
    {
    	String searchFilter = null;
    	String[] s = q.split(" ");
    	
    	searchFilter = getSearchNameFilter( q );
		
    	return searchFilter;
    }

    
    /**
     * Splits the query on single spaces: one token is a surname, two are given name and surname,
     * and with three or more a one-letter second token (or a letter plus ".") is a middle initial
     * and the remaining tokens form the surname. For example "Mary Ann Smith" has no initial, so
     * the surname is "Ann Smith". A null name returns "" before any filter is built.
     */
    private String getSearchNameFilter( String name )
    {
    	String n = name;
    	
    	if ( n == null )
    	{
    		return "";
    	}
    	
    	String[] nameBreakDown = n.split(" ");
    	String givenname = null;
    	String middleinitial = null;
    	String lastname = null;
    	int startName = 0;
    	StringBuffer searchFilter = new StringBuffer();
    	StringBuffer lastNameBuffer = new StringBuffer(); 
    	
    	if ( nameBreakDown.length > 1 )
    	{
    		//name tis in the format firstname last name
    		givenname = nameBreakDown[0];
    		startName = 1;
    	}
    	else if ( nameBreakDown.length == 1 )
    	{
    		//name is last name only
    		lastname = nameBreakDown[0];
    	}
    	
    	if ( nameBreakDown.length > 2 )
    	{
    		//name is firstname middle initial last name
    		if ( nameBreakDown[1].length() == 1 )
    		{
    			//middle initial is without a period
    			middleinitial = nameBreakDown[1];
    			startName = 2;
    		}
    		else if ( nameBreakDown[1].length() == 2 && nameBreakDown[1].charAt(1) == '.' )
    		{
    			//middle initial is with a period so we remove it
    			middleinitial = nameBreakDown[1].substring( 0, 1 );
    			startName = 2;
    		}
    		
    		if ( nameBreakDown.length >= 3 )
    		{
				for ( int i = startName; i < nameBreakDown.length; i++ )
				{
    				lastNameBuffer.append( nameBreakDown[i] );
					
					if ( i < nameBreakDown.length - 1 )
	    			{
	    				lastNameBuffer.append( " " );
	    			}
				}
				lastname = lastNameBuffer.toString();
    		}
    	}
    	else if ( nameBreakDown.length == 2 )
    	{
    		//name is firstname lastname
    		lastname = nameBreakDown[1];
    	}

    	String lastFirstNameFilter = null;
    	
    	// "Jane Doe" tries both name orders and also the surname "Jane Doe*"; "Jane Q. Doe" tries
    	// both orders with middleinitial=Q; "Doe" gives "(sn=Doe*)".
    	if ( givenname != null && lastname != null && middleinitial == null )
    	{
    		//name is firstname lastname
    		lastFirstNameFilter = "(|(&(givenname={0}*)(sn={1}*))(&(givenname={1}*)(sn={0}*))(sn={0} {1}*))";
    	}
    	else if ( givenname != null && lastname != null && middleinitial != null )
    	{
    		//name is firstname middle initial last name
    		lastFirstNameFilter = "(|(&(givenname={0}*)(middleinitial={2})(sn={1}*))(&(givenname={1}*)(middleinitial={2})(sn={0}*)))";
    	}
    	else if ( givenname == null && middleinitial == null && lastname != null )
    	{
    		//if first and last name are null then we search sn only
    		lastFirstNameFilter = "(sn={1}*)";
    	}
    	
        //create the filter for the full name
    	if ( lastFirstNameFilter != null )
    	{
    		// Every value is escaped before substitution, so characters typed by the user cannot
    		// change the filter's structure; only the placeholders present in the chosen template
    		// are used.
    		searchFilter.append( NLS.bind( lastFirstNameFilter, new String[] {escapeFilterValue(givenname), escapeFilterValue(lastname), escapeFilterValue(middleinitial)} ) );
    	}

        //add notesname filters
        appendFilterCondition( searchFilter, getConnection().getMapping().NOTES_MAIL_ADDRESS, SearchAssist.getNotesString( name, this.onlyUnique ) );
        
        //add mail filter
        appendFilterCondition( searchFilter, getConnection().getMapping().MAIL_ADDRESS, name );
        
        //any of the conditions may match
        searchFilter.insert( 0, "(|" );
        // With the notes-name and mail conditions appended, wrapping everything in one OR lets a
        // match on any of them return the entry.
        searchFilter.append( ")" );
		
		return searchFilter.toString();
    }

    /**
     * Zero until the first failure, after which it holds the most recent failure code set by
     * lookupUser or lookupGroup.
     */
    public int getError()
    {
        return _error;
    }
}
