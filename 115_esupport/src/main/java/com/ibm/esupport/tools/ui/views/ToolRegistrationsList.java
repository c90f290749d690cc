package com.ibm.esupport.tools.ui.views;

import com.ibm.esupport.client.tools.ToolRegistration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Serves as the table viewer's input and records the content providers that subscribe to it
 * through inputChanged.
 */
public class ToolRegistrationsList {
    /**
     * This is the set of all change listeners on this list.
     * add/removeChangeListener() should be used to manage this set.
     * Each element of the set is an IStructuredContentProvider.
     */
    private Set changeListeners = new HashSet();
    
    /**
     * List of tool registrations that this class wraps.
     */
    private List tools;
    
    public ToolRegistrationsList(ToolRegistration[] trs) {
        // Arrays.asList gives a fixed-size list backed by the array, so adding to or removing from
        // it throws UnsupportedOperationException.
        this.tools = Arrays.asList(trs);
    }
    
    public List getToolRegistrations() {
        return tools;
    }
    
    public void addChangeListener(IStructuredContentProvider viewer) {
        // A set, so registering the same provider twice keeps only one entry.
        changeListeners.add(viewer);
    }
    
    public void removeChangeListener(IStructuredContentProvider viewer) {
        changeListeners.remove(viewer);
    }
}
