/*
 * Pairs a directory record (BluepagesData) with a Person for one search-result row. Depending on
 * the constructor, it searches LDAP by a Person's email, takes both objects as given, or builds
 * the Person from the record's email in the community found for a fixed host. Only when the Person
 * is built here does this object listen to it. Status changes are then moved to the display thread
 * and refresh every result-table row showing that person. removeListener detaches the listener.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import com.ibm.collaboration.realtime.directory.bluepages.lookup.BluePagesLookup;
import com.ibm.collaboration.realtime.directory.bluepages.lookup.BluePagesRecord;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionFilter;

/**
 * Add a reference to a specific Person in the realtime Layer in a black box fashion.
 *
 */
public class RecordAndPerson implements PropertyChangeListener, PersonSelection {
	private BluePagesRecord record;
	private Person person;
	private BluepagesData bpData;
	private boolean hasPerson = false;
	/**
	 * Static cache filled by getCommunity. Once set, it is never reset.
	 */
	private static String communityID = null;
	/**
	 * Looks up the community once and caches its id in a static field shared by all instances. The
	 * first community listed for the host is used. Returns null while the host lists no community.
	 */
	public static String getCommunity() {
		// Asks the community manager twice, once for the length check and once for the id. While
		// the result is empty, every call queries again.
		if (communityID == null && CommunityUtil.getCommunityMgr().getCommunitiesByHost("messaging.corp.example").length > 0) {
			communityID=CommunityUtil.getCommunityMgr().getCommunitiesByHost("messaging.corp.example")[0].getId();
		}
		return communityID;
	}
	
	/**
	 * The record field stays null and no listener is added. bpData is filled only from the first
	 * search hit and stays null when there are no hits.
	 */
	public RecordAndPerson(Person person) {
		setPerson(person);
	// Example: a contact id of a*b(c) becomes a\2ab\28c\29, so its characters match literally
	// instead of changing the filter's structure.
	String filter = "(&(objectClass=ibmPerson)(mail="+escapeFilterValue(person.getContactId())+"))";
        Vector data = BluePagesLookup.doShortSearch(filter,BluePagesPlugin.getDefault().ALL_ATTRIBUTES);
	if (data != null && data.size() != 0) {
		Hashtable userData = (Hashtable)data.elementAt(0);
		BluepagesData bpData = new BluePagesRecord();
		bpData.setHashtable(userData);
		this.bpData = bpData;
	}
	}
	/**
	 * hasPerson stays false and no listener is added, so doPropertyChange never refreshes this
	 * row.
	 */
	public RecordAndPerson(BluepagesData bpData, Person person) {
		this.bpData = bpData;
		setPerson(person);
	}
	
	/**
	 * Only records with an email, while a community is available, get a Person. The listener added
	 * here stays until removeListener is called.
	 */
	public RecordAndPerson(BluePagesRecord record) {
		setRecord(record);
		this.bpData = record;
		if (record.getEmail() != null && getCommunity() != null) {
			setPerson(createPerson(record));
			getPerson().addPropertyChangeListener(this);
			setHasPerson(true);
		}	
	}
	/**
	 * Works like the record constructor but leaves record null, so getRecord returns null.
	 */
	public RecordAndPerson(BluepagesData bpData) {
		this.bpData = bpData;
		if (bpData.getEmail() != null && getCommunity() != null) {
			setPerson(createPerson(bpData));
			getPerson().addPropertyChangeListener(this);
			setHasPerson(true);
		}	
	}

	private Person createPerson(BluepagesData bpData) {
		return  PeopleUtil.getPerson(bpData.getEmail(),getCommunity(),false,false);
	}

	/**
	 * Replaces backslash, asterisk, both parentheses and NUL with a backslash and two hex digits;
	 * every other character is copied. A null value returns null.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) return null;
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public BluepagesData getBpData() {
		return bpData;
	}
	/**
	 * May be called on any thread. asyncExec queues the table work on the SWT display thread,
	 * which widget access requires, and returns immediately.
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		Display.getDefault().asyncExec(new Runnable(){
        public void run() {
          doPropertyChange(event);
          }
      });		
	}
	
	private void doPropertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		Person person = (Person)event.getSource();
		
		// Only status changes refresh rows; events for any other property are ignored.
		if (property != null && property.compareTo("status") == 0) {
			// Returns without doing anything when the GUI, its result-table wrapper or the table
			// is missing or disposed.
			if (BluePages.getBluePagesGUI() == null || BluePages.getBluePagesGUI().getResultTable() == null ||
					BluePages.getBluePagesGUI().getResultTable().getResultTable() == null)
				return;
			Table table = BluePages.getBluePagesGUI().getResultTable().getResultTable();
			if (table == null || table.isDisposed()) return;
			TableItem []tableItems = table.getItems();
			for (int i = 0; i < tableItems.length; i++) {
				// Rows without data are skipped. Every row whose person equals the event source is
				// refreshed, so duplicate rows for one person all update.
				RecordAndPerson item = (RecordAndPerson)tableItems[i].getData();
				if (item == null)
					continue;
				if (item.getHasPerson()) {
					if (item.getPerson().equals(person)) {
						BluePages.getBluePagesGUI().getResultTable().getViewer().refresh(item);
					}
				}
			}
		}
	}

	public void removeListener() {
		if (getPerson() != null)
			getPerson().removePropertyChangeListener(this);
	}
	
	/**
	 * @return Returns the person.
	 */
	public Person getPerson() {
		return person;
	}
	/**
	 * @param person The person to set.
	 */
	public void setPerson(Person person) {
		this.person = person;
	}
	/**
	 * @return Returns the record.
	 */
	public BluePagesRecord getRecord() {
		return record;
	}
	/**
	 * @param record The record to set.
	 */
	public void setRecord(BluePagesRecord record) {
		this.record = record;
	}
	/**
	 * @return Returns the hasPerson.
	 */
	public boolean getHasPerson() {
		return hasPerson;
	}
	/**
	 * @param hasPerson The hasPerson to set.
	 */
	public void setHasPerson(boolean hasPerson) {
		this.hasPerson = hasPerson;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.livenames.PersonSelection#getLiveName()
	 */
	public LiveName getLiveName() {
		// The Person serves directly as the LiveName, so this is null when no person was set.
		return person;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.livenames.PersonSelection#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Only IActionFilter gets an adapter, the live-name service's filter registered under
		// "BluePages"; any other class yields null.
		LiveNameActionFilter filter = null;
		
		if (adapter.equals(IActionFilter.class)) {
			filter = LiveNameServiceUtil.getLiveNameService().getLiveNameActionFilter("BluePages");
		}
		
		return filter;
	}
	
}
