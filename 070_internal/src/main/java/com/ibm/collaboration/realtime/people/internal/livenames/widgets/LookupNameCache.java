package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import java.util.Collection;
import java.util.Hashtable;

/**
 * Process-wide map from lookup name to UnresolvedName. Hashtable synchronizes each call, and a
 * null key or value throws NullPointerException.
 */
public class LookupNameCache {

	// Hashtable's constructor argument how much initial capacity you want it to have. 
	// If you don't, it makes a default 11-capacity.
	
	private static LookupNameCache instance = new LookupNameCache();
	
	private final Hashtable<String, UnresolvedName> cache = new Hashtable<String, UnresolvedName>(350);
	
	
	public static LookupNameCache getInstance(){
		return instance;
	}
	
	public int getCount(){
		return instance.cache.size();
	}
	
	public boolean contains( String lookupName ){
		return cache.containsKey(lookupName);
	}
	
	/**
	 * Get an unresolved name.
	 * A null return value indicates no unresolved name exists.
	 * @param lookupName
	 * 			The name for which an unresolved name is wanted. 
	 * @return unresolvedName
	 */
	public UnresolvedName getUnresolvedName( String lookupName ){
		return cache.get( lookupName );
	}
	
	public void add( String lookupName, UnresolvedName name ){
		cache.put(lookupName, name);
	}
	
	public void remove( String lookupName ){
		cache.remove(lookupName);
	}
	/**
	 * This is a live view of the cache. Later adds and removes show through it.
	 */
	public Collection<UnresolvedName> getUnresolvedNames(){
		return cache.values();
	}
}
