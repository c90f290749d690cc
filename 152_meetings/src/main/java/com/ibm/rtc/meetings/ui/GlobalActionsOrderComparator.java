package com.ibm.rtc.meetings.ui;

import java.util.Comparator;

/**
 * Sorts contributions by ascending display order. Only the sign of the result counts, so 2 works
 * as "after". Equal orders give 0.
 */
public class GlobalActionsOrderComparator implements Comparator<PresentationContribution> {

    /**
     * 
     * @param element1
     * @param element2
     * 
     * @return : 0 if elements have the same display order; <br>
     *           -1 if element1 is before element2. <br>
     *            2 if element1 is after element2
     */
    public int compare(PresentationContribution element1, PresentationContribution element2) {
        int result = 0;
        
        if (element1.getDisplayOrder() < element2.getDisplayOrder()) {
            result = -1;
        } else if (element1.getDisplayOrder() > element2.getDisplayOrder()) {
            result = 2;
        }

        return result;
    }

}
