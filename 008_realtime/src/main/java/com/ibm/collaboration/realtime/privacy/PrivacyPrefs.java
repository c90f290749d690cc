/*
 * Holds the user's privacy preferences in memory as editable state. This is a privacy list of
 * persons and groups, plus combined whitelist, blacklist and selective status lists that may span
 * several communities. Callers add, remove or replace entries through overloads taking single
 * objects or arrays, and only Person and Group entries are kept. An optional community id filter
 * narrows the getters to entries from one community. The getFiltered methods also build a
 * single-community copy of a combined list, taking its id from the per-community data recorded on
 * that combined list. Those getFiltered methods are what the storage manager sends to a
 * community's privacy service.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PublicGroup;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class PrivacyPrefs {
    /** Community id used to filter the lists. */
    private String communityFilter = null;
    /**
     * Persons and groups for the privacy list; the constructor creates it with a false flag.
     */
    private PrivacyList privacy;
    /**
     * Combined selective status list. It is the only combined list whose statuses are set here:
     * "busy" trigger and "active" display.
     */
    private StatusList combinedDndList;
    /**
     * The combined whitelist and blacklist start as empty lists with no statuses. Their statuses
     * and per-community ids arrive when a caller replaces them through setWhiteList or
     * setBlackList.
     */
    private StatusList combinedWhiteList;
    private StatusList combinedBlackList;
    /**
     * Starts as EXCLUSIVE. PrivacyStorageMgr turns it into the privacy list's enabled flag, which
     * is true only for EXCLUSIVE.
     */
    private int privacyType = EXCLUSIVE;
    public static int INCLUSIVE = 0;
    public static int EXCLUSIVE = 1;
    
    /**
     * Ensures no combined list is null, so the getters and mutators can dereference them without
     * checks.
     */
    public PrivacyPrefs() {
        this.privacy = new PrivacyList(false);            
        this.combinedWhiteList = new StatusList();
        this.combinedBlackList = new StatusList();
        this.combinedDndList = new StatusList();
        combinedDndList.setTriggerStatus("busy");
        combinedDndList.setUserDisplayStatus("active");
    }
    
    /**
     * Merges persons and groups into one table, applies the community filter if one is set, and
     * returns the values in no defined order.
     */
    public Object[] getPrivacyList() {
        Hashtable list = privacy.getPersons();
        list.putAll(privacy.getGroups());            
        if (communityFilter != null) {
            list = filter(list);
        }
        return list.values().toArray(new Object[0]);
    }
    
    public Object[] getSelectiveStatusListAsArray() {
        Hashtable list = combinedDndList.getPersons();
        list.putAll(combinedDndList.getGroups());            
        if (communityFilter != null) {
            list = filter(list);
        }
        return list.values().toArray(new Object []{});
    }
    
    /**
     * With a filter set, builds a new list for that community alone. The id comes from the
     * combined list's data for the filtered community id, so it is null when no list was recorded
     * for that community. Statuses and flags are copied, and the persons and groups are narrowed
     * by filter. Without a filter, the combined list itself is returned rather than a copy.
     */
    public StatusList getFilteredSelectiveStatusList() {
        if (communityFilter != null) {            
            StatusList filteredStatusList = new StatusList();
            filteredStatusList.setId((String) combinedDndList.getData(this.communityFilter));
            filteredStatusList.setIsPersistent(combinedDndList.isPersistent());
            filteredStatusList.setOverridePrivacy(combinedDndList.overridePrivacy());
            filteredStatusList.setTriggerStatus(combinedDndList.getTriggerStatus());
            filteredStatusList.setUserDisplayStatus(combinedDndList.getUserDisplayStatus());
            
            Hashtable personsTable = combinedDndList.getPersons();
            personsTable = filter(personsTable);
            Person[] persons = (Person[]) personsTable.values().toArray(new Person[0]);
            Hashtable groupsTable = combinedDndList.getGroups();
            groupsTable = filter(groupsTable);
            Group[] groups = (Group[]) groupsTable.values().toArray(new Group[0]);
            filteredStatusList.replaceLists(persons, groups);               
            return filteredStatusList;   
        } else {
            return combinedDndList;
        }
    }    
    
    public StatusList getCombinedSelectiveStatusList() {
        return combinedDndList;
    }
    
    public int getPrivacyType() {
        return privacyType;
    }
    
    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }
    
    /**
     * Returns whatever the privacy list returns for a single person or group. For a PrivacyList
     * argument, it copies that list's persons and groups in and returns null; any other type is
     * ignored and null is returned.
     */
    public Object addToPrivacyList(Object entry) {
        if (entry instanceof Person) {
            return privacy.addPerson((Person) entry);                    
        } else if (entry instanceof Group) {
            return privacy.addGroup(((Group) entry));                    
        } else if (entry instanceof PrivacyList) {
            // The array overload silently skips values that are neither Person nor Group.
            addToPrivacyList(((PrivacyList) entry).getPersons().values().toArray(new Object[0]));
            addToPrivacyList(((PrivacyList) entry).getGroups().values().toArray(new Object[0]));
        }
        return null;
    }
    
    public void addToPrivacyList(Object [] values) {
        for (int i = 0; i < values.length; i++) {        
            if (values[i] instanceof Person) {
                privacy.addPerson((Person) values[i]);
            } else if (values[i] instanceof Group) {
                privacy.addGroup(((Group) values[i]));
            }
        }
    }
    
    public Object removeFromPrivacyList(Object entry) {
        if (entry instanceof Person) {
            return privacy.removePerson((Person) entry);                    
        } else if (entry instanceof Group) {
            return privacy.removeGroup(((Group) entry));                    
        }
        return null;
    }
    
    /**
     * Mirrors addToPrivacyList for the combined selective status list, accepting a StatusList in
     * place of a PrivacyList.
     */
    public Object addToSelectiveStatusList(Object entry) {
        if (entry instanceof Person) {
            return combinedDndList.addPerson((Person) entry);                    
        } else if (entry instanceof Group) {                    
            return combinedDndList.addGroup(((Group) entry));                    
        } else if (entry instanceof StatusList) {
            addToSelectiveStatusList(((StatusList) entry).getPersons().values().toArray(new Object[0]));
            addToSelectiveStatusList(((StatusList) entry).getGroups().values().toArray(new Object[0]));                    
        }
        return null;
    }
    
    public void addToSelectiveStatusList(Object [] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Person) {
                combinedDndList.addPerson((Person) values[i]);
            } else if (values[i] instanceof Group) {
                combinedDndList.addGroup(((Group) values[i]));
            }
        }            
    }
    
    public Object removeFromSelectiveStatusList(Object entry) {
        if (entry instanceof Person) {
            return combinedDndList.removePerson((Person) entry);                    
        } else if (entry instanceof Group) {
            return combinedDndList.removeGroup(((Group) entry));                    
        }
        return null;
    }        
    
    /**
     * Replaces the whole combined list object, including its statuses and per-community data. A
     * null argument becomes an empty StatusList with no statuses set.
     */
    public void setSelectiveStatusList(StatusList newStatusList) {                
        if (newStatusList == null) {
            newStatusList = new StatusList();
        }
        this.combinedDndList = newStatusList;                    
    }
    
    /**
     * Keeps the existing list object with its statuses and data and swaps only its contents. The
     * HashSets drop duplicate entries, as decided by equals and hashCode, and discard values of
     * any other type. A null array leaves the list unchanged.
     */
    public void setSelectiveStatusList(Object [] values) {
        if (values == null) {
            return;
        }
        HashSet personsSet = new HashSet();
        HashSet groupsSet = new HashSet();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Person) {
                personsSet.add((Person) values[i]);                        
            } else if (values[i] instanceof Group) {
                groupsSet.add((Group) values[i]);
            }
        }
        combinedDndList.replaceLists((Person[]) personsSet.toArray(new Person[0]),
                (Group[]) groupsSet.toArray(new Group[0]));                        
    }            
    
    public void setPrivacyList(PrivacyList newPrivacyList) {
        if (newPrivacyList == null) {
            newPrivacyList = new PrivacyList(false);
        }
        this.privacy = newPrivacyList;
    }
    
    /**
     * Unlike the constructor and setPrivacyList(PrivacyList) with null, the list built here is
     * created with a true flag. It replaces the previous privacy list entirely.
     */
    public void setPrivacyList(Object [] values) {
        if (values == null) {
            return;
        }
        PrivacyList newPrivacyList = new PrivacyList(true);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Person) {
                newPrivacyList.addPerson((Person) values[i]);                        
            } else if (values[i] instanceof Group) {
                newPrivacyList.addGroup(((Group) values[i]));
            }
        }                    
        this.privacy = newPrivacyList;
    }

    /**
     * Hashtable.contains tests the table's values, not its keys, so the entry is matched by equals
     * against the stored persons and groups.
     */
    public boolean statusListContains(Object entry) {
        if (combinedDndList.getPersons().contains(entry) ||
                combinedDndList.getGroups().contains(entry)) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean privacyListContains(Object entry) {
        if (privacy.getPersons().contains(entry) ||
                privacy.getGroups().contains(entry)) {
            return true;
        } else {
            return false;
        }
    }
    
    public void setWhiteList(StatusList newWhiteList) {
        if (newWhiteList == null) {
            newWhiteList = new StatusList();                    
        }
        this.combinedWhiteList = newWhiteList;
    }
    
    /**
     * Only Person values are kept; groups passed here are dropped. The whitelist object keeps its
     * id data and statuses.
     */
    public void setWhiteList(Object [] values) {
        if (values == null) {
            return;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Person) {
                list.add(values[i]);
            }
        }
        Person[] array = (Person[]) list.toArray(new Person[list.size()]);
        combinedWhiteList.replaceLists(array, new Group[0]);
    }    
    
    public Person[] getWhiteListPersons() {
        Hashtable list = combinedWhiteList.getPersons();
        if (this.communityFilter != null) {
            list = filter(list);
        }
        return (Person[]) list.values().toArray(new Person[0]);
    }
    
    /**
     * Builds the whitelist for the filtered community in the same way as
     * getFilteredSelectiveStatusList, but persons only, with an empty group array.
     */
    public StatusList getFilteredWhiteList() {
        if (this.communityFilter != null) {
            StatusList filteredWhitelist = new StatusList();
            filteredWhitelist.setId((String) combinedWhiteList.getData(this.communityFilter));
            filteredWhitelist.setIsPersistent(combinedWhiteList.isPersistent());
            filteredWhitelist.setOverridePrivacy(combinedWhiteList.overridePrivacy());
            filteredWhitelist.setTriggerStatus(combinedWhiteList.getTriggerStatus());
            filteredWhitelist.setUserDisplayStatus(combinedWhiteList.getUserDisplayStatus());
            Hashtable table = filter(combinedWhiteList.getPersons());
            Person [] whiteListPersons = (Person []) table.values().toArray(new Person[table.size()]);
            filteredWhitelist.replaceLists(whiteListPersons, new Group [0]);               
            return filteredWhitelist;
        }
        // Without a filter there is no single-community whitelist, so callers get null rather than
        // the combined list; saveData sets a filter first for this reason.
        return null;
    }    
    
    public StatusList getCombinedWhiteList() {
        return combinedWhiteList;
    }
    
    public void setBlackList(StatusList newBlackList) {
        if (newBlackList == null) {                    
            newBlackList = new StatusList();
        }
        this.combinedBlackList = newBlackList;    
    }
    
    /**
     * Blacklist counterpart of setWhiteList(Object[]): only persons are kept, replacing the
     * contents while the list's data and statuses stay.
     */
    public void setBlackList(Object [] values) {
        if (values == null) {
            return;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Person) {
                list.add(values[i]);
            }
        }
        Person[] array = (Person[]) list.toArray(new Person[list.size()]);
        combinedBlackList.replaceLists(array, new Group[0]);
    }
    
    public Person[] getBlackListPersons() {
        Hashtable list = combinedBlackList.getPersons();
        if (this.communityFilter != null) {
            list = filter(list);
        }
        return (Person[]) list.values().toArray(new Person[0]);
    }
    
    /**
     * Blacklist counterpart of getFilteredWhiteList; it returns null when no filter is set.
     */
    public StatusList getFilteredBlackList() {
        if (this.communityFilter != null) {
            StatusList filteredBlacklist = new StatusList();
            filteredBlacklist.setId((String) combinedBlackList.getData(this.communityFilter));
            filteredBlacklist.setIsPersistent(combinedBlackList.isPersistent());
            filteredBlacklist.setOverridePrivacy(combinedBlackList.overridePrivacy());
            filteredBlacklist.setTriggerStatus(combinedBlackList.getTriggerStatus());
            filteredBlacklist.setUserDisplayStatus(combinedBlackList.getUserDisplayStatus());
            Hashtable table = filter(combinedBlackList.getPersons());
            Person [] blackListPersons = (Person []) table.values().toArray(new Person[table.size()]);
            filteredBlacklist.replaceLists(blackListPersons, new Group [0]);               
            return filteredBlacklist;
        }
        return null;
    }    
    
    public StatusList getCombinedBlackList() {
        return combinedBlackList;
    }    

    /**
     * Builds a new table rather than editing the given one. Entries are keyed by their getId().
     * Only persons and PublicGroups whose community id equals the filter survive, so a Group that
     * is not a PublicGroup is always dropped. For example, with filter "c1", persons in c1 and c2
     * reduce to the c1 person. Calling this with no filter set throws on equals against null only
     * if an entry's community id is null; otherwise nothing matches.
     */
    private Hashtable filter(Hashtable list) {
        Hashtable filteredList = new Hashtable();
        Enumeration e = list.keys();
                
        while (e.hasMoreElements()) {
            Object object = list.get(e.nextElement());
            if (object instanceof Person) {
                if (((Person) object).getCommunityId().equals(communityFilter)) {
                    filteredList.put(((Person) object).getId(), object);
                }
            } else if (object instanceof PublicGroup) {
                if (((PublicGroup) object).getCommunityId().equals(communityFilter)) {
                    filteredList.put(((PublicGroup) object).getId(), object);
                }
            }
        }
        return filteredList;
    }
    
    /**
     * Setting a filter switches the getWhiteListPersons and getBlackListPersons getters, and the
     * list-returning getters, to single-community results. It also makes the getFiltered white and
     * black list getters non-null.
     */
    public void setFilter(String newFilter) {
        this.communityFilter = newFilter;
    }
    
    public void clearFilter() {
        this.communityFilter = null;
    }
    
    public boolean hasFilter() {
        if (communityFilter != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getFilter() {
        return communityFilter;
    }
}
