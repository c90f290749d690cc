package com.ibm.collaboration.realtime.invitations;

import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that describes an community policy event.
 */
public class PolicyEvent extends EventObject {

    private String policyKey;
    private Object value = null;
    /**
     * The constructor always overwrites this default, so it is null when the caller passes null.
     */
    private String commId = "";

	private static final Logger logger = Logger.getLogger(PolicyEvent.class.getName());
    private static final long serialVersionUID = 8053118014391660957L;    
    
   /**
    * Constructor 
    * @param source source
    * @param commId community id
    * @param key policy key
    * @param val policy value
    */
    public PolicyEvent(Object source, String commId, String key, Object val){
	super(source);
	policyKey = key;
	value = val;
	this.commId = commId;
    }
   
    /**
     * Get as a boolean
     * @return boolean value 
     * @throws Exception
     */
    public boolean getValueAsBoolean() throws Exception{
	// instanceof is false for null, so a null value also throws.
	if (value instanceof Boolean){
	    return ((Boolean)value).booleanValue();
	}
	else{
		// The exception is logged only when FINE is enabled, but it is thrown either way.
		Exception ex = new Exception("Error: Value not boolean");
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, ex.getMessage(), ex.getStackTrace());
	    
	    throw ex;
	}
    }
    
    /**
     * Get policy key
     * @return policy key
     */
    public String getKey(){
	return policyKey;
    }
    
    /**
     * Get policy value
     * @return policy value
     */
    public Object getValue(){
	return value;
    }

	public String getCommId() {
		return commId;
	}
	
}
