/*
 * Reads a stored filter file into the given store with SAX. Start tags open an adaptive filter or
 * note the current corpus type and word count, and character data collects in one shared buffer.
 * End tags hand the noise words to the store and each word count to the open filter. A filter
 * reaches the store only when its closing tag is read.
 */
package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a filter store file, as written by BCSFilterStore.toXML, into a filter store: the noise
 * words and each adaptive filter with the word counts of its include and exclude corpus.
 */
public class BCSFilterStoreXMLParser extends DefaultHandler {

	private final BCSFilterStore store;
	/**
	 * The adaptive filter being read, or null outside one, so word elements outside an adaptive
	 * filter are dropped.
	 */
	private AdaptiveFilter filter;
	private String corpus;
	private String count;
	private StringBuffer text = new StringBuffer();

	public BCSFilterStoreXMLParser(BCSFilterStore aStore) {
		store = aStore;
	}

	public void parse(InputStream is) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, this);
		} catch (Exception e) {
			MagicCarpet.debugTrace(e.getMessage());
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// Cleared at every start tag, so at an end tag the buffer holds only the text since the
		// last start tag, which is the content of a leaf element such as word.
		text.setLength(0);
		if ("filter".equals(qName) && "adaptive".equals(atts.getValue("type"))) { //$NON-NLS-1$ //$NON-NLS-2$
			filter = new AdaptiveFilter(atts.getValue("key"), //$NON-NLS-1$
					Boolean.valueOf(atts.getValue("learning")).booleanValue(), //$NON-NLS-1$
					Boolean.valueOf(atts.getValue("enabled")).booleanValue()); //$NON-NLS-1$
		} else if ("corpus".equals(qName)) { //$NON-NLS-1$
			corpus = atts.getValue("type"); //$NON-NLS-1$
		} else if ("word".equals(qName)) { //$NON-NLS-1$
			count = atts.getValue("count"); //$NON-NLS-1$
		}
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		if ("noisewords".equals(qName)) { //$NON-NLS-1$
			store.setNoiseWords(text.toString());
		} else if ("word".equals(qName) && filter != null) { //$NON-NLS-1$
			// The count is read as a float and cut toward zero, so "2.7" gives 2. A count that
			// cannot be parsed throws out of the SAX read, which parse catches, so the read stops
			// with only the filters added so far.
			int value = (int) Float.parseFloat(count);
			// Any corpus type other than the exclude one, including none at all, counts as
			// include.
			if (AdaptiveFilter.TYPE_CORPUS_EXCLUDE.equals(corpus)) {
				filter.setExcludeWordValue(text.toString(), value);
			} else {
				filter.setIncludeWordValue(text.toString(), value);
			}
		} else if ("filter".equals(qName) && filter != null) { //$NON-NLS-1$
			store.addFilter(filter);
			filter = null;
		}
	}
}
