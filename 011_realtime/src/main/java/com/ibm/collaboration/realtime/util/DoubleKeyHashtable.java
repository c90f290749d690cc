/*
 * Maps a pair of keys to a value by storing, under each first key, an inner Hashtable keyed by the
 * second key. put creates an inner table on first use, and remove drops an inner table once it is
 * empty, so the outer table holds only first keys that still have values. Every lookup casts the
 * outer value to Hashtable and treats a ClassCastException as "not found".
 */
package com.ibm.collaboration.realtime.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Hashtable class that uses two keys instead of one. The implementation uses
 * nested Hashtables.
 */
public class DoubleKeyHashtable {
	private final Hashtable _outerHashtable;
	/**
	 * These defaults are used for every inner table unless a constructor sets them, and those
	 * constructors also pass them to the outer table.
	 */
	private int _initialCapacity = 10;
	private float _loadFactor = (float) 0.75;

	public DoubleKeyHashtable() {
		_outerHashtable = new Hashtable();
	}

	public DoubleKeyHashtable(int initialCapacity)
			throws IllegalArgumentException {
		_outerHashtable = new Hashtable(initialCapacity);
		_initialCapacity = initialCapacity;
	}

	public DoubleKeyHashtable(int initialCapacity, float loadFactor)
			throws IllegalArgumentException {
		_outerHashtable = new Hashtable(initialCapacity, loadFactor);
		_initialCapacity = initialCapacity;
		_loadFactor = loadFactor;
	}

	public int size() {
		if (_outerHashtable.size() == 0)
			return 0;
		// Counts stored values, not first keys: for example, key A with 2 subkeys and key B with 1
		// gives 3.
		int retSize = 0;
		Enumeration notEnum = _outerHashtable.keys();
		while (notEnum.hasMoreElements()) {
			Object key = notEnum.nextElement();
			try {
				retSize = retSize
						+ ((Hashtable) _outerHashtable.get(key)).size();
			} catch (ClassCastException e) {
				// An outer value that is not a Hashtable is dropped and not counted.
				_outerHashtable.remove(key);
				continue;
			}
		}
		return retSize;
	}

	public boolean isEmpty() {
		// Checking only the outer table is enough because remove deletes each inner table as soon
		// as it empties.
		return _outerHashtable.isEmpty();
	}

	public boolean containsKey(Object key, Object subKey) {
		try {
			Hashtable hashTable = (Hashtable) _outerHashtable.get(key);
			if (hashTable != null && hashTable.containsKey(subKey))
				return true;
		} catch (ClassCastException e) {
		}
		return false;
	}

	public boolean containsValue(Object arg0) {
		return false;
	}

	/**
	 * Returns the inner table object itself, or null, so changes made to it show up in this map.
	 */
	public Hashtable get(Object key) {
		try {
			return (Hashtable) _outerHashtable.get(key);
		} catch (ClassCastException e) {
		}
		return null;
	}

	public Object get(Object key, Object subKey) {
		try {
			Hashtable hashTable = (Hashtable) _outerHashtable.get(key);
			if (hashTable == null)
				return null;

			return hashTable.get(subKey);
		} catch (ClassCastException e) {
		}
		return null;
	}

	public Object put(Object key, Object subKey, Object value)
			throws NullPointerException {
		try {
			// Nulls are rejected before any inner table is created, so a rejected put leaves no
			// empty inner table behind.
			if (key == null || subKey == null || value == null)
				throw new NullPointerException();

			Hashtable hashTable = (Hashtable) _outerHashtable.get(key);
			if (hashTable == null) {
				hashTable = new Hashtable(_initialCapacity, _loadFactor);
				_outerHashtable.put(key, hashTable);
			}
			// Returns the value previously stored under this key pair, or null if there was none.
			return hashTable.put(subKey, value);
		} catch (ClassCastException e) {
		}
		return null;
	}

	public Object remove(Object key, Object subKey) {
		try {
			Hashtable hashTable = (Hashtable) _outerHashtable.get(key);
			if (hashTable == null)
				return null;

			final Object returnValue = hashTable.remove(subKey);
			// Dropping the emptied inner table keeps isEmpty and keys limited to first keys that
			// still hold values.
			if (hashTable.isEmpty()) {
				_outerHashtable.remove(key);
			}
			return returnValue;
		} catch (ClassCastException e) {
		}
		return null;
	}

	public void clear() {
		_outerHashtable.clear();
	}

	/**
	 * Get an Enumeration of the first key
	 * 
	 * @return Enumeration of the first key
	 */
	public Enumeration keys() {
		return _outerHashtable.keys();
	}
}
