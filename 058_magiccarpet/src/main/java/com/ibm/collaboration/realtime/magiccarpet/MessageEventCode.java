package com.ibm.collaboration.realtime.magiccarpet;

import java.util.Vector;

/**
 * A slash-separated hierarchical event code. Equality and hash code depend only on the code
 * string.
 */
public class MessageEventCode {
	private final String _code;
	
	public MessageEventCode(String code) {
		this._code = code;
	}

	public String getCode() {return _code;}
	
	/**
	 * Returns all the event codes in code hierarchy including
	 * this event code.
	 */
	public MessageEventCode[] getAllCodes() {
		int stopIndex = -1;
		Vector allCodes = new Vector();
		
		// Add the root element
		allCodes.add(new MessageEventCode("/"));
		
		// Each "/" adds the prefix before it. For example, "a/b/c" yields "/", "a", "a/b",
		// "a/b/c": root first, this code last.
		while ((stopIndex = _code.indexOf("/", (stopIndex==-1?0:stopIndex+1))) != -1)
			allCodes.add(new MessageEventCode(_code.substring(0, stopIndex)));
		
		// Add this MessageEventCode to the allCodes list
		allCodes.add(this);
		
		return 	(allCodes.size()==0
				? null
				: (MessageEventCode[])allCodes.toArray(new MessageEventCode[allCodes.size()]));
	}
	
	public boolean equals(Object o) {
		if (o instanceof MessageEventCode) {
			MessageEventCode other = (MessageEventCode)o;
			return _code.equals(other._code);
		}
		return false;
	}
	public int hashCode() {return _code.hashCode();}
	
	public String toString() {return _code;}
}
