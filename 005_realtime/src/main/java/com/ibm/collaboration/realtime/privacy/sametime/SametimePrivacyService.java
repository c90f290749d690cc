/*
 * Bridges the application's privacy lists and selective status lists to a Sametime session, using
 * its Login component for the user's privacy list and its SelectiveStatusService component for
 * status lists. The constructor registers two listener adapters; server callbacks are converted
 * back into PrivacyList and StatusList objects and passed to every registered
 * IPrivacyServiceListener through notifyListeners. A shared availability flag, set at startup and
 * toggled by the selective status adapter, is checked first by each public selective-status
 * method. Private helpers convert Person and Group objects to STUser and STGroup objects and back,
 * and status names to short codes and back.
 */
package com.ibm.collaboration.realtime.privacy.sametime;

import com.ibm.collaboration.realtime.community.sametime.SametimeCommunityImpl;
import com.ibm.collaboration.realtime.community.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.privacy.IPrivacyService;
import com.ibm.collaboration.realtime.privacy.IPrivacyServiceListener;
import com.ibm.collaboration.realtime.privacy.PrivacyList;
import com.ibm.collaboration.realtime.privacy.PrivacyServiceEvent;
import com.ibm.collaboration.realtime.privacy.StatusList;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.community.MyPrivacyEvent;
import com.lotus.sametime.community.MyPrivacyListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STPrivacyList;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.selectivestatus.SelectiveStatusEvent;
import com.lotus.sametime.selectivestatus.SelectiveStatusList;
import com.lotus.sametime.selectivestatus.SelectiveStatusListener;
import com.lotus.sametime.selectivestatus.SelectiveStatusService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class SametimePrivacyService implements IPrivacyService
{
    /**
     * Named after the community implementation's package, so messages from this class go to the
     * same logger as that package.
     */
    private static final Logger logger = Logger.getLogger(SametimeCommunityImpl.class.getPackage().getName());

    private final STSession stSession;
    /**
     * add ignores duplicates, and notifyListeners iterates over a clone, so listeners may add or
     * remove themselves while an event is being delivered.
     */
    private final Vector<IPrivacyServiceListener> listeners = new Vector<IPrivacyServiceListener>();
    private MyPrivacyAdapter myPrivacyAdatper;
    private SelectiveStatusAdapter selectiveStatusAdapter;
    private final String communityId;

    /**
     * Set by init and afterwards changed by SelectiveStatusAdapter callbacks; while false, the
     * selective-status methods log a warning and return null, an empty array or nothing.
     */
    private boolean isSelectiveStatusServiceAvailable;

    /**
     * Filled by createSelectiveStatusList and keyed by the server-assigned list id; the other
     * methods look lists up through the service's getAll instead.
     */
    private final HashMap<String, SelectiveStatusList> stSelStatusLists = new HashMap<String, SelectiveStatusList>();

    /**
     * init runs immediately, so the session must already expose its community component; the id is
     * used as the community when Person and Group objects are built from server data.
     */
    public SametimePrivacyService(STSession stSession, String id)
    {
	this.stSession = stSession;
	this.communityId = id;
	init();
    }

    /**
     * The privacy adapter is always registered on Login, but the selective status adapter is
     * registered only when the component exists; otherwise the flag starts false and no
     * availability callback can raise it later.
     */
    private void init()
    {
	myPrivacyAdatper = new MyPrivacyAdapter();
	getLoginService().addMyPrivacyListener(myPrivacyAdatper);

	selectiveStatusAdapter = new SelectiveStatusAdapter();
	SelectiveStatusService selService = getSelectiveStatusService();
	if (selService != null)
	{
	    selService.addSelectiveStatusListener(selectiveStatusAdapter);
	    isSelectiveStatusServiceAvailable = true;
	}
	else
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    isSelectiveStatusServiceAvailable = false;
	}
    }

    public void addPrivacyServiceListener(IPrivacyServiceListener l)
    {
	// Keeps each listener registered once, so it receives each event once.
	if (!listeners.contains(l))
	    listeners.add(l);
    }

    /**
     * Creates the server list, writes its id into the caller's StatusList and returns that same
     * object; null comes back when the service is unavailable or the list is null.
     */
    public StatusList createSelectiveStatusList(StatusList list)
    {
	if (!isSelectiveStatusServiceAvailable)
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    return null;
	}

	if (list == null)
	    return null;

	// Ids are taken from the newly created server list, so the caller's StatusList and the cache
	// share the same key.
	SelectiveStatusList newStList = getNewSelectiveStatusList(list);
	list.setId(newStList.getListId());
	stSelStatusLists.put(newStList.getListId(), newStList);
	return list;
    }

    /**
     * Converts the list's flags and both statuses, passes the users to createList and adds the
     * groups afterwards. For example, trigger "away" becomes 96 and display "busy" becomes 128.
     * Requires non-null persons and groups tables.
     */
    private SelectiveStatusList getNewSelectiveStatusList(StatusList list)
    {
	SelectiveStatusService selService = getSelectiveStatusService();

	boolean persistent = list.isPersistent();
	boolean overridePrivacy = list.overridePrivacy();
	short triggerStatus = toSametimeStatus(list.getTriggerStatus());
	short displayStatus = toSametimeStatus(list.getUserDisplayStatus());
	STUser[] stUsers = getSTUsers(list);
	STGroup[] stGroups = getSTGroups(list);

	SelectiveStatusList selStatusList = selService.createList(persistent, overridePrivacy, triggerStatus,
		displayStatus, stUsers);
	selStatusList.addGroups(stGroups);
	return selStatusList;
    }

    /**
     * With an id, the matching server list is found and only its users and groups are refreshed
     * from the given list; with no id or no match, a new server list is built and its id is
     * written back. Either way the result is then sent with update.
     */
    public void updateSelectiveStatusList(StatusList list)
    {
	if (!isSelectiveStatusServiceAvailable)
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    return;
	}

	if (list == null)
	    return;

	// get the list (returns null if list not found)
	SelectiveStatusList newSelStatusList = null;
	if (list.getId() != null)
	    newSelStatusList = getSelectiveStatusList(list);

	// if list not found , create it
	if (newSelStatusList == null)
	{
	    // No match on the server: the caller's id is replaced by the new list's id.
	    newSelStatusList = getNewSelectiveStatusList(list);
	    // update rtc list id
	    list.setId(newSelStatusList.getListId());
	}

	// update the list
	getSelectiveStatusService().update(newSelStatusList);

    }

    /**
     * The lookup also rewrites the found list's members before it is removed; when no server list
     * has the id, nothing is sent.
     */
    public void removeSelectiveStatusList(StatusList list)
    {
	if (!isSelectiveStatusServiceAvailable)
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    return;
	}

	if (list == null)
	    return;

	// A StatusList with a null id finds no match, because equals(null) is false for every server
	// id.
	SelectiveStatusList newStList = getSelectiveStatusList(list);
	if (newStList != null)
	{
	    getSelectiveStatusService().remove(newStList);
	}
    }

    /**
     * Looks up each given list by id, as removeSelectiveStatusList does, and sends all results in
     * a single remove call.
     */
    public void removeSelectiveStatusLists(StatusList[] lists)
    {
	if (!isSelectiveStatusServiceAvailable)
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    return;
	}

	if (lists == null)
	    return;

	ArrayList selLists = new ArrayList();

	for (int i = 0; i < lists.length; i++)
	{
	    SelectiveStatusList stlist = getSelectiveStatusList(lists[i]);
	    selLists.add(stlist);
	}

	SelectiveStatusList[] newStList = (SelectiveStatusList[]) selLists.toArray(new SelectiveStatusList[selLists
		.size()]);
	getSelectiveStatusService().remove(newStList);
    }

    /**
     * Converts every list the server holds, in the order getAll returns them.
     */
    public StatusList[] getAllStatusLists()
    {
	if (!isSelectiveStatusServiceAvailable)
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    return new StatusList[0];
	}

	return getStatusLists(getSelectiveStatusService().getAll());
    }

    /**
     * The server does the filtering; the status name is first converted to its code, e.g. "idle"
     * to 64.
     */
    public StatusList[] getByDisplayStatus(String displayStatus)
    {
	if (!isSelectiveStatusServiceAvailable)
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    return new StatusList[0];
	}

	return getStatusLists(getSelectiveStatusService().getByDisplay(toSametimeStatus(displayStatus)));
    }

    /**
     * Same as getByDisplayStatus but filters on the trigger status.
     */
    public StatusList[] getByTriggerStatus(String triggerStatus)
    {
	if (!isSelectiveStatusServiceAvailable)
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    return new StatusList[0];
	}

	return getStatusLists(getSelectiveStatusService().getByTrigger(toSametimeStatus(triggerStatus)));
    }

    /**
     * Filtering is done here over getAll, and a list is kept only when both codes match. For
     * display "away" and trigger "busy", only lists with display 96 and trigger 128 survive.
     */
    public StatusList[] getByDisplayAndTriggerStatus(String displayStatus, String triggerStatus)
    {

	if (!isSelectiveStatusServiceAvailable)
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    return new StatusList[0];
	}

	SelectiveStatusService selService = getSelectiveStatusService();
	short stDisplayStatus = toSametimeStatus(displayStatus);
	short stTriggerStatus = toSametimeStatus(triggerStatus);

	SelectiveStatusList[] allSelStatusList = selService.getAll();
	// search the list for display and trigger
	ArrayList selStatusListPart = new ArrayList();
	for (int i = 0; i < allSelStatusList.length; i++)
	{
	    boolean triggerCheck = allSelStatusList[i].getTriggerStatus() == stTriggerStatus;
	    boolean displayCheck = allSelStatusList[i].getDisplayStatus() == stDisplayStatus;
	    if (triggerCheck && displayCheck)
		selStatusListPart.add(allSelStatusList[i]);
	}

	return getStatusLists((SelectiveStatusList[]) selStatusListPart.toArray(new SelectiveStatusList[selStatusListPart
		.size()]));
    }

    /**
     * Null statuses are ignored before any lookup because toSametimeStatus cannot take null.
     */
    public void removeByDisplayAndTriggerStatus(String displayStatus, String triggerStatus)
    {
	if (!isSelectiveStatusServiceAvailable)
	{
	    if (logger.isLoggable(Level.WARNING))
		logger.warning(LogMessages.warn_stSelectiveStatusSvcUnavailable);
	    return;
	}

	if ((displayStatus == null) || (triggerStatus == null))
	    return;

	// The same flag checks apply again inside the delegated calls.
	StatusList[] statuslists = getByDisplayAndTriggerStatus(displayStatus, triggerStatus);
	if ((statuslists == null) || (statuslists.length == 0))
	    return;
	removeSelectiveStatusLists(statuslists);
    }

    /**
     * A direct match among the persons returns at once; a group match sets the flag and the scan
     * goes on, so the result is true if any group in any list with this trigger contains the
     * person. Hashtable.contains tests the values, not the keys.
     */
    public boolean isPersonIsInList(Person p, String triggerStatus)
    {
	boolean isInList = false;

	StatusList[] allmatchingLists = getByTriggerStatus(triggerStatus);
	if (allmatchingLists != null)
	{
	    for (int i = 0; i < allmatchingLists.length; i++)
	    {
		StatusList statusList = allmatchingLists[i];
		Hashtable personList = statusList.getPersons();
		if (personList != null)
		{
		    if (personList.contains(p))
			return true;
		}
		Hashtable groupList = statusList.getGroups();
		if (groupList != null)
		{
		    Collection groups = groupList.values();
		    for (Iterator iterator = groups.iterator(); iterator.hasNext();)
		    {
			Group group = (Group) iterator.next();
			if (group.containsPerson(p))
			    isInList = true;
		    }
		}
	    }
	}
	return isInList;
    }

    /**
     * Same search as the trigger-only form, but only over lists that match both the display and
     * the trigger status.
     */
    public boolean isPersonIsInList(Person p, String displayStatus, String triggerStatus)
    {
	boolean isInList = false;

	StatusList[] allmatchingLists = getByDisplayAndTriggerStatus(displayStatus, triggerStatus);
	if (allmatchingLists != null)
	{
	    for (int i = 0; i < allmatchingLists.length; i++)
	    {
		StatusList statusList = allmatchingLists[i];
		Hashtable personList = statusList.getPersons();
		if (personList != null)
		{
		    if (personList.contains(p))
			return true;
		}
		Hashtable groupList = statusList.getGroups();
		if (groupList != null)
		{
		    Collection groups = groupList.values();
		    for (Iterator iterator = groups.iterator(); iterator.hasNext();)
		    {
			Group group = (Group) iterator.next();
			if (group.containsPerson(p))
			    isInList = true;
		    }
		}
	    }
	}

	return isInList;
    }

    public void removePrivacyServiceListener(IPrivacyServiceListener l)
    {
	listeners.remove(l);
    }

    /**
     * Sends the converted list through Login.changeMyPrivacy; the outcome arrives later through
     * MyPrivacyAdapter as a changed or denied event.
     */
    public void changePrivacyList(PrivacyList rtcPrivList)
    {
	if (!needSavePrivacyList(rtcPrivList))
	    return;

	STPrivacyList privList = getSTPrivacyList(rtcPrivList);
	Login login = getLoginService();
	login.changeMyPrivacy(privList);

    }

    /**
     * Returns false for null, and when both the new list and the current one are exclusive with no
     * persons and no groups; every other case returns true. For example, an empty exclusive list
     * against a current exclusive list holding one person returns true.
     */
    private boolean needSavePrivacyList(PrivacyList rtcPrivList)
    {
	if (rtcPrivList == null)
	    return false;
	Hashtable persons = rtcPrivList.getPersons();
	Hashtable groups = rtcPrivList.getGroups();
	boolean isExclude = rtcPrivList.isExclusive();

	if (isExclude && persons.size() == 0 && groups.size() == 0)
	{
	    PrivacyList currentPrivacyList = getPrivacyList();
	    if (currentPrivacyList == null)
		return false;

	    Hashtable cp = currentPrivacyList.getPersons();
	    Hashtable cg = currentPrivacyList.getGroups();

	    if (currentPrivacyList.isExclusive() && cp.size() == 0 && cg.size() == 0)
		return false;
	}
	return true;
    }

    /**
     * Reads the privacy list from Login each time instead of keeping a copy.
     */
    public PrivacyList getPrivacyList()
    {
	Login login = getLoginService();
	STPrivacyList stiPrivList = login.getMyPrivacy();
	return getPrivacyList(stiPrivList);
    }

    /**
     * Every person is added, but only PublicGroup groups are carried over; groups of other types
     * are left out of the list that is sent.
     */
    private STPrivacyList getSTPrivacyList(PrivacyList rtcPrivList)
    {
	boolean isExcludingList = rtcPrivList.isExclusive();
	STPrivacyList privList = new STPrivacyList(isExcludingList);
	Hashtable persons = rtcPrivList.getPersons();
	Hashtable groups = rtcPrivList.getGroups();
	Iterator iter = persons.values().iterator();
	while (iter.hasNext())
	{
	    Person person = (Person) iter.next();
	    STUser stuser = getSTUser(person);
	    privList.addUser(stuser);
	}

	iter = groups.values().iterator();
	while (iter.hasNext())
	{
	    Group group = (Group) iter.next();
	    if (group instanceof PublicGroup)
	    {
		STGroup stGroup = getSTGroup(group);
		privList.addGroup(stGroup);
	    }
	}
	return privList;
    }

    /**
     * Each server group comes back as a public group through getGroup, whatever kind it was.
     */
    private PrivacyList getPrivacyList(STPrivacyList privList)
    {

	PrivacyList rtcPrivList = new PrivacyList(privList.isExcluding());

	Hashtable users = privList.getPeople();
	Iterator iter = users.values().iterator();
	while (iter.hasNext())
	{
	    STUser person = (STUser) iter.next();
	    Person jupPerson = getPerson(person);
	    rtcPrivList.addPerson(jupPerson);
	}

	Hashtable ptgroups = privList.getGroups();
	iter = ptgroups.values().iterator();
	while (iter.hasNext())
	{
	    STGroup ptgroup = (STGroup) iter.next();
	    Group jupGroup = getGroup(ptgroup);
	    rtcPrivList.addGroup(jupGroup);
	}
	return rtcPrivList;
    }

    /**
     * The external flag is copied so the server can tell gateway contacts from local ones.
     */
    private STUser getSTUser(Person person)
    {
	STId stid = getSTId(person);
	STUser stuser = new STUser(stid, person.getDisplayName(), "");

	if (person.isExternal())
	    stuser.setExternalUser();

	return stuser;
    }

    private STGroup getSTGroup(Group group)
    {
	STId id = getSTId(group);
	String name = group.getName();
	return new STGroup(id, name, null);
    }

    /**
     * A null gateway community becomes an empty string before the STId is built.
     */
    private STId getSTId(Person person)
    {
	String communityName = person.getGatewayCommunity();
	if (communityName == null)
	    communityName = "";
	return new STId(person.getContactId(), communityName);
    }

    /**
     * A PublicGroup is identified by its public group id and any other group by getId; the
     * community name is always empty.
     */
    private STId getSTId(Group group)
    {
	STId stid;
	if (group instanceof PublicGroup)
	    stid = new STId(((PublicGroup) group).getPublicGroupId(), "");
	else
	    stid = new STId(group.getId(), "");
	return stid;
    }

    private Person getPerson(STUser stUser)
    {
	String displayName = null;
	STId id = stUser.getId();
	String contactId = id.getId();
	if (stUser.isExternalUser())
	    contactId = contactId.substring("@E ".length());
	String gatewayCommunityId = id.getCommunityName();
	boolean isExternal = stUser.isExternalUser();

	Person jupPerson = PeopleUtil.getPerson(contactId, communityId, gatewayCommunityId, isExternal);
	String displayContactId = PeopleUtil.beautifyContactId(jupPerson.getContactId());
	String jupDisplayName = jupPerson.getDisplayName();
	String stDisplayName = stUser.getDisplayName();

	if (jupDisplayName.equalsIgnoreCase(displayContactId))
	{
	    // if sametime api provides display name, use it
	    if ((stDisplayName != null) && (!"".equals(stDisplayName)))
	    {
		displayName = stDisplayName;
		jupPerson.setDisplayName(displayName);
	    } else
		// otherwise let people service process mail id and set display
		// name
		PeopleUtil.processPersonDisplayName(jupPerson);
	}

	return jupPerson;
    }

    /**
     * Every group is built as type "public" in this service's community and named after the server
     * group.
     */
    private Group getGroup(STGroup stGroup)
    {
	GroupInternal group = null;

	// by default always add groups as public
	String groupType = "public";
	group = GroupUtil.getGroup(groupType, stGroup.getId().getId(), communityId);

	String displayName = stGroup.getName();
	group.setName(displayName);

	return group;
    }

    /**
     * The community component is looked up by name on every call and cast to CommunityService.
     */
    private Login getLoginService()
    {
	CommunityService commService = (CommunityService) (stSession.getCompApi("com.lotus.sametime.community.STBase"));
	return commService.getLogin();
    }

    /**
     * Can return null when the session has no such component; init checks for this, and the other
     * callers rely on the availability flag.
     */
    private SelectiveStatusService getSelectiveStatusService()
    {
	return ((SelectiveStatusService) stSession.getCompApi("com.lotus.sametime.selectivestatus.SelectiveStatusComp"));
    }

    // ////////////LISTENERS////////////////////
    class MyPrivacyAdapter implements MyPrivacyListener
    {
	/**
	 * A missing reason is reported as 0. The event source is this adapter, not the outer service.
	 */
	public void myPrivacyChanged(MyPrivacyEvent event)
	{
	    if (logger.isLoggable(Level.FINE))
		logger.fine(LogMessages.SametimePrivacyService_3);
	    int reason = 0;
	    if (event.getReason() != null)
		reason = event.getReason();

	    STPrivacyList privList = event.getPrivacyList();
	    PrivacyList rtcPrivList = getPrivacyList(privList);

	    PrivacyServiceEvent ptEvent = new PrivacyServiceEvent(this, PrivacyServiceEvent.PRIVACY_LIST_CHANGED,
		    rtcPrivList, null, reason);
	    notifyListeners(ptEvent);
	}

	/**
	 * Same conversion as myPrivacyChanged, but the event is marked as denied and carries the
	 * privacy list from the server event.
	 */
	public void changeMyPrivacyDenied(MyPrivacyEvent event)
	{
	    if (logger.isLoggable(Level.FINE))
		logger.fine(LogMessages.SametimePrivacyService_4);
	    int reason = 0;
	    if (event.getReason() != null)
		reason = event.getReason();

	    STPrivacyList privList = event.getPrivacyList();
	    PrivacyList jupPrivList = getPrivacyList(privList);
	    PrivacyServiceEvent ptEvent = new PrivacyServiceEvent(this,
		    PrivacyServiceEvent.PRIVACY_LIST_DENIED, jupPrivList, null, reason);
	    notifyListeners(ptEvent);
	}
    }

    /**
     * Throwable is caught per listener, so one failing listener does not stop delivery to the
     * rest; the failure is only logged at INFO.
     */
    protected void notifyListeners(PrivacyServiceEvent d)
    {
	// Clone Pointer as listener list may mutate during
	// notification..
	Vector checkListeners = (Vector) listeners.clone();
	Iterator i = checkListeners.iterator();
	while (i.hasNext())
	{
	    IPrivacyServiceListener checkL = (IPrivacyServiceListener) i.next();
	    try
	    {
		// Notify listener of client aware change
		checkL.handlePrivacyServiceEvent(d);
	    } catch (Throwable ff)
	    {
		{
		    String msg = NLS.bind(LogMessages.warn_exNotifyingListener, new Object[] {
			    checkL.getClass().getName(), d.getClass().getName() });
		    if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, msg, ff);
		}
	    }
	}
    }

    /**
     * The list id is passed separately from the converted list, which is null when the event
     * carries no list, so listeners still receive the id.
     */
    private void notifyListeners(SelectiveStatusEvent event, int eventId)
    {
	SelectiveStatusList ssl = event.getList();
	String listId = event.getListId();
	int reason = event.getReason();
	StatusList statusList = getStatusList(ssl);
	notifyListeners(new PrivacyServiceEvent(this, eventId, statusList, listId, reason));
    }

    class SelectiveStatusAdapter implements SelectiveStatusListener
    {
	/**
	 * Makes the public selective-status methods reach the server again.
	 */
	public void serviceAvailable(SelectiveStatusEvent event)
	{
	    if (logger.isLoggable(Level.FINE))
		logger.fine(LogMessages.SametimePrivacyService_5);
	    isSelectiveStatusServiceAvailable = true;
	}

	/**
	 * From now on the public selective-status methods return early until serviceAvailable is
	 * received.
	 */
	public void serviceUnavailable(SelectiveStatusEvent event)
	{
	    if (logger.isLoggable(Level.FINE))
		logger.fine(LogMessages.SametimePrivacyService_6);
	    isSelectiveStatusServiceAvailable = false;
	}

	public void statusListUpdated(SelectiveStatusEvent event)
	{
	    if (logger.isLoggable(Level.FINE))
		logger.fine(LogMessages.SametimePrivacyService_7);
	    notifyListeners(event, PrivacyServiceEvent.SELECTIVE_STATUS_LIST_UPDATED);
	}

	public void statusListUpdatedFailed(SelectiveStatusEvent event)
	{
	    if (logger.isLoggable(Level.FINE))
		logger.fine(LogMessages.SametimePrivacyService_8);
	    notifyListeners(event, PrivacyServiceEvent.SELECTIVE_STATUS_LIST_UPDATE_FAILED);
	}

	public void statusListRemoved(SelectiveStatusEvent event)
	{
	    if (logger.isLoggable(Level.FINE))
		logger.fine(LogMessages.SametimePrivacyService_9);
	    notifyListeners(event, PrivacyServiceEvent.SELECTIVE_STATUS_LIST_REMOVED);
	}

	public void statusListRemovedFailed(SelectiveStatusEvent event)
	{
	    if (logger.isLoggable(Level.FINE))
		logger.fine(LogMessages.SametimePrivacyService_10);
	    notifyListeners(event, PrivacyServiceEvent.SELECTIVE_STATUS_LIST_REMOVE_FAILED);
	}
    }

    // //////////////// HELPER ///////////

    private SelectiveStatusList getSelectiveStatusList(StatusList list)
    {
	SelectiveStatusService selService = getSelectiveStatusService();

	SelectiveStatusList[] allSelListArray = selService.getAll();
	SelectiveStatusList selStatusList = null;

	// search the list for id
	for (int i = 0; i < allSelListArray.length; i++)
	{
	    if (allSelListArray[i].getListId().equals(list.getId()))
		selStatusList = allSelListArray[i];
	}

	// replace the members of the found list with those of the given list
	if (selStatusList != null)
	{
	    selStatusList.removeAll();
	    STUser[] stUsers = getSTUsers(list);
	    STGroup[] stGroups = getSTGroups(list);

	    selStatusList.addUsers(stUsers);
	    selStatusList.addGroups(stGroups);
	}

	return selStatusList;
    }

    /**
     * One STUser per value of the persons table, in table iteration order.
     */
    private STUser[] getSTUsers(StatusList list)
    {
	Hashtable people = list.getPersons();
	ArrayList peopleList = new ArrayList(people.size());
	for (Iterator iter = people.values().iterator(); iter.hasNext();)
	{
	    Person person = (Person) iter.next();
	    STUser stuser = getSTUser(person);
	    peopleList.add(stuser);
	}
	return (STUser[]) (peopleList.toArray(new STUser[peopleList.size()]));
    }

    /**
     * Unlike getSTPrivacyList, groups of every type are converted here.
     */
    private STGroup[] getSTGroups(StatusList list)
    {
	Hashtable grouplist = list.getGroups();
	ArrayList grpList = new ArrayList(grouplist.size());
	for (Iterator iterator2 = grouplist.values().iterator(); iterator2.hasNext();)
	{
	    Group group = (Group) iterator2.next();
	    STGroup stgroup = getSTGroup(group);
	    grpList.add(stgroup);
	}
	return (STGroup[]) (grpList.toArray(new STGroup[grpList.size()]));
    }

    /**
     * Builds one StatusList per server list, in the same order; the input must not be null.
     */
    private StatusList[] getStatusLists(SelectiveStatusList[] selSl)
    {
	ArrayList statusLists = new ArrayList(selSl.length);
	for (int i = 0; i < selSl.length; i++)
	{
	    StatusList sl = getStatusList(selSl[i]);
	    statusLists.add(sl);
	}
	return (StatusList[]) (statusLists.toArray(new StatusList[statusLists.size()]));
    }

    /**
     * A null server list yields null; both statuses pass through toRtcStatus and members are
     * rebuilt with getPerson and getGroup.
     */
    private StatusList getStatusList(SelectiveStatusList selSl)
    {
	StatusList sl = null;
	if (selSl != null)
	{
	    sl = new StatusList(selSl.getListId());
	    sl.setIsPersistent(selSl.isPersistent());
	    sl.setOverridePrivacy(selSl.isPrivacyOverridden());
	    sl.setUserDisplayStatus(toRtcStatus(selSl.getDisplayStatus()));
	    sl.setTriggerStatus(toRtcStatus(selSl.getTriggerStatus()));
	    STUser[] users = selSl.getUsers();
	    for (int i = 0; i < users.length; i++)
	    {
		Person p = getPerson(users[i]);
		sl.addPerson(p);
	    }
	    STGroup[] ptgroups = selSl.getGroups();
	    for (int i = 0; i < ptgroups.length; i++)
	    {
		Group g = getGroup(ptgroups[i]);
		sl.addGroup(g);
	    }
	}
	return sl;
    }

    /**
     * Names must match exactly and with the same case. Any other string is parsed as an integer
     * and cast to short, so "544" gives 544 and "70000" wraps to 4464; a non-numeric string gives
     * 0. A null argument throws NullPointerException at the first equals.
     */
    public static short toSametimeStatus(String sstatus)
    {
	if (sstatus.equals("offline"))
	    return 0;

	if (sstatus.equals("active"))
	    return 32;

	if (sstatus.equals("away"))
	    return 96;

	if (sstatus.equals("busy"))
	    return 128;

	if (sstatus.equals("idle"))
	    return 64;

	if (sstatus.equals("inMeeting"))
	    return 8;

	if (sstatus.equals("dontcare"))
	    return 16384;

	if (sstatus.equals("mobile active"))
	    return 544;

	if (sstatus.equals("mobile away"))
	    return 608;

	if (sstatus.equals("mobile busy"))
	    return 640;

	try
	{
	    return (short) Integer.parseInt(sstatus);
	}
	catch (NumberFormatException nfe)
	{
	    // unknown status is treated as offline
	    return 0;
	}
    }

    /**
     * Both 0 and -32768 map to "offline". Codes without a name come back as decimal strings, e.g.
     * 200 gives "200", which toSametimeStatus parses back to 200.
     */
    public static String toRtcStatus(short status)
    {
	switch (status)
	{
	case 0:
	case -32768:
	    return "offline";
	case 32:
	    return "active";
	case 96:
	    return "away";
	case 64:
	    return "idle";
	case 8:
	    return "inMeeting";
	case 128:
	    return "busy";
	case 16384: 
	    return "dontcare";
	case 544: 
	    return "mobile active";
	case 608: 
	    return "mobile away";
	case 640: 
	    return "mobile busy";
	default:
	    Integer sstatus = new Integer(status);
	    return sstatus.toString();
	}
    }
}
