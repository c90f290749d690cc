package com.ibm.collaboration.realtime.filteredbuddies;

import java.util.HashMap;

/**
 * Subclasses provide getDisplayText and compareTo. The data map carries extra per-key values.
 */
public abstract class SortableKeyImpl implements SortableKey {

	protected Object sortableData;
	private HashMap<String, Object> dataMap;
	
	public SortableKeyImpl(Object sortableData) {
		this.sortableData = sortableData;
	}

	public Object getSortableData() {
		return sortableData;
	}

	public void setSortableData(Object sortableData) {
		this.sortableData = sortableData;
	}	

	/**
	 * 
	 * 
	 * Get text for concat fields to be shown in table.  
	 *
	 */
	public abstract String getDisplayText();

	
	/**
	 * 
	 * 
	 * Get text for concat fields to be shown in the tooltip when a table row is hovered over.
	 * By default uses getDisplayText... could be overridden. 
	 */	
	public String getHoverText() {
		return getDisplayText();
	}
	
	/**
	 * A null key is ignored. A null value is stored as is.
	 */
	public void setData(String key,Object data)	{
		if (key != null) {
			getDataMap().put(key, data);
		}
	}

	/**
	 * Returns null for a key that was never set or was removed.
	 */
	public Object getData(String key) {
		return getDataMap().get(key);
	}

	public Object removeData(String key) {
		return getDataMap().remove(key);
	}

	/**
	 * Created only on first use, so keys that never hold extra data allocate no map.
	 */
	private HashMap<String, Object> getDataMap() { 
	   if (dataMap == null) {
		   dataMap = new HashMap<String, Object>();
	   }
		
	   return dataMap;
	}
	
	
}
