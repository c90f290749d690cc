/*
 * Contact filter that accepts only partner nodes whose person is in an ordered list of primary
 * buddies, and that sorts those people by their position in the list. Each add, remove or replace
 * marks the derived buddy list for rebuilding and schedules a background job to save a snapshot
 * through PrimaryBuddiesBasicStorage. createBuddyList loads the list from XML the first time
 * (while buddyList is null), then rebuilds the buddy list only when it is marked for rebuilding.
 * Most public mutators are synchronized on the filter, and the save job takes the same lock to
 * copy the list.
 */
package com.ibm.collaboration.realtime.matrix;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.filter.ContactFilterImpl;
import com.ibm.collaboration.realtime.filter.MultiListFilter;
import com.ibm.collaboration.realtime.filteredbuddies.BuddyListView;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.MultiView;
import com.ibm.collaboration.realtime.filteredbuddies.RootGroup;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKey;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKeyImpl;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKeyProvider;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.matrixlist.MatrixListItem;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.primarybuddies.PrimaryBuddiesListXMLLoader;
import com.ibm.collaboration.realtime.primarybuddies.PrimaryBuddy;
import com.ibm.collaboration.realtime.primarybuddies.strings.Messages;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class PrimaryBuddiesFilter extends ContactFilterImpl implements SortableKeyProvider {
	// This is used to store the actual primary list
	private ArrayList<PrimaryBuddy> pbList = new ArrayList<PrimaryBuddy>();

	/**
	 * Set by each constructor call, so getDefault returns the most recently constructed instance,
	 * or null before any instance exists.
	 */
	private static PrimaryBuddiesFilter filter;

	/**
	 * Marked true by removePerson and addPersons; refreshBuddyList rebuilds the BuddyList only
	 * while it is true and then clears it.
	 */
	private boolean recalculateBuddyList = true;

	public PrimaryBuddiesFilter() {
		super();
		filter = this;
	}

	private ArrayList<PrimaryBuddy> getList() {
		return pbList;
	}

	public static PrimaryBuddiesFilter getDefault() {
		return filter;
	}

	/**
	 * Removal depends on PrimaryBuddy equality, because callers pass a newly built buddy rather
	 * than the stored one. The view is updated only when the list becomes empty.
	 */
	public synchronized void removePerson(PrimaryBuddy person) {
		getList().remove(person);
		recalculateBuddyList = true;

		if (getList().isEmpty()) {
			updateBuddyListView();
		}

		saveList();
	}

	public synchronized void addPersons(Person[] persons, boolean flag) {
		addPersons(persons, -1, flag);
	}

	public synchronized void addPersons(Person[] persons, int location, boolean flag) {
		// A location below 0 or above the size appends; for example, with 3 entries, -1 or 5
		// become 3, while 1 inserts the people at 1, 2 and so on in order.
		if (!(((location < 0) || (location > getList().size())))) {
			// add on an index basis
		}
		else {
			// add to the end of the list
			location = getList().size();
		}

		for (int i = 0; i < persons.length; i++) {
			PrimaryBuddy pb = new PrimaryBuddy(persons[i], false);
			// A person already in the list is skipped and does not move the insertion point
			// forward.
			if (!getList().contains(pb)) {
				getList().add(location, pb);
				location++;
			}
		}

		recalculateBuddyList = true;
		// The flag decides whether the view is updated now; the save is scheduled either way.
		if (flag) {
			updateBuddyListView();
		}
		saveList();
	}

	public synchronized boolean removePersons(Person[] persons) {
		boolean deleted = false;
		// Must run on the SWT UI thread, since Display.getCurrent() is null on other threads. Each
		// removed person schedules its own save job.
		if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages.MsgTitleDeleteItems, Messages.MsgOKToDelete)) {
			for (Person person : persons) {
				removePerson(new PrimaryBuddy(person, false));
			}
			deleted = true;
		}
		return deleted;
	}

	public boolean accept(Node node) {
		if (node instanceof PartnerNode) {
			// Membership is tested with a new PrimaryBuddy, so the result depends on PrimaryBuddy
			// equality.
			Person person = (PersonInternal) ((PartnerNode) node).getPerson();
			return (getList().contains(new PrimaryBuddy(person, false)));
		}
		else {
			return false;
		}
	}

	@Override
	protected synchronized BuddyList createBuddyList() {
		// Loads from disk only while no buddy list exists, then rebuilds if the list is marked for
		// rebuilding.
		if (this.buddyList == null) {
			loadPrimaryContacts();
		}
		refreshBuddyList();
		return buddyList;
	}

	/**
	 * Builds a fresh BuddyList with one expanded root group named after the contacts string,
	 * holding the people in list order. An empty list gives a BuddyList with no group.
	 */
	public void refreshBuddyList() {
		if (recalculateBuddyList) {
			BuddyList newBuddyList = BuddyListServiceUtil.getBuddyListService().createNewBuddyList();

			if (pbList.size() > 0) {
				RootGroup group = RootGroup.getNewRootGroup();
				((PrivateGroup) group).setName(com.ibm.collaboration.realtime.imhub.strings.Messages.contacts);
				((PrivateGroup) group).setExpanded(true);
				newBuddyList.addRootGroup(group);

				// adds primary contacts
				if (getList() != null) {
					for (PrimaryBuddy item : getList()) {
						((PrivateGroup) group).addPerson(item.getPerson());
					}
				}
			}

			newBuddyList.setData(BuddyListView.BL_DATA_EXPAND_ALL, Boolean.TRUE);

			this.buddyList = newBuddyList;

			recalculateBuddyList = false;
		}
	}

	@Override
	protected String getEmptyBuddyListMessage() {
		return Messages.DragSomeContacts;
	}

	/**
	 * Leaves pbList unchanged when the loader returns null, and writes the data back when the
	 * loader reports that it changed it.
	 */
	private void loadPrimaryContacts() {
		PrimaryBuddiesListXMLLoader loader;
		loader = new PrimaryBuddiesListXMLLoader();
		loader.parseList();

		if (loader.getPrimbuds() != null) {
			pbList = loader.getPrimbuds();
			if (loader.isChangedData()) {
				saveList();
			}
		}
	}

	/**
	 * True only when the multi view's current view has a filter that contains this filter.
	 */
	public boolean isSet() {
		MultiView multiView = FilteredBuddiesPlugin.getDefault().getMultiView();
		boolean result = false;
		if (multiView != null) {
			BuddyListView view = multiView.getCurrentView();
			if (view != null) {
				MultiListFilter filter = view.getFilter();
				if (filter != null) {
					result = filter.containsNodeFilter(this);
				}
			}
		}
		return result;
	}

	private void saveList() {
		saveList(0);
	}

	/**
	 * Runs as a system job, so it is hidden from progress UI. It saves a copy of the list taken
	 * under the filter's lock.
	 */
	private void saveList(long delay) {
		// The list is copied inside run under the filter's lock, so the file write happens outside
		// the lock and the job saves whatever the list holds when it runs.
		Job job = new Job("PrimaryBuddiesBasicStorageJob") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ArrayList<PrimaryBuddy> copy;
				synchronized (PrimaryBuddiesFilter.this) {
					copy = new ArrayList<PrimaryBuddy>(getList());
				}
				PrimaryBuddiesBasicStorage.getDefault().savePrimBudsList(copy);
				return Status.OK_STATUS;
			}

		};
		job.setSystem(true);
		job.schedule(delay);

	}

	/**
	 * Replaces the list contents with new buddies built from each item's person, in the given
	 * order. Items that are neither MatrixListItem nor PrimaryBuddy are dropped.
	 */
	public synchronized void saveList(ArrayList<?> list) {
		getList().clear();
		for (Object item : list) {
			PrimaryBuddy pBuddy = null;
			if (item instanceof MatrixListItem) {
				pBuddy = ((PrimaryBuddy) ((MatrixListItem) item).getData());
			}
			else if (item instanceof PrimaryBuddy) {
				pBuddy = (PrimaryBuddy) item;
			}

			if (pBuddy != null)
				getList().add(new PrimaryBuddy(pBuddy.getPerson(), false));

		}
		saveList();
	}

	/**
	 * Keys wrap a new PrimaryBuddy, so comparisons use indexOf on the current list rather than
	 * names.
	 */
	public SortableKey getSortableKey(Person person) {
		return new SortableKeyImpl(new PrimaryBuddy(person, false)) {

			@Override
			public String getDisplayText() {
				return null; // don't use a secondary key in this case
			}

			@Override
			public int compareTo(Object object) {
				if (object instanceof SortableKey) {
					SortableKey key = (SortableKey) object;
					if (key.getSortableData() instanceof PrimaryBuddy) {
						PrimaryBuddy pBuddy = (PrimaryBuddy) key.getSortableData();
						// For example, with the list [A, B, C], comparing B with C gives 1 - 2 =
						// -1. A person missing from the list has index -1 and sorts before the
						// people in it.
						return getList().indexOf(this.getSortableData()) - getList().indexOf(pBuddy);
					}
				}

				// Keys that do not wrap a PrimaryBuddy always compare as greater.
				return 1;
			}
		};
	}

	public boolean supportsDragAndDrop() {
		return true;
	}

}
