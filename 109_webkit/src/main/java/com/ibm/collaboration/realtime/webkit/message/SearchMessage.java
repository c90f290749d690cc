package com.ibm.collaboration.realtime.webkit.message;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * The people that matched a directory search query.
 */
public interface SearchMessage extends JSONIsable {

	public String getQuery();

	public Person[] getMatches();
}
