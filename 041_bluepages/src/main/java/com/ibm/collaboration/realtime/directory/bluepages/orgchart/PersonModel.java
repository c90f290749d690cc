/*
 * A tree of people where each node holds one person object, a parent link and its children. Adding
 * or removing a child updates the child's parent link and tells this node's own listeners with a
 * DeltaEvent naming the child, so a listener hears only about this node's direct children.
 */
package com.ibm.collaboration.realtime.directory.bluepages.orgchart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A person in the org chart, with the people under them (those who report to them).
 */
public class PersonModel {

	private final Object person;
	private PersonModel parent;
	private final List children = new ArrayList();
	private final List listeners = new ArrayList();

	public PersonModel(Object person) {
		this.person = person;
	}

	public Object getPerson() {
		return person;
	}

	public PersonModel getParent() {
		return parent;
	}

	/**
	 * The live list comes back, so adding to it directly sets no parent and fires no event.
	 */
	public List getChildren() {
		return children;
	}

	public void add(PersonModel child) {
		child.parent = this;
		children.add(child);
		fire(new DeltaEvent(child), true);
	}

	public void remove(PersonModel child) {
		// Only a child that was really in the list fires, so removing a stranger tells nobody.
		if (children.remove(child)) {
			fire(new DeltaEvent(child), false);
			// Cleared after firing, so listeners can still read the child's parent during remove.
			child.parent = null;
		}
	}

	public void addListener(IDeltaListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IDeltaListener listener) {
		listeners.remove(listener);
	}

	private void fire(DeltaEvent event, boolean added) {
		// Iterates a copy, so a listener may add or remove listeners while being told.
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
			IDeltaListener listener = (IDeltaListener) i.next();
			if (added) {
				listener.add(event);
			} else {
				listener.remove(event);
			}
		}
	}

	public String toString() {
		return String.valueOf(person);
	}
}
