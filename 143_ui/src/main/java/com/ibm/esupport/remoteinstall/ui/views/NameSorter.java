/*
 * Orders the error view's ErrorStatus rows by time, agent name or exception class name, and
 * reverses the order when the same column is chosen twice. Until doSort is first called, criteria
 * is 0, which matches no case, so every pair compares equal.
 */
package com.ibm.esupport.remoteinstall.ui.views;

import com.ibm.esupport.remoteinstall.ErrorStatus;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

class NameSorter extends ViewerSorter {

    public static final int TIME = 1;
    public static final int AGENT_NAME = 2;
    public static final int EXCEPTION = 3;

    private int criteria;

    private static final int ASCENDING = 0;
    private static final int DESCENDING = 1;

    private int direction = ASCENDING;

    /**
     * Example: starting from criteria 0, doSort(TIME) sets TIME ascending. A second doSort(TIME)
     * makes direction 1 - 0 = 1, descending. A following doSort(AGENT_NAME) resets to ascending.
     */
    public void doSort(int criteria) {
        if (criteria == this.criteria) {
            direction = 1 - direction;
        } else {
            this.criteria = criteria;
            this.direction = ASCENDING;
        }
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        int val = 0;

        ErrorStatus first = (ErrorStatus) e1;
        ErrorStatus second = (ErrorStatus) e2;

        switch (criteria) {
        case TIME:
            val = compareTime(first.getDate(), second.getDate());
            break;
        case AGENT_NAME:
            val = compareAgentName(first.getAgentName(), second.getAgentName());
            break;
        case EXCEPTION:
            // Exceptions are compared by their class names through the sorter's comparator, not by
            // their messages.
            val = compareException(first.getException().getClass().getName(), second.getException().getClass().getName());
            break;
        default:
            break;
        }

        if (direction == DESCENDING) {
            val = -val;
        }

        return val;
    }

    private int compareTime(Date d1, Date d2) {
        return d1.compareTo(d2);
    }

    private int compareAgentName(String s1, String s2) {
        return getComparator().compare(s1, s2);
    }

    private int compareException(String s1, String s2) {
        return getComparator().compare(s1, s2);
    }
}
