/*
 * Holds a registry's entries in a map keyed by identifier and loads them lazily. The first access
 * through getEntries runs loadRegistry, which gets a loader for this registry from
 * RegistryLoaderFactory and calls load. The loading flag lets calls made while that load runs
 * reach the map without starting another load. The initialized flag records whether loading
 * succeeded.
 */
package com.ibm.esupport.service.registry;

import com.ibm.esupport.client.registry.IModelRegistry;
import com.ibm.esupport.client.registry.IRegistryIdentifier;
import com.ibm.esupport.client.registry.RegistryLoaderFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class ModelRegistry implements IModelRegistry {

	private Map entries = new HashMap();
	protected boolean initialized = false;
	protected boolean loading = false;
	
	public boolean add(IRegistryIdentifier id, Object data){
		getEntries().put(id, data);
		return true;
	}
	
	/**
	 * This method, checkInitialized and loadRegistry are all synchronized on this registry. Java
	 * monitors are re-entrant, so a load running on this thread can call back in without blocking.
	 */
	protected synchronized Map getEntries(){
		if (!loading) {
			checkInitialized();
		}
		return entries;
	}
	
	public int getSize(){
		return getEntries().size();
	}
	
	public boolean contains(IRegistryIdentifier rId) {
		return getEntries().containsKey(rId);
	}
	
	public String toString(){
		String newLine = System.getProperty("line.separator");
		StringBuffer toString = new StringBuffer();
		toString.append(newLine);
		toString.append(this.getClass().getName());
		toString.append(":");
		toString.append(super.toString());
		toString.append(newLine);
		Iterator it = getEntries().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			toString.append("\t");
			toString.append(entry.getKey());
			toString.append(" = [");
			toString.append(entry.getValue());
			toString.append("]");
			toString.append(newLine);
		}
		return toString.toString();
	}
	/**
	 * Checks if this registry has been initialized ie loaded
	 */
	protected synchronized void checkInitialized() {
		if (!initialized) {
			// A failed load leaves initialized false, so the next access tries the load again.
			initialized = loadRegistry();
		}
	}
	/**
	 * Loads model entries.
	 * @return success of load operation
	 */
	protected synchronized boolean loadRegistry() {
		loading = true;
		boolean ok = RegistryLoaderFactory.createRegistryLoader(this).load();
		loading = false;
		return ok;
	}
	
}
