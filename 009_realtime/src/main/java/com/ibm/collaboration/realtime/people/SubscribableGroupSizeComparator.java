package com.ibm.collaboration.realtime.people;

import java.util.Comparator;

/**
 * compares the size of two subscribable groups.
 * if the size of the left subscribable group is smaller than the right, it returns -1
 * if the size of the left subscribable group is greater than the right, it returns 1
 * otherwise, it returns 0. 
 */
public class SubscribableGroupSizeComparator implements Comparator<SubscribableGroup> {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static SubscribableGroupSizeComparator comparator = new SubscribableGroupSizeComparator();
    
    public static SubscribableGroupSizeComparator getInstance() {
        return comparator;
    }
    
    /**
     * Sorts in ascending order of size. For example, sizes 5, -1 and 2 come out as -1, 2, 5. Equal
     * sizes return 0.
     */
    public int compare(SubscribableGroup leftGroup, SubscribableGroup rightGroup) { 
        int retVal = 0;
        if (leftGroup.getSize() < rightGroup.getSize()) {
            retVal = -1;
        } 
        if (leftGroup.getSize() > rightGroup.getSize()) {
            retVal = 1;
        } 
        return retVal;
    }

}
