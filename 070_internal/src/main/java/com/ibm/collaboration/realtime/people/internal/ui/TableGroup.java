/*
 * Holds a group row whose name and id come from a wrapped Group when one is set and from the
 * stored values otherwise, plus an optional map of string attributes.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.Group;

import java.util.HashMap;

public class TableGroup {
	
	private Group group;
	private String name;
	private String id;
	private HashMap<String, String> attributes;
	
	public TableGroup(Group g){
		this.setGroup(g);
	}
	
	public TableGroup(){}

	public void setGroup(Group g) {
		this.group = g;
	}	

	public Group getGroup() {
		return group;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		// A wrapped group always overrides setName, and getId works the same way.
		if(group != null){
			return this.group.getName();
		}
		return name;
	}

	public void setId(String name) {
		this.id = name;
	} 

	public String getId() {
		if(group != null){
			return this.group.getId();
		}
		return id;
	}
	
	public void addAttribute(String key, String value){
		if(attributes == null){
			// The map is created on the first add; until then getAttribute returns null.
			attributes = new HashMap<String, String>(5);
		}
		attributes.put(key, value);
	}
	
	public String getAttribute(String key){
		if(attributes == null){
			return null;
		}
		return attributes.get(key);
	}
	
}
