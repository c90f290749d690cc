/*
 * Immutable event carrying one policy change: the community id, the policy key and its new value,
 * which can be of any type. getValueAsBoolean gives the value as a boolean for listeners that
 * expect one.
 */
package com.ibm.collaboration.realtime.meetings;

import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PolicyEvent extends EventObject{
    private final String policyKey;
    private final Object value;
    private final String commId;
    private static final Logger logger = Logger.getLogger(PolicyEvent.class.getName());
    
    
    private static final long serialVersionUID = 8053118014391660957L;
    
    public PolicyEvent(Object source, String commId, String key, Object value) {
        super(source);
        
        this.policyKey = key;
        this.value = value;
        this.commId = commId;
    }
    
    /**
     * Returns the Boolean's value. Any other value, null included, is logged at FINE and thrown as
     * a plain Exception, so callers must catch it.
     */
    public boolean getValueAsBoolean() throws Exception {
        boolean retVal;
        
        if (value instanceof Boolean) {
            retVal = ((Boolean)value).booleanValue();
        }
        else {
            Exception e = new Exception("Error: Value not boolean");
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, e.getMessage(), e.getStackTrace());
            }
            
            throw e; 
        }
        
        return retVal;
    }
    
    public String getKey() {
        return this.policyKey;
    }
    
    public Object getValue() {
        return value;
    }
    
    public String getCommId() {
        return commId;
    }
}
