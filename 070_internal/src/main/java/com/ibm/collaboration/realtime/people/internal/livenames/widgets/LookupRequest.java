/*
 * Holds statistics for one tracked lookup: the names asked for before and after filtering, the
 * listeners involved, and the names that succeeded, failed or conflicted, which LookupAdapter
 * appends as events arrive. It can also report which unfiltered names were requested more than
 * once.
 */
package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LookupRequest {

	private String id;
	
	private final long creationTime;
	
	private final String[] unfilteredLookupNames;
	
	private String[] filteredLookupNames;
	
	private final LiveNameResolveListener[] resolveListeners;
	
	private final List<String> liveNameListenerNames = new ArrayList<String>();
	
	private final Vector<String> successfullLookups = new Vector<String>();
	
	private final Vector<String> failedLookups = new Vector<String>();
	
	private final Vector<String> conflictLookups = new Vector<String>();
	
	/**
	 * Shared counter behind the ids; the first request gets LR_0 and the next LR_1.
	 */
	private static int count = 0;
	
	public LookupRequest( String[] unfilteredNames, LiveNameResolveListener[] resolveListeners ) {
		this.creationTime = System.currentTimeMillis();
		this.unfilteredLookupNames = unfilteredNames;
		this.resolveListeners = resolveListeners;
		init();
	}
	
	/**
	 * For each resolve listener that is a LiveNameResolverImpl, records its live-name listeners as
	 * class name, @ and hashCode for display; other listener types add nothing.
	 */
	private void init() {
		id = "LR_"+count++;
		
		
		for( int i=0; i<resolveListeners.length; i++){
			LiveNameResolveListener listener = resolveListeners[i];
			if( listener instanceof LiveNameResolverImpl ){
				LiveNameResolverImpl impl = (LiveNameResolverImpl)listener;
				Object[] liveNameListeners = impl.getLiveNameListeners();
				for( int j=0; j<liveNameListeners.length; j++){
					Object obj = liveNameListeners[j];
					String str = obj.getClass().getName()+"@"+obj.hashCode();
					liveNameListenerNames.add(str);
				}
			}
		}
	}
	
	public long getCreationTime(){
		return creationTime;
	}
	
	public LiveNameResolveListener[] getLiveNameResolveListeners(){
		return resolveListeners;
	}
	
	public String getId(){
		return id;
	}
	
	public void addFailedName( String name ){
		failedLookups.add(name);
	}
	
	public void addConflictName( String name ){
		conflictLookups.add(name);
	}
	
	public void addSuccessfulName( String name ){
		successfullLookups.add(name);
	}
	
	public void setFilteredNames( String[] names ) {
		this.filteredLookupNames = names;
	}
	
	public String[] getFilteredLookupNames(){
		return filteredLookupNames;
	}
	
	public List<String> getSuccessFullLookups(){
		return successfullLookups;
	}
	
	public List<String> getFailedLookups(){
		return failedLookups;
	}
	
	public List<String> getConflictLookups(){
		return conflictLookups;
	}
	
	/**
	 * Counts the unfiltered names, duplicates included.
	 */
	public int getSize(){
		return unfilteredLookupNames.length;
	}
	
	public boolean containsDupes(){
		List<String> dupes = getDupes();
		if( dupes.size() > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks each unfiltered name against the whole array, so a repeated name is listed once per
	 * occurrence: for a, b, a the result is a, a.
	 */
	public List<String> getDupes(){
		List<String> dupes = new ArrayList<String>();
		for( String name : unfilteredLookupNames ){
			if( getCount(name) > 1){
				dupes.add(name);
			}
		}
		return dupes;
	}
	
	public int getCount( String name ){
		int count = 0;
		for( String nameStr : unfilteredLookupNames ){
			if( nameStr.equals(name)){
				count++;
			}
		}
		return count;
	}
	
	public List<String> getLiveNameListenerNames(){
		return liveNameListenerNames;
	}
}
