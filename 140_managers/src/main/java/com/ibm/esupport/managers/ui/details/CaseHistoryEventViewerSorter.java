package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.casemgr.IEvent;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Class extends ViewerSorter for case histories
 */
public class CaseHistoryEventViewerSorter extends ViewerSorter {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object,
     * java.lang.Object)
     */
    public int compare(Viewer viewer, Object e1, Object e2) {
        IEvent event1 = (IEvent) e1;
        IEvent event2 = (IEvent) e2;

        // Both events must have a non-null date, or the comparison throws.
        Date date1 = event1.getDate();
        Date date2 = event2.getDate();

        /*
         * sort date event in descending order so the newer event will be displayed first
         */
        return date2.compareTo(date1);
    }
}
