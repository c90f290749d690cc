package com.ibm.collaboration.realtime.magiccarpet;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a message event.  It consists of a unique code (a path-like structure)
 * which represents the event and a list of properties which can be used to contain information
 * as required.
 * 
 *
 */
public class MessageEvent extends PropertyObject<String>
{
	/**
	 * Per-code counters. The first event of a code creates them, so total and current start at 1
	 * rather than 0.
	 */
	private static class StatCtrs
	{
		// total count of message events of this type created
		public int total = 1;	// including this creation
		// highest current of message events of this type
		public int hi = 1;
		// current number of live message events of this type
		public int current = 1;	// including this creation
		// highest number of properties used in a single message event of this type
		public int maxProps = 0;
		
		public StatCtrs()
		{
		}
		
		public void addInstance()
		{
			total++;
			current++;
			if (current > hi)
				hi = current;
		}
		
		/**
		 * Called from finalize. current therefore drops only when the collector runs, and maxProps
		 * sees only the properties present at that time.
		 */
		public void removeInstance(MessageEvent evt)
		{
			Map<?, ?> props = evt.getPropertiesMap();
			int count = props.size();
			if (count > maxProps)
			{
				maxProps = count;
			}
			current--;
		}
	}

	// code the represents the event
	private MessageEventCode _eventCode = null;
	// code under which this event was counted in the statistics
	private String _statsKey = null;
	private String _sourceID;
	private String _destinationID;
	
	
	/**
	 * Off by default. Events created before it is switched on are not counted, but once they are
	 * collected they still lower current for a code that has counters.
	 */
	private static boolean _captureStatistics = false;
	/**
	 * Every access synchronizes on this map itself.
	 */
	private static HashMap<String, StatCtrs> _statisticsMap = new HashMap<String, StatCtrs>();
	
	/** logging facility */
    private final static Logger logger = Logger.getLogger(MessageEvent.class.getPackage().getName());	
	
	/**
     * MessageEvent constructor.  This creates an object containing a code representing what
     * has happened and a list of of properties for information.
     */
    public MessageEvent(MessageEventCode eventCode) 
	{
    	// Keeps its own MessageEventCode built from the code string, not the caller's instance.
    	_eventCode = new MessageEventCode(eventCode.getCode());
    	if (_captureStatistics)
    		updateStatsNew(eventCode.getCode());
	}
    
    /**
     * MessageEvent constructor.  This creates an object containing a code representing what
     * has happened and a list of of properties for information.
     */
    public MessageEvent(MessageEventCode eventCode, int initialPropertyCount) 
	{
    	super(initialPropertyCount);
    	_eventCode = new MessageEventCode(eventCode.getCode());
    	if (_captureStatistics)
    		updateStatsNew(eventCode.getCode());
	}    
    
    static public boolean getCaptureStatistics(){return _captureStatistics;};
    static public void setCaptureStatistics(boolean bOnOff){_captureStatistics = bOnOff;};
    /**
     * Dump the statistics collected about MessageEvents
     */
    static public void dumpStatistics()
    {
		synchronized(_statisticsMap)
		{
	    	Set<String> keys = _statisticsMap.keySet();
	    	if (!keys.isEmpty()) 
	    	{
	    		
	    		if (logger.isLoggable(Level.INFO))
	    		{
	    			logger.log(Level.INFO, "MessageEvent statistics begin: (total, high , current, max properties)");
	    		}

	    		Iterator<String> keysIt = keys.iterator();
	    		while(keysIt.hasNext())
	    		{
	    			String tmp = keysIt.next();
	    			MessageEvent.StatCtrs ctrs = _statisticsMap.get(tmp);
	    			if (ctrs != null)
	    			{
	    				if (logger.isLoggable(Level.INFO))
	    				{
	    					logger.log(Level.INFO, "("+MessageEvent.formatCount(ctrs.total)
	    							+", "+MessageEvent.formatCount(ctrs.hi)
	    							+", "+MessageEvent.formatCount(ctrs.current)
	    							+", "+MessageEvent.formatCount(ctrs.maxProps)
	    							+"): "+tmp);
	    				}
	    			}
	    		}
	    		if (logger.isLoggable(Level.INFO))	    		{
	    			logger.log(Level.INFO, "MessageEvent statistics end");	
	    		}
	    	}
		}
    }

    /**
     * Update statistics for a new MessageEvent
     */
    protected void updateStatsNew(String key)
    {
		synchronized(_statisticsMap)
		{
			// Keyed by the stored code, whose string equals the key passed by both constructors.
			_statsKey = _eventCode.getCode();
			StatCtrs ctrs = _statisticsMap.get(_eventCode.getCode());
			if (ctrs != null)
				ctrs.addInstance();
			else
			{
				ctrs = new MessageEvent.StatCtrs();
				_statisticsMap.put(_eventCode.getCode(), ctrs);
			}
		}
    }
    
    /**
     * Finalize the MessageEvent - update any statistics
     *
     */
    @Override
	protected void finalize() 
	{
    	// Looks up the code the event was counted under, so an event changed by setMessageEventCode
    	// is subtracted from its original code's counters.
    	if (MessageEvent._captureStatistics)
    	{
			synchronized(_statisticsMap)
			{
				StatCtrs ctrs = _statisticsMap.get((_statsKey != null) ? _statsKey : _eventCode.getCode());
				if (ctrs != null)
					ctrs.removeInstance(this);
			}
    	}
	}
    
    /**
     * Get the message event code for this message event.  Note MessageEventCode objects
     * are required in order to access this object.
     * 
     * @return MessageEventCode object containing code associated with this message event.
     */
	public MessageEventCode getMessageEventCode() {
		
		return _eventCode;
		
	} // end getMessageEventCode

    /**
     * Get the message event code for this message event.  This string returned here
     * can be used as required.
     * 
     * @return String object containing code associated with this message event.
     */
	public String getMessageEventCodeString() {
		
		return (_eventCode == null) ? null : _eventCode.getCode();
		
	} // end getMessageEventCodeString

    /**
     * Returns true if this message's code equals the provided code.  Normally
     * this is used by the message processor to screen message events for a
     * given code.
     * 
     * @param requestedCode code to match the code in the message event against.
     * @return true if message event code matches requested code, false if not.
     */
	public boolean matches(MessageEventCode requestedCode)
	{
		// A null on either side never matches, not even null against null.
		if(_eventCode != null && requestedCode != null)
		{
			return requestedCode.equals(this._eventCode);
		}
		else // either received or given code is null
		{
			return false;
		} // end if/else		
	} // end matches

    /**
     * 
     * @param eventCode
     */
	public void setMessageEventCode(MessageEventCode eventCode) 
	{
		_eventCode = new MessageEventCode(eventCode.getCode());
		
	} // end setMessageEventCode
	
	public String getSourceID(){ return _sourceID; };
	public void setSourceID(String id){ _sourceID = id; };
	public String getDestinationID(){ return _destinationID; };
	public void setDestinationID(String id){ _destinationID = id; };
	
	/**
	 * The clone gets a fresh code and a shallow copy of the property map. Values are shared, but
	 * adding or removing properties on one event does not affect the other. This requires the map
	 * to be a Hashtable, and the clone counts as a new instance in the statistics.
	 */
	public MessageEvent getClone()
	{
		MessageEvent me = new MessageEvent(_eventCode);
		me.setDestinationID(this.getDestinationID());
		me.setSourceID(this.getSourceID());
		me.setPropertiesMap((Hashtable<String, Object>) ((Hashtable<String, Object>) getPropertiesMap()).clone());
		return me;
	}

	/**
	 * Example: 42 becomes "0000042". Values of seven or more characters are returned unchanged.
	 */
	private static String formatCount(int i)
	{
		String sCount = Integer.toString(i);
		// left pad to 7 characters
		if (sCount.length() < 7)
			sCount = "0000000".substring(0,7-sCount.length())+sCount;
		return sCount;
	}
	
	/**
	 * Properties appear in map iteration order, each followed by ", ", e.g. "properties: {a: 1,
	 * }".
	 */
	@SuppressWarnings("unchecked")
	public String toString()
	{
		StringBuilder buff = new StringBuilder();
		
		buff.append("eventCode: ").append(this.getMessageEventCode()).append(", ");
		buff.append("sourceID: ").append(this.getSourceID()).append(", ");
		buff.append("destinationID: ").append(this.getDestinationID()).append(", ");
		
		buff.append("properties: {");
		
		Map props = this.getPropertiesMap();
		if(props != null)
		{
			Set<Object> properties = (Set<Object>) props.keySet();
			
			Iterator<Object> pi = properties.iterator();
			
			while(pi.hasNext())
			{
				Object key = pi.next();
				Object value = props.get(key);
				
				buff.append(key).append(": ").append(value).append(", ");
			}
		}		
		
		buff.append("}");
		
		return buff.toString();
	}
}
