package com.ibm.collaboration.realtime.people;

import java.util.List;

/**
 * Implementations reorder the given list in place rather than returning a new one.
 */
public interface WatchLimitExceededPersonSorter {
    
    /**
     * Sort the list so that those with most watch priority are first.
     * 
     * @param personsFromFailedGroups the List of persons that could not be watched.
     */
    public void sortByWatchLimitPriority(List<Person> personsFromFailedGroups);
    
    /**
     *  Allows the sorter to specify that a person should be ignored.
     *  
     * @param groupId the group id being processed
     * 
     * @return 0..n Persons to ignore
     */
    public List<Person> getPersonsToIgnore(String groupId);

}
