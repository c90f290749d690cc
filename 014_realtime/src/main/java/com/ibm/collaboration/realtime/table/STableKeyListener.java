package com.ibm.collaboration.realtime.table;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeCache;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeCacheMgr;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.swt.swidgets.table.STableItem;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Event;

/**
 * Shared, stateless handler for keys on the contact table. It also implements double-click with
 * the same actions.
 */
class STableKeyListener implements KeyListener, IDoubleClickListener {
	private static STableKeyListener listener = new STableKeyListener();

	private STableKeyListener() {
	}

	static STableKeyListener getInstance() {
		return listener;
	}

	public void keyPressed(KeyEvent e) {

		if (e.keyCode == SWT.DEL) {
			BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.RemoveAction").run();
		}
		else if (e.keyCode == SWT.INSERT) {
			BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.AddContactAction").run();
		}
		else if (e.character == SWT.CR || e.character == SWT.LF) {
			// Let the table deal with doubleclick
			// Double clicking on a group node expands/collapses the group
			// Double clicking on a partner node brings up a chat.
		}
		else if (e.keyCode == SWT.F2) {
			// Edit the selected partner.
			Person[] ip = BuddyListUtil.getSelectedPersons();
			// Editing applies only to a single selected person whose partner node is in the cache.
			if (ip != null && ip.length == 1) {
				PersonInternal p = (PersonInternal) ip[0];
				PartnerNodeCache pncache = PartnerNodeCacheMgr.getInstance().getPartnerNodeCache(p.getCommunityId());
				// Only allow editing of the name if its on the private tree.
				String nodeId = (String) p.getData("PartnerNodeId");
				// Persons without a PartnerNodeId entry are skipped. A node id that is present is
				// assumed to resolve to a cached partner with a parent group.
				if (nodeId != null) {
					PartnerNode pin = pncache.getPartner(nodeId);
					Group group = pin.getParentGroup();
					// Renaming is limited to partners whose parent group type is "private".
					boolean isPrivate = group.getType().equals("private");
					if (isPrivate) {
						BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.imhub.actions.EditPartnerAction").run();
					}
				}
			}
		}
		else if (e.keyCode == 'f'/* 102 */ && (e.stateMask & SWT.CTRL) != 0) {
			ImHub.getDefault().getImHubView().focusQuickChat();
			// Setting doit to false cancels the key event, so the table does not also act on
			// Ctrl+F.
			e.doit = false;
		}
		else if (e.keyCode == SWT.KEYPAD_SUBTRACT) {
			// Collapse the group of the selected person.
			Person[] ip = BuddyListUtil.getSelectedPersons();
			if (ip != null && ip.length == 1) {
				PersonInternal p = (PersonInternal) ip[0];
				PartnerNodeCache pncache = PartnerNodeCacheMgr.getInstance().getPartnerNodeCache(p.getCommunityId());
				String nodeId = (String) p.getData("PartnerNodeId");
				if (nodeId != null) {
					Group group = pncache.getPartner(nodeId).getParentGroup();
					BuddyListMgr.getInstance().collapseGroup(group);
					BuddyListMgr.getInstance().getImHubTreeMgr().initExpandedState();
					BuddyListMgr.getInstance().saveBuddyList(false);
				}
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * No selection does nothing. One partner opens a chat, and one group toggles its expansion.
	 * Two or more items start a group chat.
	 */
	public void doubleClick(DoubleClickEvent event) {
		if (event.getSelection() instanceof StructuredSelection) {
			StructuredSelection sel = (StructuredSelection) event.getSelection();

			if (sel.size() == 0) {
				return;
			}
			// Only one item is selected
			else if (sel.size() == 1) {
				// Assumes every selected element is a Node.
				Node node = (Node) sel.getFirstElement();
				// If a partner node, open a default chat
				if (node instanceof PartnerNode) {
					BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction").run();
				}
				// IF a groupNode, the group has to be expanded or collapsed
				else if (node instanceof GroupNode) {
					GroupNode group = (GroupNode) node;
					// The clicked row opens or closes as a click on its twistie does, and the
					// table's STableAdapter gives the model the new value; then the tree manager.
					STableItem row = ((TableViewer) event.getViewer()).getTable().getSelection()[0];
					Event click = new Event();
					click.button = 1;
					row.getParentTable().onHandleExpandEvent(row, click, row.isExpanded() ? SWT.Collapse : SWT.Expand, true);
					BuddyListMgr.getInstance().getImHubTreeMgr().setExpandedState(group, group.isExpanded());
				}
			}
			// more than one item is selected.
			// Do a group chat
			else {
				PersonAction action = (PersonAction) BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction");
				action.run();
			}
		}
	}

}
