/*
 * Runs a quick-find query across all search services in parallel and merges their answers for a
 * widget. searchAll collects one directory service per community plus the services registered in
 * the hub. It schedules one SearchJob per service and a TimerJob, and listens to all of them.
 * done() converts, filters and appends each job's results to mergedResults, then posts a sorted
 * snapshot to the widget on the display thread. When the timer finishes, done() cancels any jobs
 * still running. searchLocal is the synchronous path over in-memory caches, and both paths sort
 * with compare(), which uses the type priorities loaded in the constructor.
 */
package com.ibm.collaboration.realtime.quickfind;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.services.QuickFindDirectoryService;
import com.ibm.collaboration.realtime.quickfind.services.SearchJob;
import com.ibm.collaboration.realtime.quickfind.services.TimerJob;
import com.ibm.collaboration.realtime.quickfind.strings.LogMessages;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class QuickFinder  implements IJobChangeListener, Comparator<QuickFindResult>{
	private static final String EXT_POINT = "com.ibm.collaboration.realtime.quickfind.quickFindResultTypes"; //$NON-NLS-1$

	protected QuickFindService[] registeredSearchServices;
	
	/**
	 * Results accepted for the current query; cleared by each searchAll and locked on itself,
	 * because done() runs on job threads while the UI runnable copies it.
	 */
	ArrayList<QuickFindResult> mergedResults = new ArrayList<QuickFindResult>();
	
	/**
	 * Deadline job of the latest searchAll; when it completes, done() cancels the search jobs that
	 * are still outstanding.
	 */
	TimerJob timer = null;
	/**
	 * Search jobs not yet finished. The list is synchronized because done() removes entries from
	 * job threads while cancel() may be copying it, and the search counts as done once it empties.
	 */
	List<SearchJob> runningJobs = Collections.synchronizedList(new ArrayList<SearchJob>());
	/**
	 * Set by searchAll and cleared only by cancel(); done() never resets it.
	 */
	private boolean searching = false;
	/**
	 * The widget, filter and query of the most recent searchAll; done() reads them for every job
	 * result it merges.
	 */
	private QuickFindWidget activeWidget = null;
	private QuickFindFilter activeFilter = null;
	private String query;
	/**
	 * Filled lazily by getNumOfServices and replaced on each searchAll.
	 */
	private QuickFindService[] services = null;

	/**
	 * Maps the Class.toString() form ("class " plus the name) to a sort priority; this is the key
	 * format compare() looks up.
	 */
	private Hashtable<String,Integer> supportedResultTypes = null;

    /**
     * Constant meaning that this job is searching for entities
     */
    public static final int SEARCHING = 0;
    
    /**
     * Constant meaning that this job has not started searching for entities
     */
    public static final int NOT_SEARCHING = -1;
    
    /**
     * Constant meaning that this job has completely searched for entities
     */
    public static final int DONE_SEARCHING = 1;
    
    /**
     * Moves to SEARCHING when a search starts and to DONE_SEARCHING in done().
     */
    private int searchState = NOT_SEARCHING;
    
	public QuickFinder(){
		// Built eagerly because compare() reads supportedResultTypes directly and never builds it
		// itself.
		getSupportedResultTypes();
	}
	

	/**
	 * Directory services come first, one per community, then hub services. Hub entries that are
	 * not QuickFindService leave null slots.
	 */
	public QuickFindService[] getServices() {
		List<CommunityInternal> communities = CommunityUtil.getAllCommunities();
		// Directory services are created fresh on every call, one per community.
		QuickFindService[] dirServices = new QuickFindService[communities.size()];
		int count = 0;
		for (CommunityInternal ci : communities) {
			dirServices[count++] = new QuickFindDirectoryService(ci);
		}
		// Example: 2 communities and 3 hub entries give 5 slots, with directory services at 0-1
		// and hub services at 2-4.
		Object[] tmpServices = ServiceHub.getServicesByType(QuickFindService.SVC_TYPE);
		
		if(tmpServices == null){
			// A null answer from the hub is treated as no hub services.
			tmpServices = new Object[0];
		}
		
		QuickFindService[] services = new QuickFindService[tmpServices.length];

		for(int i=0; i < tmpServices.length; i++){
			if(tmpServices[i] instanceof QuickFindService){
				services[i] = (QuickFindService) tmpServices[i];
			}
		}
		QuickFindService[] allServices = new QuickFindService[services.length + dirServices.length];

		if (dirServices.length > 0) {
			System.arraycopy(dirServices, 0, allServices, 0, dirServices.length);
		}
		if (services.length > 0) {
			if (dirServices.length > 0) {
				System.arraycopy(services, 0, allServices, dirServices.length, services.length);
			} else {
				System.arraycopy(services, 0, allServices, 0, services.length);
			}
		}
		
		return allServices;
	}
	
	public int getNumOfServices() {
		if (services == null) {
			// The list is built only on first use, so the count reflects the services seen then or
			// at the last searchAll.
			services = getServices();
		}
		return services.length;
	}
	
	/**
	 * @return an array of QuickFindCaches
	 */
	public QuickFindCache[] getLocalServices(){
		Object[] tmpServices = ServiceHub.getServicesByType(QuickFindCache.SVC_TYPE);
		
		if(tmpServices == null){
			// Returns null rather than an empty array when the hub has none; entries that are not
			// caches leave null slots.
			return null;
		}
		
		QuickFindCache[] services = new QuickFindCache[tmpServices.length];

		for(int i=0; i < tmpServices.length; i++){
			if(tmpServices[i] instanceof QuickFindCache){
				services[i] = (QuickFindCache) tmpServices[i];
			}
		}
		return services;
	}
	
	/**
	 * Searches all local caches using the search criteria
	 * @param criteria
	 * @return list of QuickFindResults
	 */
	public QuickFindResult[] searchLocal(QuickFindWidget widget, String criteria){
		return searchLocal(widget, criteria, DefaultFilter.getInstance());
	}
	
	/**
	 * Searches all local caches using the search criteria
	 * @param criteria
	 * @return list of QuickFindResults
	 */
	public QuickFindResult[] searchLocal(QuickFindWidget widget, String criteria, QuickFindFilter filter){
	    // Runs on the caller's thread. Each cache is searched in turn, and a result is kept only
	    // if its rank reaches the widget threshold and the filter accepts it.
	    searchState = SEARCHING;
		ArrayList<QuickFindResult> results = new ArrayList<QuickFindResult>();
		QuickFindCache[] localCaches = getLocalServices();
	
		// for each cache in the system
		for(int i=0; i < localCaches.length; i++){
			QuickFindResult[] cacheResults = localCaches[i].search(criteria);
	
			// if cache has results that pass the filter
			if(cacheResults != null){
				for(int j=0; j < cacheResults.length; j++){
					if(cacheResults[j].getServiceName() == null){
						// A result without a service name is credited to the cache that returned
						// it.
						cacheResults[j].setServiceName(localCaches[i].getName());
					}
					// passes filter criteria and passes the threshold 
					if(cacheResults[j].getRank() >= widget.getRankThreshold() && 
					        filter.isAllowable(cacheResults[j])){
					    
						results.add(cacheResults[j]);
					}
				}
			}
		}
		// Ordered by type priority, then by display text, through compare().
		return sort(results.toArray(new QuickFindResult[results.size()]));
	}
	
	public void searchAll(QuickFindWidget widget, String criteria){
		// DefaultFilter lets only person and group results reach the widget.
		searchAll(widget, criteria, DefaultFilter.getInstance());
	}

	public void searchAll(QuickFindWidget widget, String criteria, QuickFindFilter filter){
		
		// Starting a search discards the previous search's merged results.
		mergedResults.clear();
		activeWidget = widget;
		activeFilter = filter;
		query = criteria;
		services = getServices();
		setSearching(true);
	    searchState = SEARCHING;
		
		for (int i = 0; i < services.length; i++) {		
			SearchJob job = new SearchJob(services[i], query);
	        job.setPriority(Job.SHORT);
			// The listener is attached before scheduling, so even a job that finishes at once
			// still reaches done().
			job.addJobChangeListener(this);			
	        runningJobs.add(job);
	        job.schedule();
		} // end of for(int i = 0; i < services.length; i++)
		
		// The timer bounds how long the search waits: if it finishes first, done() cancels the
		// remaining jobs.
		timer = new TimerJob(activeWidget);
		timer.addJobChangeListener(this);
		timer.schedule();
	} // end of searchAll(String)	

	public void cancel() {
		if (isSearching()) {
			// The jobs are copied first because done() may remove entries concurrently. Detaching
			// each job keeps its later completion out of the merged results.
			SearchJob[] jobs = runningJobs.toArray(new SearchJob[0]);
			for (int i = 0; i < jobs.length; i++) {
				jobs[i].cancel();
				jobs[i].removeJobChangeListener(this);
				runningJobs.remove(jobs[i]);
			}
			timer.removeJobChangeListener(this);
			timer.cancel();
			setSearching(false);
		}
	}

	/**
	 * @param array of QuickFindResult objects to be sorted
	 * @return array of QuickFindResult objects sorted by result type priority, then by display text
	 */
	private QuickFindResult[] sort(QuickFindResult[] arrayToSort){

		// Sorts in place and returns the same array.
		Arrays.sort(arrayToSort, this);

		return arrayToSort;
	}
	private Integer getTypePriority(String type) {
		// Groups are fixed at 0 and persons at 1, so both sort ahead of other extension types,
		// which are numbered from 2.
		if (type.equals("com.ibm.collaboration.realtime.quickfind.QuickFindGroupResult")) {
			return new Integer(0);
		} else if (type.equals("com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult")) {
			return new Integer(1);
		} else {
			return null;
		}
	}
	
	public Hashtable<String,Integer> getSupportedResultTypes(){
		if(supportedResultTypes == null) {
			supportedResultTypes = new Hashtable<String,Integer>();
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(EXT_POINT);
			IExtension[] extensions = ep.getExtensions();
			// Starting at 2 keeps extension types after groups and persons, in registry order.
			// Example: types person, X, group, Y get 1, 2, 0, 3.
			int counter = 2;
	
			for(int i=0; i<extensions.length; i++){
				IExtension ext = extensions[i];
				IConfigurationElement[] ces = ext.getConfigurationElements();
	
				for(int j=0; j<ces.length; j++){
					
					if (getTypePriority(ces[j].getAttribute("class")) != null) {
						// The "class " prefix makes the key match Class.toString(), which
						// compare() uses for lookups.
						supportedResultTypes.put("class " + ces[j].getAttribute("class"), getTypePriority(ces[j].getAttribute("class")));
					} else {
						supportedResultTypes.put("class " + ces[j].getAttribute("class"), new Integer(counter++));
					}
				} // end of for
			} // end of for
		}
		return supportedResultTypes;
	}

	public boolean isSearching() {
		return searching;
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
	}

	public void aboutToRun(IJobChangeEvent arg0) {
	}


	public void awake(IJobChangeEvent arg0) {
	}

	public void done(IJobChangeEvent arg0) {
		if (arg0.getJob() instanceof SearchJob) {
			SearchJob job = null;
			job = (SearchJob) arg0.getJob();
			// Results are read only when the job returned the shared Status.OK_STATUS instance,
			// compared by identity. Cancelled or failed jobs are just removed from runningJobs
			// below.
			if (arg0.getResult() == Status.OK_STATUS) {
				QuickFindResult[] results = job.getSearchResults();
				if (results != null) {
		            for (int i = 0; i < results.length; i++) {
		            	QuickFindResult newResult = null;
		            	String quickFindResult = QuickFindResult.class.getName();
		            	
		            	// plain QuickFindResult objects are wrapped in the matching person or group result
		            	if (results[i].getClass().getName().equals(quickFindResult)) {
		            		if (results[i].getData() instanceof Person) {
		            			Person person = (Person) results[i].getData();
		            			if (person.isExternal())
		            				PeopleUtil.resetExternalToInternal(person, 0);
		                        // The label set by this constructor is replaced below. The new
		                        // label never carries the contact id.
		                        newResult = new QuickFindPersonResult(person);
		                        IPreferenceStore pref = QuickfindPlugin.getDefault().getPreferenceStore();
		        				String dispStr = null;
		        				StringBuffer sb = new StringBuffer (128);
		        				sb.append(person.getDisplayName());
		        				// The alternate text is the raw result's second string, shown only
		        				// when useAltPersonData is on and hideExtendedPersonInfo is off.
		        				// Example: display name D with alt text S becomes "D (S)".
		        				if (results[i].getResults().length > 1 && pref.getBoolean("useAltPersonData") && !pref.getBoolean("hideExtendedPersonInfo")) {
		    	        			String altInfo = results[i].getResults()[1];
		    	        			// Empty alt text is only logged at FINE, and the label stays
		    	        			// the bare display name.
		    	        			if (null == altInfo || altInfo.length() <= 0) {
		    	        			    if(QuickfindPlugin.getLogger().isLoggable(Level.FINE)){
		        		                    QuickfindPlugin.getLogger().log(Level.FINE,
		        		                            NLS.bind(LogMessages.noDescriptionOnPerson, person.getDisplayName()));
		    	        			    }
		        	        		} else {
		        	        			sb.append(" (");
		            					sb.append(altInfo);
		            					sb.append(")");
		        	        		}
		    	        		}
		    	        		dispStr = sb.toString();
		    	        		sb = null;
		        				newResult.setResults(new String [] {dispStr});
		            		} else if (results[i].getData() instanceof Group) {
		            			newResult = new QuickFindGroupResult((Group) results[i].getData());
		            		} else {
		            			// Plain results whose data is neither a person nor a group pass
		            			// through unchanged, as do results that are already a subclass.
		            			newResult = results[i];
		            		}
		            	} else {
		            		newResult = results[i];
		            	}

			            // Rank and data are checked on the raw result but the filter on the
			            // wrapped one, so DefaultFilter rejects plain results that were not
			            // wrapped.
			            if (results[i].getRank() >= activeWidget.getRankThreshold() && activeFilter.isAllowable(newResult) &&  results[i].getData() != null) {// data != null filters out results without data
			                if(newResult.getServiceName() == null){
			                	// A missing service name or search string is filled from the job
			                	// and the current query.
			                	newResult.setServiceName(job.getServiceName());
			                }
			                if (newResult.getSearchString()== null) {
			                	newResult.setSearchString(query);
			                }
			                synchronized (mergedResults) {
			                	mergedResults.add(newResult);
			                }
			            } // end of if
			        } // end of for
				} // end of if
			} else { // end of if
				IStatus status = arg0.getResult();
				if (status == Status.CANCEL_STATUS) {
					// nothing to do for a canceled search
				}
			} // end of else
			// When the last search job finishes, the timer is detached and cancelled and the
			// search is marked DONE_SEARCHING.
			runningJobs.remove(job);
			if (runningJobs.size() == 0) {
				if (timer != null) {
					timer.removeJobChangeListener(this);
					timer.cancel();
				}
                searchState = DONE_SEARCHING;
			}
		} else if (arg0.getJob() instanceof TimerJob) {
			// The timer ran out first: the remaining search jobs are cancelled and detached, so
			// none of their results get merged.
			SearchJob[] jobs = runningJobs.toArray(new SearchJob[0]);
			for (int i = 0; i < jobs.length; i++) {
				jobs[i].cancel();
				jobs[i].removeJobChangeListener(this);
				runningJobs.remove(jobs[i]);
			}
			searchState = DONE_SEARCHING;
		}

        // push the current merged results to the widget
		if (activeWidget != null) {
			// Every completion, the timer's included, posts a fresh sorted snapshot to the widget
			// on the UI thread, so results appear incrementally.
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					QuickFindResult[] results;
					synchronized (mergedResults) {
						// Copied under the lock and sorted outside it, so job threads adding
						// results are not blocked during the sort.
						results = mergedResults.toArray(new QuickFindResult[mergedResults.size()]);
					}
					results = sort(results);
					activeWidget.updateSearch(results);
				}
			});
		}
	} // end of done(IJobChangeEvent)

	public void running(IJobChangeEvent arg0) {		
	}

	public void scheduled(IJobChangeEvent arg0) {
	}

	public void sleeping(IJobChangeEvent arg0) {		
	}

	public int compare(QuickFindResult result1, QuickFindResult result2) {
		
		// Known types order by priority, and a known type precedes an unknown one. Equal or
		// both-unknown types fall back to a case-insensitive collation of the first display
		// string. Example: a group (0) against a person (1) returns negative.
		Integer index1 = supportedResultTypes.get(result1.getClass().toString());
		Integer index2 = supportedResultTypes.get(result2.getClass().toString());
		
		if(index1 != null && index2 != null && !index1.equals(index2)){
			return index1.compareTo(index2);
		}
		else if(index1 != null && index2 == null){
			return -1;
		}
		else if(index1 == null && index2 != null){
			return 1;
		}
		else{
	
			String[] str1Arr = result1.getResults();
			String[] str2Arr = result2.getResults();
	
			return OSUtils.getCollator().compare(str1Arr[0].toLowerCase(), str2Arr[0].toLowerCase());
		}
	}

	/**
	 * return if the current QuickFinder has running jobs
	 * @return
	 */
	public boolean hasRunningJobs() {
	    // True from searchAll until the last job finishes, the search is cancelled, or the timer
	    // expires.
	    if(runningJobs != null && runningJobs.size() > 0){
	        return true;
	    }
        else{
	        return false;
	    }
    }
	
	
	/**
	 * Returns the state of the search, which can be any one of the following:
	 * SEARCHING = 0;
	 * NOT_SEARCHING = -1;
	 * DONE_SEARCHING = 1;
	 *  
	 * @return
	 */
	public int getSearchState(){
	    // SEARCHING is set by searchAll and searchLocal; only done() sets DONE_SEARCHING.
	    return searchState;
	}
	
	/**
	 * The string of the query we are currently searching on.
	 * @return
	 */
	public String getQuery(){
	    // Set only by searchAll; searchLocal leaves it unchanged.
	    return query;
	}

}
