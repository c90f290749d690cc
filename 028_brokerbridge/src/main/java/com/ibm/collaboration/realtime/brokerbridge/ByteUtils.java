package com.ibm.collaboration.realtime.brokerbridge;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Project - com.ibm.collaboration.realtime.brokerbridge
 * File    - ByteUtils.java
 *
 * Encapsulation of utility functions useful for byte arrays
 */

public class ByteUtils {

	/**
	 * Static utility routine that takes a byte array specifying a collection of name & value pairs
	 * and converting into a list of name-value pairs in a map that may be accessed by name
	 * 
	 * @param nvPairsList = byte array that used for conversion
	 * @return a new map that contains the name/value pairs in the byte input array
	 */
	static public Map ByteArrayToNVPairs(byte[] nvPairsList) {
		Map mp  = new Properties();
		
		// Decoded with the platform default charset.
		String pairsList = new String(nvPairsList);
		
		// StringTokenizer skips empty fields, and values must not contain commas. For example,
		// "a,,b,c" parses as a=b and c="".
		StringTokenizer st = new StringTokenizer(pairsList, ",");
		
		while ( st.hasMoreTokens() ) {
			String name  = st.nextToken();
			String value ="";
			
			// With an odd token count, the last name gets an empty value.
			if ( st.hasMoreTokens() ) value = st.nextToken(); 
			
			mp.put(name, value);
		}
		
		return mp;
	}

	
	/**
	 * Static utility routine that takes a name-value pair list and converts it into the
	 * byte array representation required by the broker
	 * 
	 * Format is <name>,<value>,...<name>,<value>
	 * 
	 * @param nvPairsList = name-value pair list / map used to make byte array
	 * @return a byte array that has the same name-value pair structure as the input parameter
	 */
	static public byte[] NVpairsToByteArray(Map nvPairsList) {
		// An empty map leaves result null and yields an empty byte array.
		String result=null;
		
		Iterator it = nvPairsList.keySet().iterator();
		while ( it.hasNext() ) {
			Object   key = it.next();
			Object value = nvPairsList.get(key);
			// For example, {a=1, b=2} gives "a,1,b,2" in the map's iteration order.
			result = ((result==null)?"":result+",") + key + "," + value;
		}	
		return (result==null) ? new byte[0] : result.getBytes();
	}

}
