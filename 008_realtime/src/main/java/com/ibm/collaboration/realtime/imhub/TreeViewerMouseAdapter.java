package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.addpartnerwizard.AddDialogManager;
import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.PersonMenu;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This is a mouse adapter for the tree viewer. It will detect the 
 * right click mouse down and open a context menu. 
 * 
 *
 */
class TreeViewerMouseAdapter extends MouseAdapter  
{

    /**
     * The tree this adapter handles right clicks for; its shell parents every context menu built
     * here.
     */
    private final TreeViewer treeViewer;
	private Menu contextMenu;							
	public  static Group parentGroup = null; 			
	List<GroupNode> existingGroupNodesList= null; 		

	/**
     * Class constructor
     * 
     *  @param treeViewer
     */
	TreeViewerMouseAdapter(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
		existingGroupNodesList = new ArrayList<GroupNode>();
		// Takes a one-time snapshot of the top-level groups; nothing shown here refreshes the list
		// afterwards.
		findBuddyListGroups(); 			
	}

	/**
	 * Context menu open handler, triggers upon a right click. 
	 * 
	 * This handler finds the items based on what is selected and
	 * create a menu for them and open it 
	 * 
	 * @param e the MouseEvent that caused actions to be created.
	 */
	public void mouseDown(MouseEvent e)  
	{
		// The right mouse button has been pressed, we open the menu
		if (SwtUtils.rightClick(e)) {

            // clear previous context menu, just in case it triggered without cleaning up
            if ((contextMenu != null) && (!contextMenu.isDisposed())) {
                // Items are disposed from the last index down so disposing one does not shift the
                // indexes still to visit. The menu itself is then disposed as well.
                for (int i = contextMenu.getItemCount() - 1 ; i >= 0; i--) {
                    contextMenu.getItem(i).dispose();
                }
                contextMenu.dispose();
            }
            contextMenu = null;

			// Tree coordinates taken straight from the event, used to find the row under the
			// cursor.
			Point point = new Point(e.x, e.y);
            TreeItem it = treeViewer.getTree().getItem(point);

			//We create a pop-up menu object
            IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
	        // A click on empty space, or a click with nothing selected, shows the "add group" and
	        // "add community" menu instead of a node menu.
	        if ((it == null) || selection.size() == 0) {
	        	
	        	contextMenu = new Menu(treeViewer.getTree().getShell(), SWT.POP_UP);

	        	//Creating the context menu for an empty area of the tree
	        	final MenuItem group = new MenuItem(contextMenu, SWT.NONE);
                group.setText(Messages.addGroup);
                group.setAccelerator('g');
	        	group.addSelectionListener( new SelectionAdapter()
	        	{
	        		public void widgetSelected(SelectionEvent event)	
	        		{
	        			//Open the Add group dialog 
	        			Shell parentShell = treeViewer.getTree().getShell();
						AddDialogManager.getInstance().openAddGroupDialog( parentShell , null, false );
	        		}
	        	});
		      
	        	final MenuItem community = new MenuItem(contextMenu, SWT.NONE);
                community.setText(Messages.addNewCommunity);
	        	community.addSelectionListener( new SelectionAdapter()
	        	{
					public void widgetSelected(SelectionEvent event) {
	        			ImHubUtil.openAddCommunityDialog(contextMenu.getShell());
	        		}
	        	});
	        	
	         	contextMenu.setVisible(true);
			} else {
		        if (selection.size() == 1 ) {
		        	Node node = (Node) selection.getFirstElement();
		        	if (node instanceof PartnerNode) {
		        		PartnerNode partnerNode = (PartnerNode) node;
		    			PersonInternal person =  (PersonInternal) partnerNode.getPerson();
	        			// Stores the clicked node's id on the person so ActionUtil.getPartnerNode
	        			// can map the person back to this tree node when a menu action runs.
	        			person.setData("PartnerNodeId", partnerNode.getNodeId());
	        			contextMenu = PersonMenu.createPersonMenu(person, treeViewer.getTree().getShell());
		        	}
		        	else
					if (node instanceof GroupNode) {
		        		GroupNode groupNode =(GroupNode) node;
		    			GroupInternal group = (GroupInternal) groupNode.getGroup();
	        			// Same as for people: ActionUtil.getGroupNode reads "GroupNodeId" to find
	        			// this tree node again.
	        			group.setProperty("GroupNodeId", groupNode.getNodeId() );	        			
	        			contextMenu = PersonMenu.createGroupMenu(group, treeViewer.getTree().getShell());
		        	}	
		        	
					// Stays null only when the single node is neither a partner nor a group.
					if (contextMenu != null) {
			           	contextMenu.setVisible(true);
					}
		        } else {
		        	IStructuredSelection currentSelection = (IStructuredSelection)treeViewer.getSelection();
		        	// With two or more nodes selected, the person menu is used when no group is
		        	// among them. Otherwise the group menu gets both the selected groups and the
		        	// selected persons.
		        	boolean onlyPeople = containsPeopleOnly(currentSelection);
		        	if (onlyPeople) {
		        		contextMenu = PersonMenu.createPersonMenu( BuddyListUtil.getSelectedPersons(currentSelection), treeViewer.getTree().getShell());
		        	} else {
		        		List selectedPersons = BuddyListUtil.getSelectedPersons(currentSelection);
		        		contextMenu = PersonMenu.createGroupMenu( BuddyListUtil.getSelectedGroups(currentSelection), selectedPersons, treeViewer.getTree().getShell());
		        	}
		           	contextMenu.setVisible(true);
		        }
		    } // external if
		} // if right click
	} // method
	
	/**
	 * Find out if all nodes in this selection represent peoples only
	 * 
	 * @param selection
	 * @return true if at least two nodes are selected and none of them is a group
	 */
	private boolean containsPeopleOnly(IStructuredSelection selection) {

		// A single node, or an empty selection, never counts as "people only".
		if (selection.size() < 2)
			return false;
		
		boolean peopleOnly = true;
		List<Node> nodeList = selection.toList();
		for(Node node : nodeList) {
			// Nodes that are neither partners nor groups leave the result unchanged; only a
			// GroupNode makes it false.
			if ((node instanceof PartnerNode) == false) {
				if (node instanceof GroupNode) {
					peopleOnly = false;
					break;
				}
			}
		}
		
		return peopleOnly;
	}
	
	/**
	 * Find out what are the current groups that are in the top of the
     * buddy list
	 */
	private void findBuddyListGroups() {
		Node[] children = BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode().getChildren();
		for (int i = 0; i < children.length; i++ ) {
			// Every root child is cast to GroupNode, so a root child of any other type throws
			// ClassCastException.
			existingGroupNodesList.add(i, (GroupNode)children[i] ); 
		}
	}
	
}
