package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Utilities to be used in the BuddyList GUI. Especially included in this class
 * are mechanisms to retrieve the selected entities in the BuddyList tree. Being
 * a typical workbench interface, the {@link #getSelection()} method will return
 * the most up-to-date selection. In some cases however, the selection provider
 * may have to be another. This is done by {@link #setSelectionProvider(ISelectionProvider)}
 * just like common RCP/Eclipse providers. The BuddyListUtil will subsequently
 * delegate the selection requests against the specified provider instead of the
 * current view.
 */
public class BuddyListUtil {

    /**
     * Ids passed to getGroupAction. REMOVE and CHAT use the same id as the matching PERSON_ACTION
     * constants.
     */
    public final static String GROUP_ACTION_ADD_CONTACT = "com.ibm.collaboration.realtime.imhub.actions.AddContactAction";
    public final static String GROUP_ACTION_ADD_SUBGROUP = "com.ibm.collaboration.realtime.imhub.actions.AddSubGroupAction";
    public final static String GROUP_ACTION_EDIT_GROUP = "com.ibm.collaboration.realtime.imhub.actions.EditGroupAction";
    public final static String GROUP_ACTION_REMOVE = "com.ibm.collaboration.realtime.imhub.actions.RemoveAction";
    public final static String GROUP_ACTION_SEND_NOTIFICATION = "com.ibm.collaboration.realtime.notification.actions.SendNotificationAction";
    public final static String GROUP_ACTION_SHOW_ONLINE_ONLY = "com.ibm.collaboration.realtime.imhub.actions.ShowOnlineOnlyAction";
    public final static String GROUP_ACTION_CHAT = "com.ibm.collaboration.realtime.imhub.actions.ChatAction";
    public final static String GROUP_ACTION_GROUP_CONTENTS = "com.ibm.collaboration.realtime.imhub.actions.GroupContentsAction";
    public final static String GROUP_ACTION_SEND_EMAIL = "com.ibm.collaboration.realtime.imhub.actions.SendEmailAction";
    public final static String GROUP_ACTION_FILTER_BY_COMMUNITY = "com.ibm.collaboration.realtime.imhub.actions.FilterByCommunityAction";

    public final static String PERSON_ACTION_CHAT_HISTORY = "com.ibm.collaboration.realtime.chat.logging.ui.personAction";
    public final static String PERSON_ACTION_EDIT_PARTNER = "com.ibm.collaboration.realtime.imhub.actions.EditPartnerAction";
    public final static String PERSON_ACTION_CHAT = "com.ibm.collaboration.realtime.imhub.actions.ChatAction";
    public final static String PERSON_ACTION_TELEPHONY = "com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction";
    public final static String PERSON_ACTION_INSTANT_MTG = "com.ibm.collaboration.realtime.meetings.actions.InstantMeetingPersonAction";
    public final static String PERSON_ACTION_SEND_NOTIFICATION = "com.ibm.collaboration.realtime.notifications.actions.SendNotificationAction";
    public final static String PERSON_ACTION_ALERT_ME_WHEN = "com.ibm.collaboration.realtime.alert.wizard.createWizard";
    public final static String PERSON_ACTION_REMOVE_ALERTS = "com.ibm.collaboration.realtime.alert.wizard.removeAlerts";
    public final static String PERSON_ACTION_ALERT_ME_WHEN_QUICK = "com.ibm.collaboration.realtime.alert.wizard.quickAlertOnline";
    public final static String PERSON_ACTION_REFRESH = "com.ibm.collaboration.realtime.people.actions.RefreshPersonAction";
    public final static String PERSON_ACTION_SEND_FILE = "com.ibm.collaboration.realtime.filetransfer.personAction2";
    public final static String PERSON_ACTION_SEND_FOLDER = "com.ibm.collaboration.realtime.filetransfer.personFolderAction";
    public final static String PERSON_ACTION_REMOVE = "com.ibm.collaboration.realtime.imhub.actions.RemoveAction";


	/**
	 * The current selection provider. By default it delegates to the selection
	 * provider of the active workbench part.
	 */
	private static ISelectionProvider selectionProvider = new ISelectionProvider() {
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			// The real provider is looked up on every call, so each call reaches the part that is
			// active at that moment. An add and a later remove reach the same provider only if the
			// same part is still active.
			final ISelectionProvider sp = getRealSelectionProvider();
			if (sp != null)
				sp.addSelectionChangedListener(listener);
		}

		public ISelection getSelection() {
			final ISelectionProvider sp = getRealSelectionProvider();
			// Null when there is no active window or part, or when the part has no provider. The
			// selection methods below treat this null as the cue to try the tree viewer.
			return sp != null ? sp.getSelection() : null;
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			final ISelectionProvider sp = getRealSelectionProvider();
			if (sp != null)
				sp.removeSelectionChangedListener(listener);
		}

		public void setSelection(ISelection selection) {
			final ISelectionProvider sp = getRealSelectionProvider();
			if (sp != null)
				sp.setSelection(selection);
		}
	};

	/**
	 * @param sel
	 * @return the non-duplicate List of persons selected
	 */
	public static List<Person> getSelectedPersons(IStructuredSelection sel) {
		List<?> list = sel.toList();
		// The set removes duplicates, so the returned list follows hash order, not selection
		// order.
		Set<Person> pset = new HashSet<Person>(list.size());
		for (Object o : list) {
			if (o instanceof PartnerNode) {
				PartnerNode pNode = (PartnerNode) o;
				// A PartnerNode whose person is not a PersonInternal throws ClassCastException
				// here. The person object itself is modified. If one person is selected through
				// two nodes, it appears once and keeps the node id of the later node.
				final PersonInternal p = (PersonInternal) pNode.getPerson();
				// Internal props to be retrieved directly from the PartnerNode.
				p.setData("PartnerNodeId", pNode.getNodeId());
				pset.add(p);
			} else if(o instanceof LiveNameSelection) {
				LiveName liveName = ((LiveNameSelection) o).getLiveName();
				// A LiveName that is not a Person is dropped.
				if(liveName instanceof Person) {
					pset.add ((Person) liveName);
				}
            }
		}
		List<Person> plist = new ArrayList<Person>(pset.size());
		plist.addAll(pset);
		return plist;
	}

	/**
	 * @param sel
	 * @return the List of groups selected
	 */
	public static List<Group> getSelectedGroups(IStructuredSelection sel) {
		List<?> list = sel.toList();
		// Unlike persons, groups are not de-duplicated, so a group selected twice appears twice.
		List<Group> glist = new ArrayList<Group>(list.size());
		for(Iterator<?> i = list.iterator(); i.hasNext(); ) {
			Object o = i.next();
			if(o instanceof GroupNode) {
				GroupNode gNode = (GroupNode) o;
				final GroupInternal g = (GroupInternal) gNode.getGroup();
				// Internal props to be retrieved directly from the GroupNode.
				g.setProperty("GroupNodeId", gNode.getNodeId());
				glist.add (g);
			} else if(o instanceof GroupSelection) {
				glist.add (((GroupSelection) o).getGroup());
            }
		}
		return glist;
	}

	/**
	 * @param sel
	 * @return an array of unique Persons selected
	 */
	public static Person[] getSelectedPersonsArray(IStructuredSelection sel) {
		List<Person> list = getSelectedPersons(sel);
		return list.toArray(new Person[list.size()]);
	}

	/**
	 * @param sel
	 * @return an array of Groups selected
	 */
	public static Group[] getSelectedGroupsArray(IStructuredSelection sel) {
		List<Group> list = getSelectedGroups(sel);
		return list.toArray(new Group[list.size()]);
	}

	/**
     * @param sel
     * @return an array of Groups selected, empty if the selection is not structured
     */
    public static Group[] getSelectedGroupsArray(ISelection sel) {
        // A null selection also fails the instanceof test and gives an empty array.
        if (sel instanceof IStructuredSelection) {
            return getSelectedGroupsArray((IStructuredSelection) sel);
        } else {
            return new Group[] {};
        }
    }

    /**
     * @param sel
     * @return an array of unique Persons selected, empty if the selection is not structured
     */
    public static Person[] getSelectedPersonsArray(ISelection sel) {
        if (sel instanceof IStructuredSelection) {
            return getSelectedPersonsArray((IStructuredSelection) sel);
        } else {
            return new Person[] {};
        }
    }
 
     /**
     * @return the current selection of the current selection provider
     */
    public static ISelection getSelection() {
        // May return null, either from the default provider or from one set by
        // setSelectionProvider.
        return getSelectionProvider().getSelection();
    }

	private static ISelectionProvider getRealSelectionProvider() {
		final IWorkbenchPart part = getActivePart();
		return part != null ? part.getSite().getSelectionProvider() : null;
	}

	private static IWorkbenchPart getActivePart() {
		// PlatformUI.getWorkbench throws IllegalStateException when no workbench is running.
		final IWorkbenchWindow win = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (win != null && win.getPartService() != null) {
			return win.getPartService().getActivePart();
		} else {
			return null;
		}
	}

	public static TreeViewer getTreeViewer() {
		final Object o = BuddyListMgr.getInstance()
				.getImHubTreeMgr().getController();
		// The controller is an Object; anything other than a TreeViewer yields null.
		return o instanceof TreeViewer ? (TreeViewer) o : null;
	}

	public static boolean isSingleItemSelected() {
		final ISelection sel = getSelection();
		// A null selection counts as not single.
		if (sel instanceof IStructuredSelection) {
			return ((IStructuredSelection) sel).size() == 1;
		} else {
			return false;
		}
	}

	/**
	 * Infer the currently selected persons from all possible means.
	 * 
	 * @return the currently selected persons or an empty array if nothing is
	 *         selected.
	 */
	public static Person[] getSelectedPersons() {
		final ISelection sel = getSelection();
		// The tree viewer is consulted only for a null selection. An empty selection from the
		// provider returns an empty array straight away.
		if (sel != null) {
			return getSelectedPersonsArray(sel);
		}

		// Range of last resort: make up a new selection on the fly based on the
		// tree viewer itself.
		final TreeViewer tv = getTreeViewer();
		if (tv != null) {
			return getSelectedPersonsArray(tv.getSelection());
		}

		// Hey, at least try to be transparent and reply that nothing is
		// selected.
		return new Person[0];
	}

	/**
	 * Infer the currently selected groups from all possible means.
	 * 
	 * @return the currently selected groups or an empty array if nothing is
	 *         selected.
	 */
	public static Group[] getSelectedGroups() {
		final ISelection sel = getSelection();
		if (sel != null) {
			return getSelectedGroupsArray(sel);
		}

		// Range of last resort: make up a new selection on the fly based on the
		// tree viewer itself.
		final TreeViewer tv = getTreeViewer();
		if (tv != null) {
			return getSelectedGroupsArray(tv.getSelection());
		}

		// Hey, at least try to be transparent and reply that nothing is
		// selected.
		return new Group[0];
	}

	/**
	 * Get the person action and set it to the selected persons in the selection of IMHub
	 * 
	 * @param actionID
	 * @return the person action, or null if none is found
	 */
	public static PersonAction getPersonAction (String actionID) {
		// Defaults to loading the current selection into the action.
		return getPersonAction(actionID, true);
	}
	
	public static PersonAction getPersonAction(String actionID, boolean setPersons) {
		PersonAction pa = PeoplePlugin.getDefault().getPersonAction(actionID);
		if (pa != null && setPersons) {
			try {
				// If reading the selection or setting it fails, the action is still returned with
				// whatever persons it held before.
				pa.setPersons(getSelectedPersons());
			}
			catch (Exception e) {
				// failing to set the persons is ignored
			}
		}
		return pa;
	}

	public static GroupAction getGroupAction (String actionID) {
		GroupAction ga = PeoplePlugin.getDefault().getGroupAction(actionID);
		if (ga != null) {
			// Unlike getPersonAction, exceptions from reading the selection propagate to the
			// caller.
			ga.setPersons(getSelectedPersons());
			ga.setGroups(getSelectedGroups());
		}
		return ga;
	}

	public static GroupAction getGroupAction(String actionID, boolean setPersonsAndGroups) {
		GroupAction ga = PeoplePlugin.getDefault().getGroupAction(actionID);
		// With false, the action keeps whatever persons and groups it was given earlier.
		if (ga != null && setPersonsAndGroups) {
			ga.setPersons(getSelectedPersons());
			ga.setGroups(getSelectedGroups());
		}
		return ga;
	}

	/**
	 * Returns the current selection provider for the current scope.
	 * 
	 * @return the selection provider.
	 */
	public static ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	/**
	 * Sets the selection provider to be used by the Buddy List Util when its
	 * value needs to be computed.
	 * 
	 * @param selectionProvider
	 *            the selectionProvider to set
	 */
	public static void setSelectionProvider(ISelectionProvider selectionProvider) {
		// Replaces the default workbench-following provider. To restore it later, save
		// getSelectionProvider first. Do not pass null, because getSelection calls the provider
		// without a null check.
		BuddyListUtil.selectionProvider = selectionProvider;
	}
}
