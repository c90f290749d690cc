/*
 * Orders LocProfileConfig rows of the location view by one column chosen by type, comparing the
 * column text with the collator from OSUtils. The sort direction is an int: 128 means descending
 * and any other value means ascending. flipSortOrder toggles between 128 and 1024, and both type
 * and order can be changed between sorts.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * 
 * The ViewSorter for the Location Awareness view.
 * 
 */
public class LocationViewSorter extends ViewerSorter {

	public static final int TYPE_NAME = 1;
	public static final int TYPE_LOCATION = 2;
	public static final int TYPE_IP = 3;
	public static final int TYPE_MAC = 4;
	
	/**
	 * Defaults to 1024, which compare treats as ascending.
	 */
	private int order = 1024;
	
	// column to sort by
	private int type;

	
	public LocationViewSorter(int type, int order) {
		this.type = type;
		this.order = order;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setSortOrder(int order) {
		this.order = order;
	}
	
	public int getSortOrder() {
		return order;
	}
	
	public void flipSortOrder()
    {
        // Any value other than 128 flips to 128, so an unknown order becomes descending.
        if (order == 128)
        {
            order = 1024;
        }
        else
        {
            order = 128;
        }
    }
	
	/**
	 * Both elements must be LocProfileConfig, since they are cast without a check.
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
        
        LocProfileConfig l1 = (LocProfileConfig)e1;
        LocProfileConfig l2 = (LocProfileConfig)e2;
        
        String n1 = ""; //$NON-NLS-1$
        String n2 = ""; //$NON-NLS-1$
        String[] netaddr;
        
        switch (type) {
        case TYPE_NAME:
            n1 = l1.getPersonal_loc();
            n2 = l2.getPersonal_loc();
            break;
        case TYPE_LOCATION:
            // Compares the joined text, so the city decides first. For example, "Austin TX US"
            // sorts before "Boston MA US" in ascending order.
            n1 = l1.getCity() + " " + l1.getState() + " " + l1.getCountry(); //$NON-NLS-1$ //$NON-NLS-2$
            n2 = l2.getCity() + " " + l2.getState() + " " + l2.getCountry(); //$NON-NLS-1$ //$NON-NLS-2$
            break;
            
        case TYPE_IP:
            // The IP and MAC columns use only the first stored pair. A profile with no pair
            // compares as the placeholder message in both slots.
            if (l1.getNetAddr().size() > 0) {
            	netaddr = (String[])l1.getNetAddr().get(0);
            } else {
            	netaddr = new String[] {Messages.LocationAwarenessPlugIn_197, Messages.LocationAwarenessPlugIn_197};
            }
            n1 = netaddr[0];
            if (l2.getNetAddr().size() > 0) {
            	netaddr = (String[])l2.getNetAddr().get(0);
            } else {
            	netaddr = new String[] {Messages.LocationAwarenessPlugIn_197, Messages.LocationAwarenessPlugIn_197};
            }
            n2 = netaddr[0];
            
            break;
        case TYPE_MAC:
            if (l1.getNetAddr().size() > 0) {
            	netaddr = (String[])l1.getNetAddr().get(0);
            } else {
            	netaddr = new String[] {Messages.LocationAwarenessPlugIn_197, Messages.LocationAwarenessPlugIn_197};
            }
            n1 = netaddr[1];
            if (l2.getNetAddr().size() > 0) {
            	netaddr = (String[])l2.getNetAddr().get(0);
            } else {
            	netaddr = new String[] {Messages.LocationAwarenessPlugIn_197, Messages.LocationAwarenessPlugIn_197};
            }
            n2 = netaddr[1];
            
            break;
        // An unknown type makes every pair of rows compare equal.
        default:
            return 0;
        }

        // Descending order swaps the arguments rather than negating the result.
        if (order == 128) {
        	return OSUtils.getCollator().compare(n2, n1);
        } else {
        	return OSUtils.getCollator().compare(n1, n2);
        }
        
    }
	
}
