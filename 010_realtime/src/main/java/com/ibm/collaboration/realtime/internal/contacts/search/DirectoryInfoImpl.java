package com.ibm.collaboration.realtime.internal.contacts.search;

import java.util.HashMap;
import java.util.Map;

public class DirectoryInfoImpl implements DirectoryInfoInternal
{
	/**
	 * The attributes of a directory info entry.
	 */
	private final Map attributes;
	
	/**
	 * Constructs an instance.
	 */
	public DirectoryInfoImpl()
	{
		super();
		// A HashMap, so null keys and values are accepted and iteration order is not defined.
		attributes = new HashMap();
	}
	
	/**
	 * Constructs an instance for the given attributes.
	 * 
	 * @param attributes the attributes
	 */
	public DirectoryInfoImpl(Map attributes)
	{
		super();
		// The given map is kept, not copied, so the caller's later changes show through. A null
		// map makes every method except hasAttributes throw.
		this.attributes = attributes;
	}

	/**
	 * @see com.ibm.collaboration.realtime.contacts.search.DirectoryInfo#get(java.lang.String)
	 */
	public Object get(String key)
	{
		return attributes.get(key);
	}

	/**
	 * @see com.ibm.collaboration.realtime.contacts.search.DirectoryInfo#put(java.lang.String, java.lang.Object)
	 */
	public void put(String key, Object value)
	{
		attributes.put(key, value);
	}

	/**
	 * @see com.ibm.collaboration.realtime.contacts.search.DirectoryInfo#remove(java.lang.String)
	 */
	public void remove(String key)
	{
		attributes.remove(key);
	}

	/**
	 * @see com.ibm.collaboration.realtime.contacts.search.DirectoryInfo#getAttributes()
	 */
	public Map getAttributes()
	{
		// Returns the backing map itself, so edits to it change this entry.
		return this.attributes;
	}

	/**
	 * @see com.ibm.collaboration.realtime.contacts.search.DirectoryInfo#getSize()
	 */
	public int getSize()
	{
		return this.attributes.size();
	}

	/**
	 * @see com.ibm.collaboration.realtime.contacts.search.DirectoryInfo#hasKey(java.lang.Object)
	 */
	public boolean hasKey(Object key)
	{
		return this.attributes.containsKey(key);
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.contacts.search.DirectoryInfo#hasAttributes()
	 */
	public boolean hasAttributes()
	{
		// Tolerates a null map and reports false in that case.
		boolean hasAttributes = false;
		if (this.attributes != null)
		{
			hasAttributes = this.attributes.size() > 0;
		}
		return hasAttributes;
	}

}
