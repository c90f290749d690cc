package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.UserInfoLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.UserLookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * A workhorse job for looking up and processing directory info
 * for a list of persons. Because the DirectoryService implementation
 * delegates this work to another thread, this class must also wait
 * around for results so that the calling object can get any directory
 * data that it needs and to also prevent spawning too many threads
 * at once. The job will time out if it doesn't receive its results
 * within a certain amount of time (by default, 60 seconds).
 *
 */
class DirectoryLookupThread extends Job
{
    /**
     * Key under which the lookup time, in milliseconds as a string, is stored in the directory
     * info that comes back from a lookup.
     */
    protected static final String                               LAST_UPDATE                         = "lastUpdate";

    private static final String                                 PEOPLE_BUNDLE_ID                    = "com.ibm.collaboration.realtime.people";
    /**
     * Preference holding the longest wait for results in seconds, since the wait loop sleeps one
     * second per count. It defaults to 60 when unset.
     */
    private static final String PREF_DIR_LOOKUP_TIMEOUT_BUFFER = "directoryLookupTimeoutBuffer";
    
    private static final Logger                                 logger = Logger.getLogger(DirectoryLookupThread.class.getName());
    
    private final Person[]                                      persons;

    private boolean                                             forceLookup;

    private volatile int                                        resultCount;

    private final Object                                        resultLock                          = new Object();

    private final List<UserInfoLookupAdapter>                   listeners                           = new ArrayList<UserInfoLookupAdapter>();
    
    private boolean                                             isUiThreadWaiting                   = false;

    /**
     * Attributes requested for every contact. "Name" and "ImagePath" are read back when results
     * are processed.
     */
    private static final String[]                               directoryAttribs                    = {
        "id",
        "Name",
        "MailAddress",
        "Location",
        "Telephone",
        "Title",
        "Company",
        "Photo",
        "ImagePath"                                 };

    /**
     * The FINE log entry carries a Throwable so that the call stack which created the job is
     * recorded.
     */
    DirectoryLookupThread(Person[] persons)
    {
        super("DirectoryLookupThread");
        this.persons = persons;
        
        if(logger.isLoggable(Level.FINE))
        {
            StringBuffer newThread = new StringBuffer();
            newThread.append("New DirectoryLookupThread created for [");
            newThread.append(getPersonContactIdsAsString());
            newThread.append("]");
            logger.log(Level.FINE, newThread.toString(), new Throwable());
        }
    }
    
    /**
     * Get the contact id of all persons used for a directory lookup
     *  so it can be used for logging.
     * 
     */
    private String getPersonContactIdsAsString()
    {
        StringBuffer contactIDs = new StringBuffer();
        
        for(int i = 0; i < persons.length; i++)
        {
            contactIDs.append(persons[i].getContactId());
            
            if(i + 1 < persons.length)
            {
                contactIDs.append(",");
            }
        }
        
        return contactIDs.toString();
    }
    


    /**
     * Any PeopleCacheMgr counts as this job's family, so job manager calls made with such a family
     * as the key (cancel, join, find) include every lookup job.
     */
    public boolean belongsTo(Object family)
    {
        if(family instanceof PeopleCacheMgr)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * A null person, or a null persons array, gives false. Matching uses Person.equals, not
     * identity.
     */
    public boolean contains(Person p)
    {
        if(p != null && persons != null)
        {
            for(int i=0; i<persons.length; i++)
            {
                if(p.equals(persons[i])){
                    return true;
                }
            }
        }
        
        return false;
    }

    public void setForceLookup(boolean forceLookup)
    {
        this.forceLookup = forceLookup;
    }
    
    /**
     * Indicates whether this thread is being run in the context of another 
     * thread in the system (particularly the UI thread).
     * 
     * @param isWaiting
     */
    public void setIsUiThreadWaiting(boolean isWaiting)
    {
        this.isUiThreadWaiting = isWaiting;
    }

    private void incrementResultCount()
    {
        synchronized (resultLock)
        {
            resultCount++;
        }
    }

    /**
     * This only starts the lookups and does not wait for them. Results arrive later on
     * UserInfoLookupAdapter, and the waiting happens in run(IProgressMonitor).
     */
    public void run()
    {
        // do not thrash the directory if lookups are disabled
        if(!PeopleApiPlugin.getDefault().getPrefAsBoolean("enableDirectoryLookup"))
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LogMessages.DirectoryLookupThread_3);
            }
            return;
        }
        
        DirectoryInfo di = null;
        for (int i = 0; i < persons.length; i++)
        {
            Person p = persons[i];
            
            di = p.getDirectoryInfo();
            
            // A person whose cached directory info already has attributes is skipped unless a
            // forced lookup was requested.
            if (di != null && di.hasAttributes() && !forceLookup)
            {
                if (logger.isLoggable(Level.FINE))
                    logger.fine(LogMessages.DirectoryLookupThread_4 + p.getId());
            }
            else
            {
                // Look up all other domains in the directory
                lookupDirectoryInfo(p);
            }
        }
    }

    /**
     * No listener is registered when there is no signed-in session, no factory or no directory
     * service, or when an exception is caught. No result event then arrives for this person.
     */
    private void lookupDirectoryInfo(Person p)
    {
        try
        {
            // get the associated community
            final String contactId = p.getContactId();
            
            CommunityInternal community = CommunityUtil.getCommunity(p.getCommunityId());
            final RtcSession session = community.getRtcSession(); 
            
            if (session != null && session.isSignedIn())
            {
                DirectoryServiceFactory factory =
                    (DirectoryServiceFactory)community.getService(DirectoryServiceFactory.SERVICE_TYPE);
                
                if(factory == null){
                    if(logger.isLoggable(Level.FINE)){
                        logger.log(Level.FINE, NLS.bind(LogMessages.DirectoryLookupThread_5, community.getAlias(), community.getProviderId()));
                    }
                    
                    return;
                }
                
                DirectoryService dirSvc = factory.getDirectoryService(session);
                if (dirSvc == null)
                {
                    return;
                }
                
                // we have to create a new listener every time because a directory service can be reused  
                UserInfoLookupAdapter listener = new UserInfoLookupAdapter(p, dirSvc);
                // The listener is added before the query is sent so a reply that comes back
                // quickly is not lost.
                dirSvc.addUserInfoLookupListener(listener);
                listeners.add(listener);
                listener.setStartTime(System.currentTimeMillis());
                if(logger.isLoggable(Level.FINEST))
                {
                    String msg = NLS.bind(LogMessages.DirectoryLookupThread_8, contactId, community.getHost());
                    logger.log(Level.FINEST, msg);
                    
                    logger.fine(LogMessages.DirectoryLookupThread_11 + dirSvc.getClass().getName());
                }
                // The call is asynchronous. Results come back through handleUserInfoLookupEvent.
                dirSvc.queryUserAttributes(contactId, directoryAttribs);
            }
            else if (logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, NLS.bind(LogMessages.DirectoryLookupThread_12, contactId));
            }
        }
        catch (Exception e)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.log(Level.WARNING, LogMessages.info_exLookingUpUserAttribs, e);
            }
        }
    }

    /**
     * One adapter is made per person per lookup. It removes itself from the directory service once
     * it has handled that person's result.
     */
    private class UserInfoLookupAdapter implements UserLookupListener
    {
        private ContactInfo       _contact;

        private final Person _person;

        private final DirectoryService  _dirSvc;

        private long                      _startTime;

        UserInfoLookupAdapter(Person p, DirectoryService dirSvc)
        {
            _person = p;
            
            _dirSvc = dirSvc;
        }
        
        public void handleUserInfoLookupEvent(UserInfoLookupEvent e)
        {
            // A directory service can be shared, so events for other users reach this listener
            // too. The comparison is exact, so a reply that differs only in case is dropped here.
            if (!_person.getContactId().equals(e.getUser()))
                return;

            // Only types 0 and 1 are handled, and both add to resultCount so the wait in
            // run(IProgressMonitor) can end. Any other type is ignored.
            switch (e.getType())
            {
                // we get results and no error
                case 0:
                {
                    incrementResultCount();
                    
                    _contact = e.getUserInfo();
                    
                    processUserInfoResults(this);
                    
                    break;
                }

                // the lookup ended with an error
                case 1:
                {
                    incrementResultCount();
                    processUserInfoResults(this);
                    break;
                }
            }
        }

        ContactInfo getContactInfo()
        {
            return _contact;
        }

        Person getPerson()
        {
            return _person;
        }

        DirectoryService getDirectoryService()
        {
            return _dirSvc;
        }

        long getStartTime()
        {
            return _startTime;
        }

        void setStartTime(long startTime)
        {
            _startTime = startTime;
        }
    }

    /**
     * Helper method to process user info lookup results and update the local
     * directory data cache.
     * 
     * @param listener
     */
    private void processUserInfoResults(UserInfoLookupAdapter listener)
    {
        // make sure the listener is removed in all cases to keep from leaking
        listener.getDirectoryService().removeUserInfoLookupListener(listener);
        
        // This is null after an error event (type 1), because only a type 0 event stores the
        // contact info.
        final ContactInfo ci = listener.getContactInfo();
        
        // Sometimes we get the contactId of a person wrong, e.g. when the
        // directory returns it with a different case.
        PersonInternal p = validatePerson(listener);
        
        // The id is read after validatePerson, so logs and later steps use the corrected id.
        final String contactId = p.getContactId();
        
        // arguments are contactId, host, and time the directory lookup took
        CommunityInternal c = CommunityUtil.getCommunity(p.getCommunityId() );
        
        if(logger.isLoggable(Level.FINE))
        {
            long timeElapsed = System.currentTimeMillis() - listener.getStartTime();
            String msg = NLS.bind(LogMessages.DirectoryLookupThread_14, new Object[]{contactId, c.getHost(), new Long(timeElapsed)});
            logger.log(Level.FINE, msg);
        }
        
        if (ci != null)
        {
            // The previous info must be captured before the new info is set on the person, because
            // the display-name checks below compare against it.
            DirectoryInfo prevDirInfo = p.getDirectoryInfo();
            DirectoryInfo dirInfo = ci.getDirectoryInfo();
            
            if (dirInfo == null)
            {
                // No directory data found.
                if(logger.isLoggable(Level.FINE))
                {
                    String msg = NLS.bind(LogMessages.DirectoryLookupThread_17, contactId,  c.getHost()); 
                    logger.log(Level.FINE, msg);
                }
            }
            else
            {
                if(logger.isLoggable(Level.FINE))
                {
                    
                    String msg = NLS.bind(LogMessages.DirectoryLookupThread_20, new Object[]{new Integer(dirInfo.getSize()), contactId,  c.getHost()}); 
                    logger.log(Level.FINE, msg);

                }
                
                // tag the results so we can check for changes in the directory data during
                // subsequent cache startups.
                dirInfo.put(LAST_UPDATE, String.valueOf(System.currentTimeMillis()));
                
                // we have to set this on the person so that the listener will register events
                p.setDirectoryInfo(dirInfo);

                p.setDirectoryInfo(dirInfo);
                
                // With previous directory data, the display name is replaced only while it still
                // equals the old directory "Name". For example, display "A. Smith", old Name "A.
                // Smith" and new Name "Ann Smith" gives "Ann Smith". A display name the user
                // changed to "Annie" stays as it is.
                if(PeoplePlugin.getDefault().userInfoReplacesDefaultDisplayName())
                {
                    try
                    {
                        String currDisplayName = p.getDisplayName(); 
                        if(currDisplayName != null)
                        {
                            if(prevDirInfo != null)
                            {
                                String prevName = (String)prevDirInfo.get("Name");
                                if(currDisplayName.compareTo(prevName) == 0)
                                {
                                    String currDirName = (String)dirInfo.get("Name");
                                    if(currDirName != null && currDirName.compareTo(prevName) != 0)
                                    {
                                        if (logger.isLoggable(Level.FINE))
                                        {
                                            String msg = NLS.bind(LogMessages.DirectoryLookupThread_BCDisplayNameChange, currDisplayName, currDirName);
                                            logger.fine(msg);
                                        }
                                        
                                        p.setDisplayName(currDirName);
                                        PeopleUtil.updatePersonDisplayName(p, currDirName, currDisplayName);
                                    }
                                }
                            }
                            // the user does not exist in people cache
                            else if(currDisplayName.equals(PeopleUtil.beautifyContactId(p.getContactId())))
                            {
                                // With no previous directory data, the name is updated only while
                                // the display name is still the beautified contact id.
                                String currDirName = (String)dirInfo.get("Name");
                                
                                // only update the person if the name is not null and is different than the contact id
                                 if(currDirName != null && !currDirName.equals(p.getContactId()))
                                {
                                     PeopleUtil.updatePersonDisplayName(p, currDirName, currDisplayName);
                                }
                            }
                        }
                        else
                        {
                            // With no display name at all, any non-null directory "Name" is
                            // applied.
                            String currDirName = (String)dirInfo.get("Name");
                            if(currDirName != null)
                            {
                                PeopleUtil.updatePersonDisplayName(p, currDirName, currDisplayName);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failure here is logged at INFO level only, and saving and notifying
                        // below still happen.
                        logger.log(Level.INFO, LogMessages.DirectoryLookupThread_UpdateDisplayNameException, ex);
                    }
                }
                
                // These steps run whenever directory info was found, even when the display name
                // did not change.
                PeopleCacheMgr.getInstance().savePerson(p);
                PersonEvent ev = new PersonEvent(this, 4, p);
                PeopleServiceImpl svc = PeopleServiceImpl.getInstance();
                svc.notifyPersonListeners(ev);
                PeopleCacheMgr.getInstance().addToLookupCache(p);
                
                // if the user has an image path in the directory, lets go get it.
                String imgPath = (String)dirInfo.get("ImagePath");
                if(imgPath != null && imgPath.indexOf("http") == 0)
                {
                    svc.requestImageDownload(p);
                }
            }
        }
        else
        {
            if(logger.isLoggable(Level.FINE))
            {
                String msg =
                    NLS.bind(LogMessages.DirectoryLookupThread_27,
                             contactId, c.getHost());
                logger.log(Level.FINE, msg);
            }
            
            /*
             * For the cases in which UI elements have been waiting on directory data,
             * we need to inform them that there is no data for this person.
             */
            if(isUiThreadWaiting)
            {
                p.setDirectoryInfo(p.getDirectoryInfo());
            }
        }
    }

    /**
     * If the directory returns an id that differs from the stored one only in case, the person
     * takes the directory's id. Any other difference leaves the person as it is.
     */
    private PersonInternal validatePerson(UserInfoLookupAdapter listener)
    {
        ContactInfo ci = listener.getContactInfo();
        PersonInternal p = (PersonInternal) listener.getPerson();
        if (ci == null)
            return p;
        String newId = ci.getId();
        String oldId = p.getContactId();
        if (!newId.equals(oldId))
        {
            if (newId.equalsIgnoreCase(oldId))
            {
                PeopleServiceInternal psi =
                    PeopleUtil.getPeopleService();
                // Make sure we're really working with this instance
                if (p instanceof PersonImpl)
                {
                    PersonImpl pi = (PersonImpl) p;
                    pi.setContactId(newId);
                    // The person is removed and then fetched again under the new id, so p becomes
                    // whatever instance the service holds for that id. The message event below
                    // carries both the new id and the old one.
                    psi.remove(new Person[] { p });
                    p = (PersonInternal) psi.getPerson(newId,
                                                               p.getCommunityId(),
                                                               p.isExternal());
                    MessageEvent mev =
                        new MessageEvent(
                                         MessageEventConstants.PartnerContactIdChanged);
                    mev.setProperty("partnerUID", p.getId());
                    mev.setProperty("partnerID", p.getContactId());
                    mev.setProperty("oldPartnerID", oldId);
                    MessageProcessor.getInstance().postMessageEvent(mev);
                }
            }
        }
        return p;
    }

    /**
     * Starts the lookups, then polls once a second until each registered lookup has produced a result or the
     * timeout is reached. With the default of 60, that is at most about 60 one-second sleeps.
     */
    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        run();
        
        // we need to wait for the directory lookup to finish.
        int timeWaited = 0;
        int timeOutDelay = Platform
        				   .getPreferencesService()
        				   .getInt(PEOPLE_BUNDLE_ID, PREF_DIR_LOOKUP_TIMEOUT_BUFFER, 60, null);
        
        while (resultCount < listeners.size())
        {
        	// time out if we don't get all of our results within this frame
            if (timeWaited >= timeOutDelay)
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.finest("Timed out waiting for user info results");
                }
                break;
            }
            else
            {
                try
                {
                    Thread.sleep(1000);
                    timeWaited++;
                }
                catch (InterruptedException e)
                {
                    // get out ASAP
                    break;
                }
            }
        }
        
        for (UserInfoLookupAdapter l : listeners)
        {
            l.getDirectoryService().removeUserInfoLookupListener(l);
        }
        
        logger.finest(NLS.bind("Returning from DirectoryLookupThread [{0}], [{1}] of [{2}] lookups completed.", 
                        		new Object[] {getPersonContactIdsAsString(), new Integer(resultCount), new Integer(persons.length)}));
        
        // OK is returned even after a timeout or an interrupt. Callers can learn how many results
        // arrived only from the log line above.
        return Status.OK_STATUS;
    }
    
}
