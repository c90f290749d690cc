/*
 * Pastes cut or copied buddy-list nodes from the clipboard into the selected group, or falls back
 * to a plain text paste when there is no ImHub view. run works out the drop target and index from
 * the selection. doPaste reads the IMHubTransfer bytes and decodes them through getPasteContext
 * into partner and group nodes, then moves them for a cut or copies them otherwise, and saves the
 * buddy list if anything changed. isEnabled runs the same decoding, so the action is enabled only
 * when the clipboard names at least one node still in the tree.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubTreeMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.NodeUtil;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.GroupAction;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class PasteAction extends GroupAction implements IMenuListener, ISelectionChangedListener {

	/**
	 * The command id.
	 */
	public static final String ID = "com.ibm.collaboration.realtime.imhub.paste"; //$NON-NLS-1$

	/* The logger. */
	private static final Logger logger = Logger.getLogger(PasteAction.class.getPackage().getName());

	/**
	 * Decoded clipboard contents; type holds only the type of the last record read, while the
	 * arrays hold every node that was found.
	 */
	private class PasteContext {
		boolean isCut;
		int type;
		PartnerNode[] partnerNodes;
		GroupNode[] groupNodes;
	}

	/**
	 * The constructor.
	 */
	public PasteAction() {

		super(Messages.pasteMenuItem, AS_PUSH_BUTTON);
	}

	/**
	 * @see org.eclipse.jface.action.IAction#getId()
	 */
	public String getId() {

		return this.getClass().getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#getActionDefinitionId()
	 */
	public String getActionDefinitionId() {

		return ID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#runWithEvent(org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(Event event) {

		// Without an ImHub view, the event's widget gets a native paste if it is a Text or Combo;
		// other widgets are ignored.
		if (ImHub.getDefault().getImHubView() == null) {

			Widget widget = event.widget;
			if (widget instanceof Text)
				((Text) widget).paste();
			else if (widget instanceof Combo)
				((Combo) widget).paste();
		} else
			run();
	}

	/**
	 * The action implementation.
	 */
	public void run() {

		// With no selection, or with the root group selected, parentNode stays null and dropIndex
		// stays -1 for doPaste.
		GroupNode parentNode = null;
		int dropIndex = -1;

		ISelection sel = BuddyListUtil.getSelection();
		if (sel != null) {
			Object obj = ((StructuredSelection) sel).getFirstElement();
			if (obj instanceof GroupNode) {
				if (!isRootNode((Node) obj))
					parentNode = (GroupNode) obj;
			} else if (obj instanceof PartnerNode) {
				// A selected partner makes its own parent group the target and its position among
				// its siblings the insertion index.
				parentNode = ((PartnerNode) obj).getParentGroupNode();
				dropIndex = getDropIndex((Node) obj);
			}
		}

		doPaste(parentNode, dropIndex);

		// Cut markers are reset after every paste attempt, whether or not the clipboard held
		// nodes.
		BuddyListMgr.getInstance().getImHubTreeMgr().resetCutNodes();
	}

	private void doPaste(GroupNode dropTarget, int index) {

		// Drop the selections on the drop target.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		Object content = clipboard.getContents(IMHubTransfer.getInstance());
		// Content that is not a byte array means the clipboard holds nothing from IMHubTransfer,
		// so the clipboard is released and nothing changes.
		if (!(content instanceof byte[])) {
			clipboard.dispose();
			return;
		}

		try {

			boolean isChanged = false;
			PasteContext paste = getPasteContext((byte[]) content);

			PartnerNode[] partners = paste.partnerNodes;
			for (int i = 0; i < partners.length; i++) {

				PartnerNode node = partners[i];
				if (node != null) {

					if (paste.isCut)
						NodeUtil.movePartnerNode(node, dropTarget, index);
					else
						NodeUtil.copyPartnerNode(node, dropTarget, index);
					isChanged = true;
				}
			}

			GroupNode[] groups = paste.groupNodes;
			for (int i = 0; i < groups.length; i++) {

				GroupNode node = groups[i];
				if (node != null) {

					if (paste.isCut) {
						// A cut group is moved only when isFirstSubgroupOfSecond(dropTarget, node)
						// is false; otherwise it is skipped and does not count as a change.
						if (!NodeUtil.isFirstSubgroupOfSecond(dropTarget, node)) {
							NodeUtil.moveGroupNode(node, dropTarget, index);
							isChanged = true;
						}
					} else {
						NodeUtil.copyGroupNode(node, dropTarget, index);
						isChanged = true;
					}
				}
			}

			// The buddy list is saved once, after all nodes are handled, and only if at least one
			// node was moved or copied.
			if (isChanged)
				BuddyListMgr.getInstance().saveBuddyList();

			// After a cut the clipboard is emptied, so a second paste cannot move the same nodes
			// again; copied content stays for further pastes.
			if (paste.isCut)
				clipboard.clearContents();
		} catch (Exception e) {
			// Any failure while decoding or pasting is logged at INFO and swallowed; changes
			// already made stay in place.
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.info_PasteAction_1, e);
		} finally {
			// Disposing in finally frees the clipboard after both success and failure.
			clipboard.dispose();
		}
	}

	/**
	 * Decodes this layout: an optional int action, then records made of an int type, an int length
	 * and that many bytes of node ID. For example, 4 bytes holding DND.DROP_MOVE followed by type
	 * 1, length 5 and five ID bytes (17 bytes in all) gives isCut true and one partner node, if
	 * that ID resolves.
	 */
	private PasteContext getPasteContext(byte[] content) throws IOException {

		PasteContext paste = new PasteContext();

		ByteArrayInputStream baInput = new ByteArrayInputStream(content);
		BufferedInputStream bInput = new BufferedInputStream(baInput);
		DataInputStream dInput = new DataInputStream(bInput);

		int available = dInput.available();
		// The action int is read only when at least 4 bytes are available. Otherwise isCut stays
		// false and the paste is a copy.
		if (available >= 4) {

			int action = DND.DROP_COPY;
			action = dInput.readInt();
			paste.isCut = (action == DND.DROP_MOVE);
		}

		List partnerNodes = new ArrayList(20);
		List groupNodes = new ArrayList(20);

		available = dInput.available();
		// A record is read while at least its type and length ints (8 bytes) remain.
		while (available >= 8) {

			// Records of any other type are skipped after their ID bytes are read, so the records
			// after them stay aligned.
			paste.type = dInput.readInt();

			int length = dInput.readInt();
			byte[] bytes = new byte[length];
			dInput.read(bytes);
			// The ID bytes are decoded with the platform default charset.
			String nodeId = new String(bytes);

			ImHubTreeMgr treeMgr = BuddyListMgr.getInstance().getImHubTreeMgr();

			// type 1 is a partner node, type 2 a group node
			if (paste.type == 1) {

				// IDs that no longer resolve in the tree are dropped without notice.
				PartnerNode partnerNode = (PartnerNode) treeMgr.getNodeById(nodeId);
				if (partnerNode != null)
					partnerNodes.add(partnerNode);
			} else if (paste.type == 2) {

				GroupNode groupNode = (GroupNode) treeMgr.getNodeById(nodeId);
				if (groupNode != null)
					groupNodes.add(groupNode);
			}
			available = dInput.available();
		}

		dInput.close();

		paste.partnerNodes = new PartnerNode[partnerNodes.size()];
		partnerNodes.toArray(paste.partnerNodes);

		paste.groupNodes = new GroupNode[groupNodes.size()];
		groupNodes.toArray(paste.groupNodes);

		return paste;
	}

	protected static boolean isRootNode(Node node) {

		if (BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode() == node)
			return true;
		return false;
	}

	/**
	 * Returns the node's position among its parent's children, comparing by identity, or -1 when
	 * the node or its parent is null or the node is not found.
	 */
	private int getDropIndex(Node node) {

		int ret = -1;
		if (node == null)
			return ret;

		Node parent = node.getParent();
		if (parent == null)
			return ret;

		Node[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] == node)
				return i;
		}

		return ret;
	}

	/**
	 * @see com.ibm.collaboration.realtime.people.actions.GroupAction#isEnabled()
	 */
	public boolean isEnabled() {

		boolean enable = false;
		// With no ImHub view the action is always enabled, matching the text paste in
		// runWithEvent.
		if (ImHub.getDefault().getImHubView() == null)
			enable = true;
		else {
			try {
				ISelection sel = BuddyListUtil.getSelection();
				if (sel != null) {
					StructuredSelection sSel = (StructuredSelection) sel;
					if (sSel.size() == 1) {
						Object obj = sSel.getFirstElement();
						// Only a single selected private group or partner can receive a paste.
						if ((obj instanceof GroupNode && ((GroupNode) obj).isPrivateGroup()) || obj instanceof PartnerNode)
							enable = true;
					}
				}

				if (enable) {

					Clipboard clipboard = new Clipboard(Display.getCurrent());
					Object content = clipboard.getContents(IMHubTransfer.getInstance());
					// If the clipboard holds no IMHubTransfer bytes, enable keeps the value set
					// from the selection.
					if (content instanceof byte[]) {

						PasteContext paste = getPasteContext((byte[]) content);
						if (paste.partnerNodes.length <= 0 && paste.groupNodes.length <= 0)
							enable = false;
						else
							enable = true;
					}
					clipboard.dispose();
				}
			} catch (Exception e) {
				// An exception is logged at FINE and leaves enable at whatever value it last held.
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.info_PasteAction_2, e);
			}
		}

		return enable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {

		setEnabled(isEnabled());
	}

	public void menuAboutToShow(IMenuManager manager) {

		setPersons(BuddyListUtil.getSelectedPersons());
		setGroups(BuddyListUtil.getSelectedGroups());
		// The null old and new values make listeners read isEnabled again against the new
		// selection.
		firePropertyChange(ENABLED, null, null);
	}
}
