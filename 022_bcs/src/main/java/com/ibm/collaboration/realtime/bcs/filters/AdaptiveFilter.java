package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.bcs.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;
import com.ibm.jse.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Two-bucket Bayes filter: a message is scored against include and exclude word counts and passes
 * unless exclude scores strictly higher.
 */
public class AdaptiveFilter extends BCSFilter {
	public static final String TYPE_CORPUS_INCLUDE ="include";
	public static final String TYPE_CORPUS_EXCLUDE ="exclude";

	BayesBucket includeBucket;
	BayesBucket excludeBucket;
	
	boolean learning = true;
	boolean useChatText = false;
	int messagesClassified = 0;
	
	public AdaptiveFilter(String aFilterKey, boolean aLearning, boolean aEnabled) {
		super(aFilterKey, aEnabled);
		includeBucket = new BayesBucket(TYPE_CORPUS_INCLUDE);
		excludeBucket = new BayesBucket(TYPE_CORPUS_EXCLUDE);
		learning = aLearning;
	}
	
	public boolean checkValid( String message) {

		//Ok, in the magic that is bayes, we are scoring the passed message to determine if
		//it is classified into the include or the exclude buckets.  In this case, the include
		//wins for every tie.  If the message is equally distant between both, return true.
		message = message.toLowerCase();
		// The message was lowercased to match how addMessage stores words; while disabled or
		// learning, every message passes.
		if (isEnabled() ) {
			if (learning) {
				MagicCarpet.debugTrace(LogMessages.logFilterInLearning);
				return true;
			}
			else {
				// classifyMessage always returns one of the two buckets; a message with a word
				// unknown to both scores 0 against 0 and passes.
				if (includeBucket.equals(classifyMessage(message))) {
					return true;
				}
				else if (excludeBucket.equals(classifyMessage(message))) {
					return false;
				}
				else {
					return true;
				}
			}
		}
		else {
			return true;
		}
}
	
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("\t<filter type=\"adaptive\" enabled=\"" + isEnabled() + "\" key=\"" + XMLUtil.escapeXML(getFilterKey()) + "\" learning=\"" + isLearning() + "\">" +"\n");
		sb.append(includeBucket.getXML());
		sb.append(excludeBucket.getXML());
		sb.append("\t</filter>\n");
		return sb.toString();
	}
	
	public boolean isLearning() {
		return learning;
	}

	public void setLearning(boolean aLearning) {
		learning = aLearning;
	}
	
	public void addToIncludeBucket(String aMessage) {
		includeBucket.addMessage(aMessage);
	}

	public void setIncludeWordValue(String aWord, int aCount) {
		includeBucket.setCorpusWordValue(aWord, aCount);
	}

	public void addToExcludeBucket(String aMessage) {
		excludeBucket.addMessage(aMessage);
	}

	public void setExcludeWordValue(String aWord, int aCount) {
		excludeBucket.setCorpusWordValue(aWord, aCount);
	}

	/**
	 * Score is the product of word frequencies times the bucket's share of all words. With the
	 * main data (include 33 words, ibm and notes 11 each; exclude 2 words), "ibm notes" scores
	 * (11/33)^2 * 33/35, about 0.105, for include and 0 for exclude.
	 */
	private BayesBucket classifyMessage( String aMessage) {
		float num = 0.00f;
		float denom = 0.00f;
		float a = 0.00f;
		float b = 0.00f;
		BayesBucket bucket = null;
		
		
		num = includeBucket.getTotalWords();
		denom = getGrandTotal();
		a = includeBucket.getBayesValue(aMessage) * (num / denom);

		num = excludeBucket.getTotalWords();
		denom = getGrandTotal();
		b = excludeBucket.getBayesValue(aMessage) * (num / denom);
		
		MagicCarpet.debugTrace (LogMessages.logFilterExclude +  b );
		MagicCarpet.debugTrace (LogMessages.logFilterInclude +  a );

		//Include takes the ties....
		if (b > a) {
			// Only a strictly higher exclude score selects exclude; ties go to include, and so do
			// the NaN scores from 0/0 when both buckets are empty.
			bucket = excludeBucket;
		}
		else {
			bucket = includeBucket; 
		}
		
		return bucket;
	}

	private float getGrandTotal() {
		return (includeBucket.getTotalWords() + excludeBucket.getTotalWords());
	}

	public class BayesBucket {
		String name = null;
		float totalWords = 0;
		HashMap wordsHash = null;
	

		/**
		 * Construct a bucket with a specific name that should be one of the 
		 * public static final Strings defined in this class.
		 * 
		 * @param aName - the name of the bucket
		 */
		public BayesBucket(String aName) {
			super();
			name = aName;
			totalWords = 0.00f;
			wordsHash = new HashMap();
		}
		
		/**
		 * addMessage this bucket will perform the math to score the message placing each of the 
		 * words and the number of occurences into the hash table.  All of the words
		 * are stored in lowercase form. 
		 * 
		 * @param aMessage to base the value on.
		 */
		public void addMessage(String aMessage) {
			// Tokens are split on whitespace and counted with repeats: "ibm ibm notes" adds 3 to
			// totalWords, 2 to ibm and 1 to notes.
			StringTokenizer st = new StringTokenizer(aMessage.toLowerCase());
			String word = null;
			totalWords = totalWords + st.countTokens();

			while (st.hasMoreTokens()) {
				word = st.nextToken();
			
				if (!wordsHash.containsKey(word)) {
					//set to an initial value of 1
					wordsHash.put(word,new Integer (1));
				}
				else {
					//set to an increment of this one...
					int value = ((Integer)wordsHash.get(word)).intValue() + 1;
					wordsHash.put(word,new Integer(value));
				}
			}
			MagicCarpet.debugTrace("Filter> +[" + name +"]@[" + getFilterKey() +"] " + aMessage);
		}

		/**
		 * setCorpusWordValue this bucket will add a specified word to the wordsHash table and add its
		 * occurences to the total.  This is used for Corpus lines of the form word 50 which means add to the bucket
		 * the corpus word and seed the occurence count with 50.
		 * 
		 * @param aWord the word 
		 * @param aValue the number of occurrences of the word.
		 */
		public void setCorpusWordValue(String aWord, int aValue) {
			// Replaces any earlier count and adds aValue to totalWords less the count replaced; the
			// word is stored as given, so only lowercase corpus words can match lowercased
			// messages.
			Integer old = (Integer) wordsHash.put(aWord,new Integer (aValue));
			totalWords = totalWords + aValue - (old == null ? 0 : old.intValue());
		} 
		
		public float getBayesValue(String aMessage) {
			float wordProb;
			float denom;
			float lastProb = 1;
			String word = null;
			
			denom = totalWords;

			// No smoothing: an empty message or any unseen word gives 0, and long messages can
			// underflow the float product to 0.
			StringTokenizer st = new StringTokenizer(aMessage);
		
			if (st.countTokens() == 0) return 0.0f;

			while (st.hasMoreTokens()) {
				word = st.nextToken();
			
				if (!wordsHash.containsKey(word)) return 0.0f;
				
				lastProb = lastProb * (((Integer)wordsHash.get(word)).intValue()/denom);
				MagicCarpet.debugTrace(name  + " [" + word +"]: " + lastProb);
			}
			return lastProb;
		}
			
		public float getTotalWords() {
			return totalWords;
		}
			
		public String getXML() {
			StringBuffer sb = new StringBuffer();
			sb.append("\t\t<corpus type=\"" + name +"\">\n");			
			for (Iterator iter = wordsHash.keySet().iterator(); iter.hasNext();) {
				String element = (String) iter.next();
				sb.append("\t\t\t<word count=\"" + wordsHash.get(element) +"\">");
				sb.append(XMLUtil.escapeXML(element));
				sb.append("</word>\n");				
			}
			
			sb.append("\t\t</corpus>\n");

			return sb.toString();
		}
		
		public String toString() { 
			return this.name;
		}
	}
	
	/**
	 * 
	 * The main is used for debugging the filter itself.  Some sample
	 * processing has been done here.
	 * 
	 * @param args calling parameters.  None required here.
	 */
	public static void main(String[] args) {
		AdaptiveFilter filter = new AdaptiveFilter("FILTER_KEY",true, true);
		
		filter.addToExcludeBucket("db2 websphere");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");
		filter.addToIncludeBucket("ibm notes tivoli");

		MagicCarpet.debugTrace(filter.toXML());

	}

}
