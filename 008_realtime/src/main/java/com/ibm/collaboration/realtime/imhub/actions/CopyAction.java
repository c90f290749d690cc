/*
 * Copies the buddy-list selection to the system clipboard in two formats: an indented plain-text
 * outline and an IMHub transfer object. The IMHub transfer object holds the copy type and the
 * selection. When no IMHub view exists, it instead copies from the Text or Combo widget that fired
 * the event. The nested helper methods walk groups and their children recursively to build the
 * text. Enablement follows the selection and is re-evaluated both when the selection changes and
 * before the menu opens. CutAction reuses run and isEnabled, changing only copyType.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.GroupAction;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class CopyAction extends GroupAction implements IMenuListener, ISelectionChangedListener{

	private static final Logger logger = Logger.getLogger(CopyAction.class.getName());

	public static final String ID = "com.ibm.collaboration.realtime.imhub.copy";

	protected int copyType = 1; // transfer type: 1 for copy, 2 for cut

	public CopyAction() {
		// Menu type 1 is passed to GroupAction; copyType keeps its default of 1.
		super(Messages.copyMenuItem, 1);
	}

	public CopyAction(String text, int menuType) {
		super(text, menuType);
	}

	public String getId() {
   		return this.getClass().getName();
	}

	@Override
	public String getActionDefinitionId() {
		return ID;
	}

	@Override
    public void runWithEvent(Event event) {
    	// Without an IMHub view, the command acts on the focused text widget; a widget that is
    	// neither Text nor Combo gets no action at all.
    	if (ImHub.getDefault().getImHubView() == null) {
			Widget widget = event.widget;
			if (widget instanceof Text) {
				((Text)widget).copy();
			}
			else if (widget instanceof Combo) {
				((Combo)widget).copy();
			}
    	}
		else {
			run();
		}
    }

	public void run() {
		// Runs before the new selection is read; CutAction marks its nodes after super.run
		// returns, so this reset never clears the marks of the current cut.
		BuddyListMgr.getInstance().getImHubTreeMgr().resetCutNodes();
		ISelection selection = BuddyListUtil.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structured = (IStructuredSelection)selection;
            StringBuffer buffer = new StringBuffer();
            boolean isFirst = true;
            // Every selected element is cast to Node, and only the first top-level node skips the
            // leading line break.
            for (Iterator i = structured.toList().iterator(); i.hasNext();) {
    		    Node node = (Node)i.next();
    			appendNodeContents(node, buffer, 0, isFirst);
    			isFirst = false;
            }
            Clipboard clipboard = new Clipboard(Display.getCurrent());
            String contents = buffer.toString();

            //define a multi-Transfer:
            TextTransfer textTransfer = TextTransfer.getInstance();
            IMHubTransfer imHubTransfer = IMHubTransfer.getInstance();
            // The selection object itself travels with copyType, which is 2 when invoked through
            // CutAction.
            IMHubTransferContents imHubContents = new IMHubTransferContents(copyType, structured);

            //carry one (or both) types for one copy:
            clipboard.setContents(new Object[]{contents, imHubContents},new Transfer[]{textTransfer, imHubTransfer});
            clipboard.dispose(); //required for SWT.
        }
	}

	/**
	 * Partners become one line with their display name; groups recurse through
	 * appendGroupContents; any other Node type adds nothing.
	 */
	private void appendNodeContents(Node node, StringBuffer buffer, int level, boolean isFirst) {
		if (node instanceof PartnerNode) {
			Person p = ((PartnerNode)node).getPerson();
			if (!isFirst) buffer.append("\r\n");
			appendLevelNesting(buffer, level);
    		buffer.append(p.getDisplayName());
		}
		else if (node instanceof GroupNode) {
			GroupNode groupNode = (GroupNode)node;
			appendGroupContents(groupNode, buffer, level, isFirst);
		}
	}

	/**
	 * Children are always appended with isFirst false and level plus one, so a group Team holding
	 * Ann and Bob, followed by partner Cal, yields "Team\r\n Ann\r\n Bob\r\nCal".
	 */
	private void appendGroupContents(GroupNode groupNode, StringBuffer buffer,
			int level, boolean isFirst) {
		Group group = groupNode.getGroup();
		if (!isFirst) buffer.append("\r\n");
		appendLevelNesting(buffer, level);
		buffer.append(group.getName());
		Node[] children = groupNode.getChildren();
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				appendNodeContents(children[i], buffer, level+1, false);
			}
		}
	}

	/**
	 * Indentation is one space per level, so a partner inside a subgroup at level 2 gets two
	 * leading spaces.
	 */
	private void appendLevelNesting(StringBuffer buffer, int level) {
		for (int i = 0; i < level; i++) {
			buffer.append(" ");
		}
	}


	/**
	 * With an IMHub view, the action is enabled only when no external group member is among the
	 * persons and the buddy-list selection is non-empty.
	 */
	public boolean isEnabled() {
		boolean enabled = false;
		if (ImHub.getDefault().getImHubView() == null) {
			//handle non-IMHUB cases, can be called from cutaction also.
			enabled = true;
		}
		else {
			try {
				if (!ActionUtil.isExternalGroupMemberSelected(getPersons())) {
					ISelection selection = BuddyListUtil.getSelection();
					if (selection != null && ((StructuredSelection)selection).size() > 0) {
						enabled = true;
					}
				}
			}
			catch (Exception ex) {
				// Any failure during the check leaves enabled false and is logged only at FINE.
				if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.CopyAction_4, ex);
			}
		}
		return enabled;
	}

	 public void selectionChanged(SelectionChangedEvent event){
	    	// Recomputes enablement from the current persons and selection on every selection
	    	// change.
	    	setEnabled(isEnabled());
	 }

	public void menuAboutToShow(IMenuManager manager) {
		// Persons and groups are refreshed from the live selection before ENABLED fires, so
		// listeners re-querying isEnabled see current state.
		setPersons(BuddyListUtil.getSelectedPersons());
		setGroups(BuddyListUtil.getSelectedGroups());
		firePropertyChange(ENABLED, null, null);
	}
}
