/*
 * Pairs a person with the time of the last chat with them, in milliseconds, and caches that time
 * as a Date that is rebuilt only after the time changes; two entries are equal when their persons
 * are equal.
 */
package com.ibm.collaboration.realtime.filter.recent;

import com.ibm.collaboration.realtime.people.Person;

import java.util.Date;

public class RecentContact {
	private Person person;
	private long lastChatTime;
	private Date date;
    /**
     * Set by both time setters so that the next getLastChatTimeAsDate call builds a fresh Date
     * instead of returning the cached one.
     */
    private boolean isDateStale;
	
	public RecentContact(Person person) {
		this.person = person;
	}
	
	public Person getPerson() {
		return person;
	}
	
	public void setPerson(Person person) {
		this.person = person;
	}
	
	public long getLastChatTime() {
		return lastChatTime;
	}
	
	public void setLastChatTime(long lastChatTime) {
		this.lastChatTime = lastChatTime;
		isDateStale = true;
	}
	
	public void updateLastChatTime() {
		lastChatTime = System.currentTimeMillis();
		isDateStale = true;
	}
	
	public boolean isPerson(Person p) {
		return person.equals(p);
	}
	
	public Date getLastChatTimeAsDate() {
	    /**
	     * Note: not thread-safe.
	     */
		if (date == null || isDateStale) {
			date = new Date(lastChatTime);
			isDateStale = false;
		}
		return date;
	}
	
	public String toString() {
		return (person != null) ? person.toString() : "null";
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof RecentContact) {
		    return getPerson().equals(((RecentContact)obj).getPerson());
		}
		return false;
	}

	public int hashCode() {
	    assert false : "hashCode not designed";
	    return 42; // any arbitrary constant will do
	}
}
