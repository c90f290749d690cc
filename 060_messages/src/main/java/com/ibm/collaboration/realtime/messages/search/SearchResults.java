package com.ibm.collaboration.realtime.messages.search;

import java.util.HashMap;
import java.util.Map;

/**
 * SearchResults gives typed access to one person entry of a search response, keyed by path-like
 * strings under /searchattr/person/. Every getter casts to String, so a non-String value under a
 * key throws ClassCastException.
 */
public class SearchResults {
	private final Map<String, Object> m_map;

	/**
	 * A HashMap accepts null values, so a setter given null stores null and the getter cannot tell
	 * it from an absent key.
	 */
	public SearchResults() {
		m_map = new HashMap<String, Object>();
	}

	/**
	 * Constructs the search results backed by the given map.
	 *
	 * @param results
	 *            The map of the search
	 */
	public SearchResults(Map<String, Object> results) {
		// The map is kept as given, not copied: setters write into the caller's map, and a null
		// map makes every accessor throw NullPointerException.
		m_map = results;
	}

	/**
	 * This method returns the map search
	 *
	 * @return
	 */
	public Map<String, Object> getMap() {
		return m_map;
	}

	/**
	 * This method gets the email address of the person
	 *
	 * @return The email address of the person
	 */
	public String getEmail() {
		// Getter and setter keys must stay identical, or values written here will not be read
		// back.
		return (String) m_map.get("/searchattr/person/email"); //$NON-NLS-1$
	}

	/**
	 * This method sets the email address of the person
	 *
	 * @param email The email address of the person
	 */
	public void setEmail(String email) {
		m_map.put("/searchattr/person/email", email); //$NON-NLS-1$
	}

	/**
	 * This method gets the fullname of the person
	 *
	 * @return
	 */
	public String getFullName() {
		return (String) m_map.get("/searchattr/person/fullname"); //$NON-NLS-1$
	}

	/**
	 * This method sets the fullname of the person
	 *
	 * @param fullName
	 */
	public void setFullName(String fullName) {
		m_map.put("/searchattr/person/fullname", fullName); //$NON-NLS-1$
	}

	/**
	 * This method gets the first name of the person
	 *
	 * @return
	 */
	public String getFirstName() {
		return (String) m_map.get("/searchattr/person/firstname"); //$NON-NLS-1$
	}

	/**
	 * This method sets the first name of the person
	 *
	 * @param firstName
	 */
	public void setFirstName(String firstName) {
		m_map.put("/searchattr/person/firstname", firstName); //$NON-NLS-1$
	}

	/**
	 * This method gets the last name
	 *
	 * @return
	 */
	public String getLastName() {
		return (String) m_map.get("/searchattr/person/lastname"); //$NON-NLS-1$
	}

	/**
	 * This method sets the last name
	 *
	 * @param lastName
	 */
	public void setLastName(String lastName) {
		m_map.put("/searchattr/person/lastname", lastName); //$NON-NLS-1$
	}

	/**
	 * This method get the job title
	 *
	 * @return
	 */
	public String getJobTitle() {
		return (String) m_map.get("/searchattr/person/jobtitle"); //$NON-NLS-1$
	}

	/**
	 * This method sets the job title
	 *
	 * @param jobTitle
	 */
	public void setJobTitle(String jobTitle) {
		m_map.put("/searchattr/person/jobtitle", jobTitle); //$NON-NLS-1$
	}

	/**
	 * This method gets the internal phone
	 *
	 * @return
	 */
	public String getInternalPhone() {
		return (String) m_map.get("/searchattr/person/internalphone"); //$NON-NLS-1$
	}

	/**
	 * This method sets the internal phone
	 *
	 * @param internalPhone
	 */
	public void setInternalPhone(String internalPhone) {
		m_map.put("/searchattr/person/internalphone", internalPhone); //$NON-NLS-1$
	}

	/**
	 * This method gets the phone
	 *
	 * @return
	 */
	public String getPhone() {
		return (String) m_map.get("/searchattr/person/phone"); //$NON-NLS-1$
	}

	/**
	 * This method sets the phone
	 *
	 * @param phone
	 */
	public void setPhone(String phone) {
		m_map.put("/searchattr/person/phone", phone); //$NON-NLS-1$
	}
}
