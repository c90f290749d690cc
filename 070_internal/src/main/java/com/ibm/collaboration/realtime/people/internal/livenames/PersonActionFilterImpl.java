package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;
import com.ibm.rcp.realtime.livenames.PartContext;

/**
 * Implementation of an action filter for testing livenames for use in 
 * action contribution filters.  
 */
public class PersonActionFilterImpl implements LiveNameActionFilter {
	
	static final String VALUE_AVAILABLE = "available";
	static final String VALUE_DND = "dnd";
    /**
     * The context name this filter compares against. It is fixed for the filter's life, and
     * LiveNameServiceImpl caches one filter per context.
     */
    private final PartContext partCtx;
    
    public PersonActionFilterImpl(PartContext partContext) {
        this.partCtx = partContext;
    }


    /**
	 * Tests whether or not an attribute on the given LiveNameSelection.
	 * 
	 * @param element LiveNameSelection.
	 * @param name LiveName attribute name.
	 * @param value value for testing the attribute.
	 * @return true to show the action, false to not show the action.
	 */
	public boolean testAttribute(Object element, String name, String value) 
    {
	    boolean result = false;
        // Returns false for non-selections, a null name, or a null or blank value. Names and
        // values compare case-insensitively, and unknown names give false.
        if (element instanceof LiveNameSelection && name != null && value != null && value.trim().length() != 0) {
            LiveNameSelection liveNameSelection = (LiveNameSelection) element;
            LiveName ln = liveNameSelection.getLiveName();
            
            if ("status".equalsIgnoreCase(name))
            {
		        // active and available both match status 1, and dnd and busy both match 3. away
		        // matches 2 and inMeeting matches 5.
		        if ("active".equalsIgnoreCase(value) && (1 == ln.getStatus()))
		            result = true;
		        else if (VALUE_AVAILABLE.equalsIgnoreCase(value) && (1 == ln.getStatus()))
		            result = true;
                else if (VALUE_DND.equalsIgnoreCase(value) && (3 == ln.getStatus()))
                    result = true;
                else if ("away".equalsIgnoreCase(value) && (2 == ln.getStatus()))
		            result = true;
		        else if ("inMeeting".equalsIgnoreCase(value) && (5 == ln.getStatus()))
		            result = true;
		        else if ("busy".equalsIgnoreCase(value) && (3 == ln.getStatus()))
		            result = true;
            } else if ("context".equalsIgnoreCase(name)) {
            	if (value.equalsIgnoreCase(this.partCtx.getName())) {
            		result = true;
            	}
            } else if ("notContext".equalsIgnoreCase(name) || "not in context".equalsIgnoreCase(name)) {
            	if (value.equalsIgnoreCase(this.partCtx.getName())) {
            		result = false;
            	} else {
            		result = true;
            	}
            }
        }
        
        return result; 
	}

	
}
