package com.ibm.collaboration.realtime.quickfind;

/**
 * The QuickFindCache interface represents an in-memory data structure
 * which facilitates the local search of entities in the system.
 */
public interface QuickFindCache {
	/**
	 * Service hub key under which QuickFinder.getLocalServices looks up every registered cache.
	 */
	public static final String SVC_TYPE = QuickFindCache.class.getName();

	/**
	 * Takes in a search string and looks in its in-memory data structure.
	 * @param searchString
	 * @return an array of QuickFindResult objects
	 */
	public QuickFindResult[] search(String searchString);
	
	/**
	 * @return the name of the cache
	 */
	public String getName();
}
