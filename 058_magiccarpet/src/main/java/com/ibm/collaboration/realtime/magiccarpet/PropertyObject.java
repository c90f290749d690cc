/*
 * Holds an optional keyed set of values in a Hashtable that is created on the first write or map
 * request, with capacity 10 by default.
 */
package com.ibm.collaboration.realtime.magiccarpet;

import java.util.Hashtable;
import java.util.Map;

public class PropertyObject<K>
{
	private Hashtable<K,Object>	_properties = null;

	public PropertyObject()
	{
	}
	
	/**
	 * A capacity of zero or less leaves the table uncreated until first use.
	 */
	public PropertyObject(int initialCapacity)
	{
		if (initialCapacity > 0) {
			_properties = new Hashtable<K,Object>(initialCapacity);
		}
	}
	
	public void setProperty(K key, Object value) {
		if (key == null) {
			return;
		}
		if (_properties == null) {
			_properties = new Hashtable<K,Object>(10);
		}
		// Hashtable rejects null values, so a null value removes the key instead.
		if (value == null) {
			_properties.remove(key);
		} else {
			_properties.put(key, value);
		}
	}

	public Object getProperty(K key) {
		if (key == null || _properties == null) {
			return null;
		}

		return _properties.get(key);
	}

	/**
	 * Returns the live internal table, not a copy.
	 */
	public Map<K,Object> getPropertiesMap()
	{
		if (_properties == null) {
			_properties = new Hashtable<K,Object>(10);
		}
		return _properties;
	}
	
	public void clearProperties()
	{
		if (_properties != null) {
			_properties.clear();
		}
	}
	
	public void setPropertiesMap( Map<K,?> propertiesmap )
	{
		if (_properties == null) {
			_properties = new Hashtable<K,Object>(10);
		}
		_properties.putAll(propertiesmap);
	}
}
