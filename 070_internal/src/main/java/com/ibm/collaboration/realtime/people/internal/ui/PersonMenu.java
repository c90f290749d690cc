/*
 * Builds context menus for persons and groups by filling a MenuManager with registered actions.
 * Each fill first adds three named separators, then fetches the registered actions, sorts them by
 * text, hands each one the current persons or groups, and appends only the visible ones to the
 * separator named by the action's path. Single items and lists are turned into arrays before they
 * reach the private array-based builders.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * People popup menu.
 * 
 */
public class PersonMenu {
	/**
	 * Orders actions alphabetically by getText; it is also used for GroupAction lists, so group
	 * actions must be PersonAction types.
	 */
	private static class PersonActionComparator implements Comparator<PersonAction> {
		/**
		 * One stateless instance is shared by all sorts.
		 */
		private static PersonActionComparator pac = new PersonActionComparator();

		static PersonActionComparator getInstance() {
			return pac;
		}

		public int compare(PersonAction pa1, PersonAction pa2) {
			return pa1.getText().compareTo(pa2.getText());
		}
	}

	/**
	 * Top action Menu
	 */
	public static final Separator PERSON_SEPARATOR_TOP = new Separator("personMenu/top");
	
	/**
	 * Middle action MEnu
	 */
	public static final Separator PERSON_SEPARATOR_MIDDLE = new Separator("personMenu/middle");
	
	/**
	 * Bottom action menu
	 */
	public static final Separator PERSON_SEPARATOR_BOTTOM = new Separator("personMenu/bottom");

	/**
	 * Top action menu for group
	 */
	public static final Separator GROUP_SEPARATOR_TOP = new Separator("groupMenu/top");
	
	/** 
	 * Middle action menu for group
	 */
	public static final Separator GROUP_SEPARATOR_MIDDLE = new Separator("groupMenu/middle");
	/**
	 * Bottom action menu for group
	 */
	public static final Separator GROUP_SEPARATOR_BOTTOM = new Separator("groupMenu/bottom");

	/**
	 * Creates a new context menu for the specified person.
	 * 
	 * @param person
	 * @param parent
	 * @return The menu
	 */
	public static Menu createPersonMenu(Person person, Shell parent) {
		// The menu is created before the actions are added; both belong to the same manager.
		MenuManager mgr = new MenuManager();
		Menu menu = mgr.createContextMenu(parent);
		addPersonActions(person, mgr);
		return menu;
	}

	/**
	 * Creates a new context menu for the specified groups.
	 * 
	 * @param group
	 * @param parent
	 * @return The menu
	 */
	public static Menu createGroupMenu(Group group, Shell parent) {
		MenuManager mgr = new MenuManager();
		Menu menu = mgr.createContextMenu(parent);
		addGroupActions(group, mgr);
		return menu;
	}
	
	/**
	 * @param groups
	 * @param persons
	 * @param parent
	 * @return The menu
	 */
	public static Menu createGroupMenu(List<Group> groups, List<Person> persons, Shell parent) {
		MenuManager mgr = new MenuManager();
		Menu menu = mgr.createContextMenu(parent);
		addGroupActions(groups, persons, mgr);
		return menu;
	}

	/**
	 * Adds the actions for the specified person to the specified menu.
	 * 
	 * @param person
	 * @param mgr
	 */
	public static void addPersonActions(Person person, IMenuManager mgr) {
		mgr.add(PERSON_SEPARATOR_TOP);
		mgr.add(PERSON_SEPARATOR_MIDDLE);
		mgr.add(PERSON_SEPARATOR_BOTTOM);
		// The single person is wrapped in a one-element array so the array builder handles both
		// cases.
		addPersonActions(new Person[] { person }, mgr);
	}

	private static void addGroupActions(Group group, MenuManager mgr) {
		mgr.add(PERSON_SEPARATOR_TOP);
		mgr.add(PERSON_SEPARATOR_MIDDLE);
		mgr.add(PERSON_SEPARATOR_BOTTOM);
		// Group menus start with an empty person array, not null, so every action has its persons
		// reset.
		addGroupActions(new Group[] { group }, new Person[0], mgr);
	}

	/**
	 * @param persons
	 * @param parent
	 * @return The menu
	 */
	public static Menu createPersonMenu(List<Person> persons, Shell parent) {
		MenuManager mgr = new MenuManager();
		Menu menu = mgr.createContextMenu(parent);
		addPersonActions(persons, mgr);
		return menu;
	}

	/**
	 * @param groups
	 * @param persons
	 * @param mgr
	 */
	public static void addGroupActions(List<Group> groups, List<Person> persons, IMenuManager mgr) {
		// A null list stays a null array; a null persons list leaves each action's persons as they
		// were, while a null groups list is passed on as null.
		Person[] personList = null;
		Group[] groupList = null;
		if (persons != null) {
			personList = persons.toArray(new Person[persons.size()]);
		}
		if (groups != null) {
			groupList = groups.toArray(new Group[groups.size()]);
		}
		addGroupActions(groupList, personList, mgr);
	}

	/**
	 * @param persons
	 * @param mgr
	 */
	public static void addPersonActions(List<Person> persons, IMenuManager mgr) {
		// A null list throws NullPointerException here.
		addPersonActions(persons.toArray(new Person[persons.size()]), mgr);
	}

	private static void addPersonActions(Person[] persons, IMenuManager mgr) {
		mgr.add(PERSON_SEPARATOR_TOP);
		mgr.add(PERSON_SEPARATOR_MIDDLE);
		mgr.add(PERSON_SEPARATOR_BOTTOM);
		List<PersonAction> pa = PeopleInternalUtil.getPersonActions();
		// Sorting first means each separator group lists its actions in alphabetical order.
		Collections.sort(pa, PersonActionComparator.getInstance());
		for (PersonAction action : pa) {
			String group;
			// Each action gets the persons before isVisible is called, so visibility can depend on
			// the current targets.
			action.setPersons(persons);
			if (!action.isVisible()) {
				continue;
			}
			if ((group = action.getPath()) == null) {
				// Actions without a path go to the middle person group.
				group = "personMenu/middle";
			}
			mgr.appendToGroup(group, action);
		}
	}

	private static void addGroupActions(Group[] groups, Person[] persons, IMenuManager mgr) {
		mgr.add(GROUP_SEPARATOR_TOP);
		mgr.add(GROUP_SEPARATOR_MIDDLE);
		mgr.add(GROUP_SEPARATOR_BOTTOM);
		List<GroupAction> gaList = GroupUtil.getGroupActions();
		Collections.sort(gaList, PersonActionComparator.getInstance());
		for (GroupAction action : gaList) {
			String group;
			// Groups are always set; persons are set only when given, so earlier persons stay in
			// place after a null.
			action.setGroups(groups);
			if (persons != null) {
				action.setPersons(persons);
			}
			if (!action.isVisible()) {
				continue;
			}
			if ((group = action.getPath()) == null) {
				// Actions without a path go to the middle group-menu separator.
				group = "groupMenu/middle";
			}
			mgr.appendToGroup(group, action);
		}
	}
}
