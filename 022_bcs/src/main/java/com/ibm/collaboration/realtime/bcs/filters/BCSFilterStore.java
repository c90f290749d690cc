package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.strings.LogMessages;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * 
 * A store for a set of filters that are associated with an
 * application message and a community for which it belongs to. Each of the filters
 * are individually stored in a set.  If no filter is found then the message 
 * is considered valid. Filters may be added and removed dynamically during the
 * lifetime of an application.
 * 
 *	[Key] [<PODMASGLOB,POD1> the filter is specific to the transaction and community]
 *	[Key] [<PODMASGLOB,ALL_COMMUNITIES> the filter is specific to the transaction]
 *	[Key] [<ALL_APPLICATIONS,ALL_COMMUNITIES> the filter is a catch all filter]
 *
 *	The filters are ranked by order the first being the lowest level specific 
 *  filter and the last being the highest level catch all filter.  
 *	
 */
public class BCSFilterStore {
	public static final String SEP ="/";
	public static final String MEK_ACTION = "action";
	public static final String MEK_ADAPTIVE_INCLUDE = "adaptiveFilterInclude";
	public static final String MEK_ADAPTIVE_EXCLUDE = "adaptiveFilterExclude";

	/**
	 * Keys are application and community queue names joined by SEP; addFilter and removeFilter map
	 * null names to Messages.all_applications and Messages.all_communities, getFilter does not.
	 */
	HashMap filterHash = new HashMap(2);
	String noiseWordsList = null;
	String noiseWordsPatternTemplate = null;
	Pattern noiseWordsPattern = null;
	Pattern punctuationPattern = Pattern.compile("\\W");
	
	public BCSFilterStore() {
		super();
		// Compiles the default list so noiseWordsList and noiseWordsPattern are set before any XML
		// is loaded.
		setDefaultNoiseWords();
	}

	public void loadFromXMLFile(String aFileName) {
		File aFile = new File(aFileName);
		
		// A missing file leaves the store unchanged; an existing but unreadable file is only
		// logged as well.
		if (!aFile.exists()) {
			MagicCarpet.debugTrace(LogMessages.logCannotFind + aFileName);
			return;
		}
		
		try {
			FileInputStream is =  new FileInputStream (aFile);		
			new BCSFilterStoreXMLParser(this).parse(	is);		

		}
		catch (FileNotFoundException fe) {
			MagicCarpet.debugTrace( fe.getMessage() );
		}
		
	}
	
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>\n<filterstore>\n");

		sb.append("\t<noisewords>");
		sb.append(noiseWordsList);
		sb.append("</noisewords>\n");
		
		for (Iterator iterator = filterHash.values().iterator(); iterator.hasNext();) {
			BCSFilter filter = (BCSFilter) iterator.next();
			sb.append(filter.toXML());
		}
		sb.append("</filterstore>\n");
		return sb.toString();
	}
	/**
	 * A filter store instance consists of a set of filters. A filter could exist for 
	 * a APPLICATION/COMMUNITY combination or may exist for a ALL APPLICATIONS/COMMUNITY 
	 * combination or a APPLICATION/ALL COMMUNITIES for combination or some other like
	 * combination. When more than one filter exists that covers a blast, the one that is used 
	 * is the most specific one.
	 *  
	 *  Noise words are a comma separated list of words that are to be filtered.
	 *
	 *	This method will regular expression compile the passed in noise words making it easy to exclude those words from 
	 *  other filters.   
	 * 
	 * @param aSetOfNoise
	 */
	public void setNoiseWords(String aSetOfNoise) {
		noiseWordsList = aSetOfNoise;
		noiseWordsPatternTemplate = "";

		StringTokenizer st = new StringTokenizer(aSetOfNoise,",");
		
		while (st.hasMoreTokens()) {
			// Words are not regex-quoted and whitespace around commas is kept; "a,the" gives
			// (\b)a(\b)|(\b)the(\b). An empty list compiles to a pattern matching the empty
			// string.
			noiseWordsPatternTemplate= noiseWordsPatternTemplate + "(\\b)"+ st.nextToken().toLowerCase()	+ "(\\b)";
			if (st.hasMoreTokens()) {
				noiseWordsPatternTemplate = noiseWordsPatternTemplate +"|";
			}
		}

		noiseWordsPattern = Pattern.compile(noiseWordsPatternTemplate,Pattern.CASE_INSENSITIVE);
	}
	
	protected String removePuncuation(String aString) {
		// Every non-word character becomes a space, then runs collapse: "Hello, world!!" becomes
		// "Hello world".
		return punctuationPattern.matcher(aString).replaceAll(" ").replaceAll("\\s+"," ").trim();
	}

	/**
	 * Returns the input unchanged; the compiled noise pattern is not applied here.
	 */
	public String removeNoiseWords(String aString) {
		//Noise words are currently left in place.
		return aString;
	}
	
	public void addFilter(BCSFilter aFilter) {
		// Uses the filter's own key and replaces any filter already stored under it.
		filterHash.put(aFilter.getFilterKey(), aFilter);
	}
	
	public void addFilter(String anApplicationQueue, String aCommunityQueue) {
		addFilter(anApplicationQueue,aCommunityQueue, null);
	}

	public void addFilter(String anApplicationQueue, String aCommunityQueue, BCSFilter aFilter) {
		anApplicationQueue = (anApplicationQueue != null ? anApplicationQueue : Messages.all_applications);
		aCommunityQueue = (aCommunityQueue != null ? aCommunityQueue : Messages.all_communities);
		String key =  anApplicationQueue + SEP + aCommunityQueue;
		
		// A default filter is adaptive, learning and enabled, so it passes every message until
		// learning is switched off.
		BCSFilter filter = (aFilter != null ? aFilter : new AdaptiveFilter(key,true, true)); 
		filterHash.put(key, filter );
	}
	
	public void removeFilter(String anApplicationQueue, String aCommunityQueue) {
		anApplicationQueue = (anApplicationQueue != null ? anApplicationQueue : Messages.all_applications);
		aCommunityQueue = (aCommunityQueue != null ? aCommunityQueue : Messages.all_communities);

		String key =  anApplicationQueue + SEP + aCommunityQueue;
		filterHash.remove(key);
	}
	
	/**
	 * 
	 * Find the filter that matches the community queue name and 
	 * the application queue name of the broadcast.   A filter can be found for 
	 * a specific application/community queue key, or all applications,
	 * all communities or both all applications and all communities.
	 * 
	 * @param aBroadcast The broadcast to find the filter for.
	 * @return {@link BCSFilter} 
	 */
	public BCSFilter findFilter(BCSBroadcast aBroadcast) {
		return findFilter(aBroadcast.getApplicationQueue(), aBroadcast.getCommunityQueue());
	}

	/**
	 * 
	 * Return the filter found using the specified key
	 * 
	 * @param anApplication the application queue name.
	 * @param aCommunity the community queue name.
	 * 
	 * @return {@link BCSFilter} 
	 */
	public BCSFilter getFilter(String anApplication, String aCommunity ) {
		// No null substitution or fallback; only the exact key is looked up.
		String key =  anApplication + SEP + aCommunity;
	 	return (BCSFilter) filterHash.get(key);
	}

	/**
	 * Find the filter that matches the community queue name and the application queue name.   A filter can be found for 
	 * a specific application/community queue key, or all applications, all communities
	 * or both all applications and all communities.
	 * 
	 * @param anApplicationQueue The application queue name.
	 * @param aCommunityQueue The community queue name.
	 * @return {@link BCSFilter}, or null if no filter matches.
	 */
	public BCSFilter findFilter(String anApplicationQueue, String aCommunityQueue) {
		// Lookup order is exact key, all applications for this community, this application for all
		// communities, then the catch-all. A filter for all applications in comm1 beats one for
		// app1 in all communities.
		String specificKey = anApplicationQueue + SEP + aCommunityQueue;
		String specificApplicationKey = Messages.all_applications + SEP + aCommunityQueue;
		String specificCommunityKey = anApplicationQueue + SEP + Messages.all_communities;
		String allKey = Messages.all_applications + SEP + Messages.all_communities;


		if (filterHash.get(specificKey) != null) {
			return (BCSFilter) filterHash.get(specificKey);
		}
		if (filterHash.get(specificApplicationKey) != null) {
			return (BCSFilter) filterHash.get(specificApplicationKey);
		}
		if (filterHash.get(specificCommunityKey) != null) {
			return (BCSFilter) filterHash.get(specificCommunityKey);
		}
		if (filterHash.get(allKey) != null) {
			return (BCSFilter) filterHash.get(allKey);
		}
		
		return null;	// No filters found.
	}

	public boolean checkValid(BCSBroadcast aBroadcast) {
		//Find the filter for this message.
		BCSFilter filter = findFilter(aBroadcast.getApplicationQueue(), aBroadcast.getCommunityQueue());
		
		if ( filter == null) return true;
		
		// Punctuation stays attached, so "notes," and "notes" are different words to the filter.
		return filter.checkValid(removeNoiseWords(aBroadcast.getBlast().toLowerCase()));
	}

	public Set getFilterKeySet() {
		// This is the map's live key view; removing a key from it removes the filter.
		return filterHash.keySet();
	}

	public static String getApplicationFromKey(String aKey) {
		StringTokenizer st = new StringTokenizer(aKey,"/");	
		return st.nextToken();	
	}
	
	/**
	 * "app1/comm1" gives "comm1"; any third part is ignored, and a key without "/" throws
	 * NoSuchElementException.
	 */
	public static String getCommunityFromKey(String aKey) {
		StringTokenizer st = new StringTokenizer(aKey,"/");	
		st.nextToken();	
		return st.nextToken();
	}
	/**
	 * 
	 * The main is only used for debugging of filter store parsing etc.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		BCSFilterStore store = new BCSFilterStore();
		
		// If this file is absent the store holds no filters, so all three checks below print true.
		store.loadFromXMLFile("d:\\tmp\\filterstore.xml");
		MagicCarpet.debugTrace(store.toXML());
		String app = "app1";
		String comm = "comm1";
		String msg = "this is not a test message";
		
		BCSBroadcast b = new BCSBroadcast();
		b.setApplicationQueue(app);
		b.setCommunityQueue(comm);
		b.setBlast(msg);
		
		MagicCarpet.debugTrace(app + SEP + comm + " [" +  store.checkValid(b) + "] " + msg);

		String app2 = "app2";
		String comm2 = "comm2";
		String msg2 = "this is not a test message";
		
		b.setApplicationQueue(app2);
		b.setCommunityQueue(comm2);
		b.setBlast(msg2);

		MagicCarpet.debugTrace(app2 + SEP + comm2 + " [" +  store.checkValid(b) + "] " + msg2);
		
		String app3 = "app3";
		String comm3 = "comm3";
		String msg3 = "this is not a test message";
	
		b.setApplicationQueue(app3);
		b.setCommunityQueue(comm3);
		b.setBlast(msg3);
		
		MagicCarpet.debugTrace(app3 + SEP + comm3 + " [" +  store.checkValid(b) + "] " + msg3);

	}

	private void setDefaultNoiseWords() {
		setNoiseWords(
				   "i,need,help,please,"+
				   "should,is,a,all,also,and,any,are,ask,but,can,did,etc,"+
				   "for,from,had,has,have,her,him,his,its,may,not,off,our,out,she,"+
				   "the,this,yes,yet,you,with,your,that,area,person,subject,date,hello,"+
				   "been,being,was,were,does,doing,done,having,goes,going,gone,went,could,will,would");

	}
}
