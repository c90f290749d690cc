/*
 * Extends the copy action into a cut. It places the same clipboard contents with copyType 2 and
 * then flags every selected node and all of its descendants as cut. The flagged nodes are
 * collected so the tree viewer can refresh their display. Outside the IMHub view, it cuts from the
 * focused Text or Combo widget instead.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.rcp.jface.viewers.TableViewer;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class CutAction extends CopyAction {

	public static final String ID = "com.ibm.collaboration.realtime.imhub.cut";

	public CutAction() {
		super(Messages.cutMenuItem, 1);
		// Set after super returns, so CopyAction.run packs 2 into the IMHub transfer contents.
		this.copyType = 2;
	}

	public String getId() {
   		return this.getClass().getName();
	}

	public String getActionDefinitionId() {
		return ID;
	}

	public void runWithEvent(Event event) {
    	if (ImHub.getDefault().getImHubView() == null) {
			Widget widget = event.widget;
			if (widget instanceof Text) {
				((Text)widget).cut();
			}
			else if (widget instanceof Combo) {
				((Combo)widget).cut();
			}
    	}
		else {
			run();
		}
	}

	public void run() {
		// Order matters: the clipboard is filled and cut nodes reset first, then the current
		// selection is marked.
		super.run();
		markNodesCut();
	}

	/**
	 * The parent's checks still run, then members of public groups are excluded from cutting as
	 * well.
	 */
	public boolean isEnabled() {
		boolean enabled = super.isEnabled();
		if (ImHub.getDefault().getImHubView() == null) {
			//handle non-IMHUB cases
			enabled = true;
		}
		else {
			if (enabled) {
				// Only narrows an already-enabled result, so a cut needs every copy condition plus
				// no public group member selected.
				enabled = !ActionUtil.isPublicGroupMemberSelected(getPersons());
			}
		}
		return enabled;
	}

	public void menuAboutToShow(IMenuManager manager) {
		setPersons(BuddyListUtil.getSelectedPersons());
		setGroups(BuddyListUtil.getSelectedGroups());
		firePropertyChange(ENABLED, null, null);
	}

	/**
	 * Re-reads the selection rather than reusing the one from CopyAction.run, so both calls rely
	 * on the selection staying unchanged in between.
	 */
	private void markNodesCut() {
		ArrayList nodes = new ArrayList();
		ISelection selection = BuddyListUtil.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structured = (IStructuredSelection)selection;
            for (Iterator i = structured.toList().iterator(); i.hasNext();) {
        		Node node = (Node)i.next();
        		markNodeCut(nodes, node);
            }
        }
        Object[] toRefresh = new Object[nodes.size()];
        // The collected nodes are copied into an array and handed to the tree manager's update
        // only when its controller is a TreeViewer.
        if (BuddyListMgr.getInstance().getImHubTreeMgr().getController() instanceof TreeViewer) {
        	for (int i = 0; i < nodes.size(); i++) {
        		toRefresh[i] = nodes.get(i);
        	}
        	BuddyListMgr.getInstance().getImHubTreeMgr().update(toRefresh);
        }
        else if (BuddyListMgr.getInstance().getImHubTreeMgr().getController() instanceof TableViewer) {
        }
	}

	/**
	 * Depth-first pre-order walk: group G holding A and B adds G, A, B in that order; a child
	 * selected alongside its group is added twice.
	 */
	private void markNodeCut(ArrayList nodes, Node node) {
		nodes.add(node); //collected so the viewer can refresh them
		node.setIsCut(true);
		if (node instanceof GroupNode) {
			GroupNode groupNode = (GroupNode)node;
			Node[]children = groupNode.getChildren();
			if (children != null && children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					markNodeCut(nodes, children[i]);
				}
			}
		}
	}

}
