package com.ibm.collaboration.realtime.matrix;

import com.ibm.collaboration.realtime.matrixlist.MatrixListItem;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.primarybuddies.PrimaryBuddiesList;
import com.ibm.collaboration.realtime.primarybuddies.PrimaryBuddy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * The picture grid of the matrix view: shows the contacts of the multi-view's current filter. Its
 * order and removals go to the primary buddies filter.
 */
public class MatrixBuddiesList extends PrimaryBuddiesList {

	public MatrixBuddiesList(Composite parent, int style, IPreferenceStore store) {
		super(parent, style, store, false);
	}

	/**
	 * Adds the persons in the order of their sortable keys, at index (-1 or out of range: at the
	 * end).
	 */
	@SuppressWarnings("unchecked")
	public void addPersons(Hashtable persons, int index) {
		ArrayList<Comparable> keys = new ArrayList<Comparable>(persons.keySet());
		Collections.sort(keys);
		int at = (index < 0 || index > getItems().size()) ? getItems().size() : index;
		for (Object key : keys) {
			Person person = (Person) persons.get(key);
			if (findPerson(person) == -1) {
				PrimaryBuddy buddy = new PrimaryBuddy(person);
				buddy.setPictureFile(getDirectoryPicture(person));
				insertItem(createItem(buddy), at++);
			}
		}
		applyState();
	}

	/**
	 * The view's selection holds the contacts' partner nodes, as the other contact list views do.
	 */
	protected MatrixListItem createItem(PrimaryBuddy buddy) {
		MatrixListItem item = super.createItem(buddy);
		item.setSelData(buddy.getPerson());
		return item;
	}

	public void selectPerson(Person person) {
		int index = findPerson(person);
		if (index != -1) {
			listCanvas.setSelection(new int[] { index });
			notifySelected();
		}
	}

	public void setCursor(Person person) {
		int index = findPerson(person);
		if (index != -1) {
			listCanvas.setCursor(index);
			listCanvas.ensureVisible(listCanvas.getCursorIndex());
		}
	}

	protected void fillContextMenu(IMenuManager manager) {
		new PrimaryBuddiesFilterContextMenu(this).addMatrixViewContextMenu(manager);
	}

	/**
	 * Removes the selected persons from the primary buddies (the filter asks first).
	 */
	public void deleteItems() {
		PrimaryBuddiesFilter filter = PrimaryBuddiesFilter.getDefault();
		if (filter != null && getSelectedCount() > 0 && filter.removePersons(getSelectedPersons())) {
			ArrayList<MatrixListItem> selected = getSelectedItems();
			for (MatrixListItem item : selected) {
				removeItem(findBuddyIndex(item));
				item.dispose();
			}
		}
	}

	/**
	 * The order shown becomes the primary buddies' order while their filter is set.
	 */
	protected void storeItems() {
		PrimaryBuddiesFilter filter = PrimaryBuddiesFilter.getDefault();
		if (filter != null && filter.isSet()) {
			filter.saveList(getItems());
		}
	}
}
